/*
 * Binds visitor records into list rows; each record is a map with "id", "from", "time", "name",
 * "enable" and "title" values. getView reuses views through ViewHolder tags and styles four of the
 * fields with setIdentify. It also attaches two click handlers: the details link opens
 * VistorsInCardDetailsActivity with the row's id, and the delete icon broadcasts a
 * "visitor.delete" intent carrying the row index. The adapter never removes a row itself; rows
 * change only when setList supplies a new list.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.activity.community.VistorsInCardDetailsActivity;

import java.util.List;
import java.util.Map;

public class CommunityVistorsInListViewAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	
	public CommunityVistorsInListViewAdapter(Context context)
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
		// Returns the index itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		String enable;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_community_vistors_in, null);
			viewHolder = new ViewHolder();

			viewHolder.imageView_delete = (ImageView)convertView.findViewById(R.id.id_image_listitem_visitors_delete);
			viewHolder.txt_from = (TextView)convertView.findViewById(R.id.id_txt_listitem_vistors_community_name);
			viewHolder.txt_time = (TextView)convertView.findViewById(R.id.id_txt_listitem_vistors_time);
			viewHolder.txt_title = (TextView)convertView.findViewById(R.id.id_txt_listitem_vistors_title);
			viewHolder.txt_name = (TextView)convertView.findViewById(R.id.id_txt_listitem_vistors_name);
			viewHolder.txt_enable = (TextView)convertView.findViewById(R.id.id_txt_listitem_visors_enable);
			viewHolder.txt_details = (TextView)convertView.findViewById(R.id.id_txt_listitem_visors_details);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Listeners are replaced on every bind so that a recycled view's handlers capture this
		// call's position, not the row the view showed before.
		viewHolder.txt_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到访客详情
				Intent intent=new Intent(context,VistorsInCardDetailsActivity.class);
				// The id travels as a String extra under the key "id", whatever type the map
				// holds.
				intent.putExtra("id",list.get(position).get("id").toString());
				context.startActivity(intent);
			}
		});
		String from = list.get(position).get("from").toString();
		String time = list.get(position).get("time").toString();
		String name = list.get(position).get("name").toString();
		// Each value is split at 5: the first five characters get style4 and the rest get style0.
		// So each of these four strings needs at least five characters.
		setIdentify(from,viewHolder.txt_from,5);
		setIdentify(time,viewHolder.txt_time,5);
		setIdentify(name,viewHolder.txt_name,5);
		enable = list.get(position).get("enable").toString();
		setIdentify(enable,viewHolder.txt_enable,5);
		viewHolder.txt_title.setText(list.get(position).get("title").toString());
		viewHolder.imageView_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//广播通知删除此条访客记录
				Intent intent = new Intent("visitor.delete");
				// The index is sent as a decimal string, so row 3 sends "3" rather than an int
				// extra.
				intent.putExtra("deletePosition", ""+position);
				context.sendBroadcast(intent);
			}
		});
		return convertView;
	}
	  /**
	   * Styles the first count characters with style4 and the rest with style0. With count 5 and
	   * "Visitor", "Visit" gets style4 and "or" gets style0.
	   */
	  public void setIdentify(String content, TextView identifyBigView, int count) {

			// The spans index into content, so count must lie between 0 and content.length();
			// SpannableString.setSpan throws for an end past the text.
			SpannableString spanString = new SpannableString(content);
			spanString.setSpan(new TextAppearanceSpan(context,
					R.style.style4), 0, count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new TextAppearanceSpan(context,
					R.style.style0), count, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			identifyBigView.setText(spanString,
					TextView.BufferType.SPANNABLE);

		}
	  /**
	   * Holds the row's child views so that recycled rows skip findViewById.
	   */
	  class ViewHolder
	    {
		  TextView txt_from,txt_time,txt_title; 
		  ImageView imageView_delete;
		  TextView txt_name,txt_enable,txt_details;
	    }
}
