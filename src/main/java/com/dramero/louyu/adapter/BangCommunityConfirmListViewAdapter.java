/*
 * Turns a list of maps into a single-choice list where each row shows its "title" value beside a
 * checkbox image. The row whose index equals positionKey gets the checked drawable and every other
 * row gets the unchecked one. So exactly one row looks selected when positionKey is in range, and
 * none when it is not. setPositionKey only stores the index; rows show the change the next time
 * the list view calls getView.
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

public class BangCommunityConfirmListViewAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * Index of the checked row. It starts at 0, so the first row shows as selected until the
	 * caller sets another value.
	 */
	private int positionKey = 0;
	public int getPositionKey() {
		return positionKey;
	}
	public void setPositionKey(int positionKey) {
		this.positionKey = positionKey;
	}
	public BangCommunityConfirmListViewAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	public List<Map<String, Object>> getList() {
		return list;
	}
	public void setList(List<Map<String, Object>> list) {
		if(this.list != null)
		{
			
		}
		this.list = list;
	}
	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_bang_community_confirm, null);
			viewHolder = new ViewHolder();

			viewHolder.txt_name = (TextView)convertView.findViewById(R.id.id_txt_listitem_bang_title);
			viewHolder.image_icon = (ImageView)convertView.findViewById(R.id.id_image_listitem_bang_img);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Both branches set the image because a recycled row may still show the other state.
		if(position==positionKey)
		{
			viewHolder.image_icon.setImageResource(R.drawable.btn_login_list_checkbox_f);
		}
		else
		{
			viewHolder.image_icon.setImageResource(R.drawable.btn_login_list_checkbox_n);
		}
		viewHolder.txt_name.setText(list.get(position).get("title").toString());
		return convertView;
	}
	  class ViewHolder
	    {
		  	TextView txt_name;
		  	ImageView image_icon;
	    }
}
