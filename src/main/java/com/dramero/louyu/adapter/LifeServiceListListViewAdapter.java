/*
 * Turns a list of string-keyed row maps into list rows. setList only stores the reference,
 * getCount reports its size, and getView fills one recycled row from the map at that position.
 * Because setList does not call notifyDataSetChanged, the caller must do so after replacing or
 * changing the list. Rows are inflated once and their child views cached in a ViewHolder kept as
 * the row's tag, so scrolling reuses both. Images load through the shared ImageLoader, which
 * App.onCreate initialises.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Services of one type, in the rows the favourite services use, without their checkbox. Each row
 * map holds "name", "scoles" (a number such as "4.5"), "address", "distance" and "image".
 */
public class LifeServiceListListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Shared by every row. The launcher icon shows while an image loads and if it fails, and
	 * decoded images are kept in memory and on disk as RGB_565, which uses two bytes per pixel
	 * instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public LifeServiceListListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A list that was never set, or was set to null, shows an empty view instead of throwing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map itself; positions come from the list view and lie in
		// 0..getCount()-1.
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
			// Inflated only when the list has no recycled row to offer; later bindings reuse this
			// view and its holder.
			convertView = inflater.inflate(R.layout.listitem_life_service_list, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_life_service_list_name);
			viewHolder.txt_scoles = (TextView) convertView.findViewById(R.id.id_txt_listitem_life_service_list_scoles);
			viewHolder.txt_address = (TextView) convertView.findViewById(R.id.id_txt_listitem_life_service_list_address);
			viewHolder.txt_distance = (TextView) convertView.findViewById(R.id.id_txt_life_service_list_distance);
			viewHolder.image_icon = (ImageView) convertView.findViewById(R.id.id_image_life_service_list_icon);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.id_rtb_life_service_list);
			// The layout carries an extra image that this list never shows. It is hidden once per
			// inflation, and binding never touches it, so it stays hidden on every reuse.
			convertView.findViewById(R.id.id_image_listitem_single_louyu).setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// String.valueOf turns a missing key into the text "null" rather than throwing.
		viewHolder.txt_name.setText(String.valueOf(map.get("name")));
		viewHolder.txt_scoles.setText(String.valueOf(map.get("scoles")));
		// The same "scoles" text drives the bar, so "4.5" gives a rating of 4.5. A value that does
		// not parse throws NumberFormatException, including a missing key read as "null".
		viewHolder.ratingBar.setRating(Float.valueOf(String.valueOf(map.get("scoles"))));
		viewHolder.txt_address.setText(String.valueOf(map.get("address")));
		viewHolder.txt_distance.setText(String.valueOf(map.get("distance")));
		// The cast needs the "image" value to be a String or null; any other type throws
		// ClassCastException. The loading placeholder covers the picture a recycled row still
		// holds until the new one arrives.
		ImageLoader.getInstance().displayImage((String) map.get("image"), viewHolder.image_icon, options);
		return convertView;
	}

	/**
	 * Holds the child views found once at inflation, so each rebind skips findViewById.
	 */
	class ViewHolder {
		TextView txt_name, txt_scoles, txt_address, txt_distance;
		ImageView image_icon;
		RatingBar ratingBar;
	}
}
