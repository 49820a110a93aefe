/*
 * Shows fee-record row maps as two text lines each, title and status. Rows are inflated once, and
 * their views are reused through a ViewHolder tag. setList keeps the caller's list without copying
 * or notifying, so the caller calls notifyDataSetChanged after changes; a null list gives zero
 * rows.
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
 * Fee records: each row shows its "title" (subject and amount) and its "status".
 */
public class PropertyPayListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public PropertyPayListViewAdapter(Context context) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_property_pay, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_listitem_property_pay_title);
			viewHolder.txt_status = (TextView) convertView.findViewById(R.id.id_txt_listitem_property_pay_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// toString is called on the value directly, so a map without "title" or "status" throws
		// NullPointerException here. The other adapters use String.valueOf, which shows "null"
		// instead.
		viewHolder.txt_title.setText(list.get(position).get("title").toString());
		viewHolder.txt_status.setText(list.get(position).get("status").toString());
		return convertView;
	}

	class ViewHolder {
		TextView txt_title, txt_status;
	}
}
