/*
 * Shows a list of image address strings as grid cells. Each cell loads its picture through the
 * ImageLoader singleton that App.onCreate initialises. The list is kept by reference and a null
 * one counts as empty, so callers call notifyDataSetChanged after setting or changing it.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dramero.louyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A repair request's pictures, one cell per image address.
 */
public class PropertyRepairImageGridviewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> imageArrayList;
	/**
	 * The launcher icon stands in while loading and on failure; images are cached in memory and on
	 * disk as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public PropertyRepairImageGridviewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setImageArrayList(ArrayList<String> imageArrayList) {
		this.imageArrayList = imageArrayList;
	}

	@Override
	public int getCount() {
		return imageArrayList != null ? imageArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return imageArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder here: the cell's single ImageView is looked up on every bind, whether
		// the cell is new or recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_grid_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_grid);
		// A recycled cell shows the loading placeholder until this address's image arrives.
		ImageLoader.getInstance().displayImage(imageArrayList.get(position), imageView, options);
		return convertView;
	}
}
