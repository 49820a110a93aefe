/*
 * Binds point-record row maps to three text fields per row, reusing inflated rows through a
 * ViewHolder kept in each row's tag. The list is held by reference, so after setList or any change
 * to it the caller must call notifyDataSetChanged; a null list shows nothing.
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
 * The user's point records. Each row map holds "name" (what earned them), "scoles" (already
 * "+5个成长值") and "time".
 */
public class MyScolesListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public MyScolesListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Only new rows are inflated; recycled rows keep the holder built here.
			convertView = inflater.inflate(R.layout.listitem_my_scoles, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_my_scoles_name);
			viewHolder.txt_scoles = (TextView) convertView.findViewById(R.id.id_txt_listitem_my_scoles_scoles);
			viewHolder.txt_time = (TextView) convertView.findViewById(R.id.id_txt_listitem_my_scoles_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Values are shown as given, so "scoles" must already carry its sign and unit. A missing
		// key shows the text "null".
		Map<String, Object> map = list.get(position);
		viewHolder.txt_name.setText(String.valueOf(map.get("name")));
		viewHolder.txt_scoles.setText(String.valueOf(map.get("scoles")));
		viewHolder.txt_time.setText(String.valueOf(map.get("time")));
		return convertView;
	}

	class ViewHolder {
		TextView txt_name, txt_scoles, txt_time;
	}
}
