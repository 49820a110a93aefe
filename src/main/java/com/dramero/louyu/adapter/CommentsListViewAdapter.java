/*
 * Binds comment rows from a list of maps into a head image plus name, time and content texts,
 * reusing views through ViewHolder. getView asks the protected getName and getContent hooks for
 * two of the texts, so a subclass can read other keys while sharing the layout and image loading.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Comments on a help request. Each row map holds "name" (already "A 回复 B" for a reply), "time",
 * "comments" and "imageurl". BarDetailsListViewAdapter reads other keys through getName and
 * getContent.
 */
public class CommentsListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Shared by every row: the launcher icon while loading or on failure, memory and disk caching,
	 * and RGB_565 bitmaps at half the memory of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public CommentsListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows without notifying; the caller calls notifyDataSetChanged.
	 */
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
		// Views are looked up once per inflated row and kept in its tag; recycled rows take them
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_comments, null);
			viewHolder = new ViewHolder();
			viewHolder.image_head = (ImageView) convertView.findViewById(R.id.id_image_listitem_comments_head);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_comments_name);
			viewHolder.txt_time = (TextView) convertView.findViewById(R.id.id_txt_listitem_comments_time);
			viewHolder.txt_content = (TextView) convertView.findViewById(R.id.id_txt_listitem_comments_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		viewHolder.txt_name.setText(getName(map));
		// String.valueOf shows a missing key as "null" instead of throwing.
		viewHolder.txt_time.setText(String.valueOf(map.get("time")));
		viewHolder.txt_content.setText(getContent(map));
		// The cast needs "imageurl" to be a String or absent.
		ImageLoader.getInstance().displayImage((String) map.get("imageurl"), viewHolder.image_head, options);
		return convertView;
	}

	/**
	 * Default hook reading "name"; overriding it changes only the name text.
	 */
	protected String getName(Map<String, Object> map) {
		return String.valueOf(map.get("name"));
	}

	/**
	 * Default hook reading "comments".
	 */
	protected String getContent(Map<String, Object> map) {
		return String.valueOf(map.get("comments"));
	}

	/**
	 * Holds one row's views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView image_head;
		TextView txt_name, txt_time, txt_content;
	}
}
