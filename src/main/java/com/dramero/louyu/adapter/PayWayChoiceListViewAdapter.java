/*
 * Backs a single-choice list of payment methods: each row shows a title, a summary and a method
 * icon taken from one map, plus a checkbox image that is checked only on the row whose index
 * equals positionKey. Callers supply rows through setList and move the selection through
 * setPositionKey. The checkbox images change only when getView redraws the rows.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;

import java.util.List;
import java.util.Map;

public class PayWayChoiceListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Index of the checked row; starting at 0 means the first row shows as checked before any
	 * choice is made.
	 */
	private int positionKey = 0;

	public PayWayChoiceListViewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getPositionKey() {
		return positionKey;
	}

	public void setPositionKey(int positionKey) {
		this.positionKey = positionKey;

	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		if (this.list != null) {

		}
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

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view is inflated and its child views looked up once, then the
		// holder is kept as the view's tag so later passes skip findViewById.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_pay_way_choice,
					null);
			viewHolder = new ViewHolder();
			viewHolder.txt_name = (TextView) convertView
					.findViewById(R.id.id_txt_listitem_bang_title);
			viewHolder.txt_summary = (TextView) convertView
					.findViewById(R.id.id_txt_listitem_bang_summary);
			viewHolder.image_icon = (ImageView) convertView
					.findViewById(R.id.id_image_listitem_bang_img);
			viewHolder.image_way = (ImageView) convertView
					.findViewById(R.id.id_image_listitem_way_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position == positionKey) {
			viewHolder.image_icon
					.setImageResource(R.drawable.btn_login_list_checkbox_f);
		} else {
			viewHolder.image_icon
					.setImageResource(R.drawable.btn_login_list_checkbox_n);
		}

		// Each map must hold title, summary and way_icon entries; a missing key gives null, and
		// toString on it throws a NullPointerException.
		viewHolder.txt_name.setText(list.get(position).get("title").toString());
		viewHolder.txt_summary.setText(list.get(position).get("summary")
				.toString());
		// The way_icon text must parse as an int, because it is turned back into a drawable
		// resource id.
		viewHolder.image_way.setImageResource(Integer.valueOf(list.get(position)
				.get("way_icon").toString()));

		return convertView;
	}

	class ViewHolder {
		private ImageView image_icon;
		private TextView txt_name;
		private TextView txt_summary;
		private ImageView image_way;

	}
}
