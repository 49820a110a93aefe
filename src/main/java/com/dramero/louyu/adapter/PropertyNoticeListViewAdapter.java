package com.dramero.louyu.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Property notices: the notification rows without the edit mode, so every row is marked
 * unchecked and the delete checkbox stays hidden. getItem returns the row map.
 */
public class PropertyNoticeListViewAdapter extends NotificationListViewAdapter {

	public PropertyNoticeListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public void setList(List<Map<String, Object>> list) {
		super.setList(list);
		HashMap<Integer, Boolean> positionkey = new HashMap<Integer, Boolean>();
		for (int i = 0; list != null && i < list.size(); i++) {
			positionkey.put(i, false);
		}
		setPositionkey(positionkey);
	}
}
