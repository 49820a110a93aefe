/*
 * Lists building or room choices from maps the caller supplies through setList; each row shows the
 * map's "name". setList does not notify, so the caller refreshes the view itself.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramero.louyu.R;

import java.util.List;
import java.util.Map;

/**
 * Buildings or rooms to choose from: each row shows its "name".
 */
public class ChoiceHouseAndRoomListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public ChoiceHouseAndRoomListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the view can be attached before data
		// arrives.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map; callers read their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_choice_house_and_room, null);
		}
		TextView txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_choice_house_and_room);
		// Every row map needs a non-null "name", since toString is called on it.
		txt_name.setText(list.get(position).get("name").toString());
		return convertView;
	}
}
