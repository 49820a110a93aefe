/*
 * Binds price-row maps to three text fields per row: the product, its price and its unit. Rows are
 * inflated once and rebound through a ViewHolder stored as the tag. setList keeps the list by
 * reference without notifying, so the caller must call notifyDataSetChanged. A null list shows no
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
 * A service's price list. Each row map holds "title" (the product), "price" (already "￥12") and
 * "level" (the unit).
 */
public class ServiceDetailsPriceListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public ServiceDetailsPriceListViewAdapter(Context context) {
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
			// Inflated only when no recycled row is offered; the views found below are reused on
			// every later bind.
			convertView = inflater.inflate(R.layout.listitem_service_details_price, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_listitem_service_details_price_title);
			viewHolder.txt_price = (TextView) convertView.findViewById(R.id.id_txt_listitem_service_details_price_price);
			viewHolder.txt_level = (TextView) convertView.findViewById(R.id.id_txt_listitem_service_details_price_level);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The price is shown exactly as stored, so its currency sign and format come from whoever
		// built the map. A missing key shows "null".
		Map<String, Object> map = list.get(position);
		viewHolder.txt_title.setText(String.valueOf(map.get("title")));
		viewHolder.txt_price.setText(String.valueOf(map.get("price")));
		viewHolder.txt_level.setText(String.valueOf(map.get("level")));
		return convertView;
	}

	/**
	 * Keeps the three text views found at inflation.
	 */
	class ViewHolder {
		TextView txt_title, txt_price, txt_level;
	}
}
