/*
 * Binds the home screen posts from maps into rows of title, time, comment count and an optional
 * picture. "imageurl" holds the post's image list from GetHomeBarVO rather than a URL string; only
 * its first entry is loaded, and the picture is hidden when the list is empty or absent.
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
import com.dramero.louyu.vo.GetHomeBarVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * The home screen's posts. Rows read "title", "time", "commontsNum" and "imageurl" (the post's
 * image list; the first image is shown, none hides the picture).
 */
public class HomeBarListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Shared by every row: the launcher icon while loading or on failure, memory and disk caching,
	 * and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public HomeBarListViewAdapter(Context context) {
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
		// Returns the position, not the map; callers read their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row inflates the layout and stores its views in the tag; a recycled row reads them
		// back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_home_bar, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_home_bar);
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_listitem_home_bar_title);
			viewHolder.txt_time = (TextView) convertView.findViewById(R.id.id_txt_listitem_home_bar_time);
			viewHolder.txt_comments = (TextView) convertView.findViewById(R.id.id_txt_listitem_home_bar_comments);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> row = list.get(position);
		// "title", "time" and "commontsNum" must be present and non-null, since toString is called
		// on each.
		viewHolder.txt_title.setText(row.get("title").toString());
		viewHolder.txt_time.setText(row.get("time").toString());
		viewHolder.txt_comments.setText(row.get("commontsNum").toString());
		// The map value is cast to a List without checking its element type; a value that is not a
		// List fails here.
		List<GetHomeBarVO.ListEntity.ImageListEntity> images = (List<GetHomeBarVO.ListEntity.ImageListEntity>) row.get("imageurl");
		if (images != null && images.size() > 0) {
			// Visibility is set in both branches because a recycled row may carry the previous
			// row's state.
			viewHolder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(images.get(0).getImageUrl(), viewHolder.imageView, options);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView txt_title, txt_time, txt_comments;
	}
}
