/*
 * Binds photo maps to grid cells that each show a picture and its caption. Each cell is inflated
 * once, with its image and text views cached in a ViewHolder tag, and getView rebinds it from the
 * map at its position. setList only swaps the reference and does not notify, and a null list
 * counts as empty. Pictures go through the ImageLoader singleton configured in App.onCreate.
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
 * A service's photos. Each cell map holds "imageurl" and "name".
 */
public class ServiceFoodPhotosGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * The launcher icon shows while a photo loads and when it fails; photos are kept in memory and
	 * on disk as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ServiceFoodPhotosGridViewAdapter(Context context) {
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
			// Inflated only for cells the grid cannot recycle.
			convertView = inflater.inflate(R.layout.listitem_service_food_photos, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_service_food_photos);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_service_food_photos_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// A missing "name" shows as the text "null".
		viewHolder.txt_name.setText(String.valueOf(map.get("name")));
		// The "imageurl" value must be a String or null, or the cast throws ClassCastException.
		// The placeholder replaces a recycled cell's old photo until the new one loads.
		ImageLoader.getInstance().displayImage((String) map.get("imageurl"), viewHolder.imageView, options);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView txt_name;
	}
}
