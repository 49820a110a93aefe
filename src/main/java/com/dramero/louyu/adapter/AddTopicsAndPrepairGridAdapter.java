/*
 * Drives the photo grid of a compose screen from the shared Bimp.tempSelectBitmap: positions below
 * its size show picked photos as file URIs, and the next position shows the add icon. getCount
 * caps the total at six, e.g. 5 photos give 5 photos plus the add cell, while 6 photos give 6
 * cells and no add cell.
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
import com.dramero.louyu.photoutil.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The picked photos (Bimp.tempSelectBitmap) followed by one "add" cell at position size, which
 * is left out once the limit of six is reached.
 */
public class AddTopicsAndPrepairGridAdapter extends BaseAdapter {
	private static final int LIMIT = 6;
	private LayoutInflater inflater;
	/**
	 * The add icon doubles as the loading and failure image; RGB_565 halves pixel memory against
	 * ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_addpic_unfocused)
			.showImageOnFail(R.drawable.icon_addpic_unfocused).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public AddTopicsAndPrepairGridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Math.min(Bimp.tempSelectBitmap.size() + 1, LIMIT);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; callers index Bimp.tempSelectBitmap themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_grid_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_grid);
		// The add cell is loaded through the same loader with a drawable URI, so one code path
		// serves both kinds of cell.
		String uri = position < Bimp.tempSelectBitmap.size()
				? "file://" + Bimp.tempSelectBitmap.get(position).getImagePath()
				: "drawable://" + R.drawable.icon_addpic_unfocused;
		ImageLoader.getInstance().displayImage(uri, imageView, options);
		return convertView;
	}
}
