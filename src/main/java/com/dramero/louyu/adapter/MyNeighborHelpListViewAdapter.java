/*
 * Shows a list of help-request row maps. Each row is inflated once, its eight child views are
 * cached in a ViewHolder stored as the row's tag, and getView rebinds them from the map at the
 * given position. setList only swaps the reference, so the caller must call notifyDataSetChanged
 * afterwards; a null list counts as empty. The head picture loads through the ImageLoader
 * singleton set up in App.onCreate, with placeholders and caching set by options.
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
 * The user's own help requests, in the rows of the help list without its help button. Each row
 * map holds "name", "from", "time", "content", "tag", "money", "address" and "imageurl".
 */
public class MyNeighborHelpListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * The launcher icon shows while loading and on failure. Results are cached in memory and on
	 * disk as RGB_565, half the bitmap memory of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public MyNeighborHelpListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view never calls getView on it.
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
			// Inflated only when no recycled row is offered; the holder below is built once per
			// inflated row.
			convertView = inflater.inflate(R.layout.listitem_neighbor_help, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_name);
			viewHolder.txt_from = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_from);
			viewHolder.txt_time = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_time);
			viewHolder.txt_content = (TextView) convertView.findViewById(R.id.id_txt_neighbor_help_content);
			viewHolder.txt_tag = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_tag);
			viewHolder.txt_money = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_money);
			viewHolder.txt_address = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_address);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_neighbor_help_head);
			// The layout's help button is hidden once here. Binding never sets its visibility, so
			// the row stays without it on every reuse.
			convertView.findViewById(R.id.id_image_listitem_neighbor_help_help).setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so no value from a previous row survives recycling.
		Map<String, Object> map = list.get(position);
		// A missing key shows as the text "null" through String.valueOf, so each map needs every
		// key.
		viewHolder.txt_name.setText(String.valueOf(map.get("name")));
		viewHolder.txt_from.setText(String.valueOf(map.get("from")));
		viewHolder.txt_time.setText(String.valueOf(map.get("time")));
		viewHolder.txt_content.setText(String.valueOf(map.get("content")));
		viewHolder.txt_tag.setText(String.valueOf(map.get("tag")));
		viewHolder.txt_money.setText(String.valueOf(map.get("money")));
		viewHolder.txt_address.setText(String.valueOf(map.get("address")));
		// The "imageurl" value must be a String or null, or the cast throws ClassCastException.
		ImageLoader.getInstance().displayImage((String) map.get("imageurl"), viewHolder.imageView, options);
		return convertView;
	}

	/**
	 * Caches the eight child views looked up at inflation for reuse on every rebind.
	 */
	class ViewHolder {
		TextView txt_name, txt_from, txt_time, txt_content, txt_tag, txt_money, txt_address;
		ImageView imageView;
	}
}
