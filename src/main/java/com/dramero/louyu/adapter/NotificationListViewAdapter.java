/*
 * Shows notification rows, with an edit mode in which each row shows a checkbox image. EditKey 0
 * hides the checkboxes and any other value shows them. positionkey maps each row position to its
 * checked state and is supplied and changed by the caller; this adapter only reads it. getSelected
 * joins the ids of checked rows into a comma-separated string.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String,Object>> list;
	private Context context;
	private int EditKey=0; //用点击编辑是判断编辑按钮是否是开启状态
	/**
	 * Must hold a Boolean for every position from 0 to size minus 1, since getView and getSelected
	 * unbox the lookup directly, and a missing entry throws NullPointerException.
	 */
	private HashMap<Integer, Boolean> positionkey;
	
	public int getEditKey() {
		return EditKey;
	}
	public void setEditKey(int editKey) {
		EditKey = editKey;
	}

	public HashMap<Integer, Boolean> getPositionkey() {
		return positionkey;
	}

	public void setPositionkey(HashMap<Integer, Boolean> positionkey) {
		this.positionkey = positionkey;
	}
	
	public List<Map<String, Object>> getList() {
		return list;
	}
	public void setList(List<Map<String, Object>> list) {
		if(this.list!=null)
		{
		}
		this.list = list;
	}
	public NotificationListViewAdapter(Context context)
	{
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int i) {
		// Unlike the adapter's siblings, this returns the row map itself.
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Row maps need non-null summary, time, title, isShow and type values; type must parse as an
	 * integer.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.listitem_notification, null);
			viewHolder=new ViewHolder();
			viewHolder.imageView=(ImageView) convertView.findViewById(R.id.id_image_listitem_noti_icon);
			viewHolder.imageview_cb=(ImageView) convertView.findViewById(R.id.id_image_listitem_notification_delete);
			viewHolder.imageview_tag=(ImageView) convertView.findViewById(R.id.id_image_notification_tag);
			viewHolder.txt_summary=(TextView) convertView.findViewById(R.id.id_txt_listitem_notification_summary);
			viewHolder.txt_time=(TextView) convertView.findViewById(R.id.id_txt_listitem_notification_time);
			viewHolder.txt_title=(TextView) convertView.findViewById(R.id.id_txt_listitem_notification_title);
			convertView.setTag(viewHolder);
		}else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if(EditKey==0)
		{
			viewHolder.imageview_cb.setVisibility(View.GONE);
		}else
		{
			viewHolder.imageview_cb.setVisibility(View.VISIBLE);
		}
		viewHolder.txt_summary.setText(list.get(position).get("summary").toString());
		viewHolder.txt_time.setText(list.get(position).get("time").toString());
		viewHolder.txt_title.setText(list.get(position).get("title").toString());
		// The checkbox image reflects the checked state even while hidden, so it is already
		// correct when edit mode turns on.
		if(positionkey.get(position))
		{
			viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_f);
		}else
		{
			viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_n);
		}
		// isShow "1" hides the tag image; any other value shows it.
		if(list.get(position).get("isShow").toString().equals("1"))
		{
			viewHolder.imageview_tag.setVisibility(View.GONE);
		}else
		{
			viewHolder.imageview_tag.setVisibility(View.VISIBLE);
		}
		// Integer.valueOf throws NumberFormatException on a non-numeric type. Types 2 and 8 share
		// the property icon, and values outside 1 to 8 leave whatever icon the recycled view
		// already had.
		int type= Integer.valueOf(list.get(position).get("type").toString());
		switch (type) {
		case 1:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_help_type);
			break;
		case 2:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_property_type);
			break;
		case 3:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_pay_type);
			break;
		case 4:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_louzhang_type);
			break;
		case 5:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_system_type);
			break;
		case 6:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_scoles_type);
			break;
		case 7:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_visitors_type);
			break;
		case 8:
			viewHolder.imageView.setImageResource(R.drawable.bg_notification_property_type);
			break;
		default:
			break;
		}
		return convertView;
	}
	class ViewHolder
	{
		ImageView imageView,imageview_cb,imageview_tag;
		TextView txt_title,txt_summary,txt_time;
	}
	/**
	 * Walks every row in order and appends the id of each checked one, so checked ids "5" and "9"
	 * give "5,9,", which is trimmed to "5,9"; with nothing checked it returns "".
	 */
	public String getSelected()
	{
		String collectids="";
		for(int i=0;i<list.size();i++)
		{
			if(positionkey.get(i))
			{
				collectids+=list.get(i).get("id").toString()+",";
			}
		}
		if(!TextUtils.isEmpty(collectids))
		{
			// Removes the trailing comma; the guard stops substring from running on an empty
			// string, where length minus 1 would be -1.
			collectids=collectids.substring(0,collectids.length()-1);
		}
		return collectids;
	}
	
}
