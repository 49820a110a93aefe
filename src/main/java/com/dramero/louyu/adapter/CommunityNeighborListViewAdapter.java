package com.dramero.louyu.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Neighbour list: the favourite-neighbour rows ("imageurl", "name", "from", "whatsup") without
 * the edit mode, so every row is marked unchecked and the checkbox stays hidden.
 */
public class CommunityNeighborListViewAdapter extends MyFavoriteNeighborListViewAdapter {

	public CommunityNeighborListViewAdapter(Context context) {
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
