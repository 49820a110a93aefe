/*
 * Feeds a list view of bar posts from a list of maps, choosing one of three row layouts per entry
 * from its isUp and imageNum values. getView builds a row once per position and keeps it in lmap,
 * then refills its text on every call. setList swaps the data and empties that cache, so it must
 * run before the list view asks for rows of the new data. Post rows whose isMine is 1 show a
 * delete icon; its click sends a broadcast naming the row position and leaves the removal to
 * whoever receives it. Images load through the shared ImageLoader.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.vo.GetTopicsListVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的楼宇吧adapter
 */
public class MyLouyuBarListViewAdapter extends BaseAdapter {
	/**
	 * Each map is one post. getView reads isUp and imageNum, and by row kind isLastUP, isMine,
	 * title, name, time, comments and imageurl, parsing the flag values from their text, so a
	 * missing flag key throws NullPointerException and non-numeric text throws
	 * NumberFormatException.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Built row views are kept per position until setList hands in a list. A position that
	 * already has a view gets that same View back, and its layout is not chosen again.
	 * convertView is never used.
	 */
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private int deletePosition = 0;

	public MyLouyuBarListViewAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	/**
	 * Replaces the list and drops the views built for it, as a position may now hold another kind
	 * of row.
	 */
	public void setList(List<Map<String, Object>> list) {
		if (this.list != null) {
		}
		this.list = list;
		lmap.clear();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty view rather than failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map; callers needing the data go through getList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A row is inflated only the first time its position is asked for after setList, and the
		// branch chosen here fixes its layout until the next setList. Branch order matters: isUp 1
		// wins over imageNum, then imageNum 1 gives the one-image layout, 0 the same layout with
		// the image hidden, and any other number the three-image layout.
		if (this.lmap.get(position) == null) {
			if (Integer.valueOf(list.get(position).get("isUp").toString()).intValue() == 1) {
				view = this.inflater.inflate(R.layout.listitem_louyu_bar_hot,
						null);
				holder = new ViewHolder();
				holder.txt_title = (TextView) view
						.findViewById(R.id.id_txt_single_community_title_hot);
				holder.view = view.findViewById(R.id.id_view_louyubar_line);
				if (Integer.valueOf(list.get(position).get("isLastUP")
						.toString()).intValue() == 1) {
					// The last up row gets a thicker gray divider. Height 45 is in pixels.
					android.view.ViewGroup.LayoutParams paramsView = holder.view
							.getLayoutParams();
					paramsView.height = 45;
					paramsView.width = ViewGroup.LayoutParams.MATCH_PARENT;
					holder.view.setLayoutParams(paramsView);
					holder.view.setBackgroundColor(this.context.getResources()
							.getColor(R.color.common_gray));
				}
			}else if (Integer.valueOf(list.get(position).get("imageNum")
					.toString()).intValue() == 1) {
				view = this.inflater.inflate(R.layout.listitem_louyu_bar, null);
				holder = new ViewHolder();
				holder.imageview_delete = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_comm_delete);
				holder.imageView = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_ommunity);
				holder.txt_title = (TextView) view
						.findViewById(R.id.id_txt_single_community_title);
				holder.txt_name = (TextView) view
						.findViewById(R.id.id_txt_single_community_name);
				holder.txt_time = (TextView) view
						.findViewById(R.id.id_txt_single_community_time);
				holder.txt_comments = (TextView) view
						.findViewById(R.id.id_txt_single_community_comments);
			} else if (Integer.valueOf(
					list.get(position).get("imageNum").toString()).intValue() == 0) {
				view = this.inflater.inflate(R.layout.listitem_louyu_bar, null);
				holder = new ViewHolder();
				holder.imageview_delete = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_comm_delete);
				holder.imageView = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_ommunity);
				holder.txt_title = (TextView) view
						.findViewById(R.id.id_txt_single_community_title);
				holder.txt_name = (TextView) view
						.findViewById(R.id.id_txt_single_community_name);
				holder.txt_time = (TextView) view
						.findViewById(R.id.id_txt_single_community_time);
				holder.txt_comments = (TextView) view
						.findViewById(R.id.id_txt_single_community_comments);
				// The zero-image row reuses the one-image layout, so hiding the image view is what
				// keeps an empty image slot from showing.
				holder.imageView.setVisibility(View.GONE);
			} else {
				view = this.inflater.inflate(
						R.layout.listitem_louyu_bar_three_image, null);
				holder = new ViewHolder();
				holder.imageview_delete = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_comm_delete);
				holder.imageview_one = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_ommunity_one);
				holder.imageview_two = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_ommunity_two);
				holder.imageview_three = (ImageView) view
						.findViewById(R.id.id_image_listitem_single_ommunity_three);
				holder.txt_title = (TextView) view
						.findViewById(R.id.id_txt_single_community_title);
				holder.txt_name = (TextView) view
						.findViewById(R.id.id_txt_single_community_name);
				holder.txt_time = (TextView) view
						.findViewById(R.id.id_txt_single_community_time);
				holder.txt_comments = (TextView) view
						.findViewById(R.id.id_txt_single_community_comments);
			}

			// Keying by position lets a later call return this exact view whatever convertView the
			// list view passes in.
			this.lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = this.lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}

		// Up rows have only a title and a divider in their holder, so the other holder fields are
		// left alone for them. Every other row sets the delete icon's visibility both ways,
		// because the cached view keeps whatever state it last had.
		if (Integer
				.valueOf(list.get(position).get("isUp").toString()).intValue() == 1) {
			holder.txt_title.setText(list.get(position).get("title").toString());
		}
		else{
		if (Integer.valueOf(list.get(position).get("isMine").toString())
				.intValue() == 1) {
			holder.imageview_delete.setVisibility(View.VISIBLE);
		} else {
			holder.imageview_delete.setVisibility(View.GONE);
		}
		holder.txt_comments.setText(list.get(position).get("comments")
				.toString());
		holder.txt_title.setText(list.get(position).get("title").toString());
		holder.txt_name.setText(list.get(position).get("name").toString());
		holder.txt_time.setText(list.get(position).get("time").toString());
		// The listener is replaced on each getView call so it captures the current position, which
		// the broadcast carries as a string, for example "3" for the fourth row.
		holder.imageview_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("bar.delete.my");
				intent.putExtra("deletePosition", "" + position);
				MyLouyuBarListViewAdapter.this.context.sendBroadcast(intent);

			}
		});

		// Images show the launcher icon while loading and on failure, are cached in memory and on
		// disk, and decode as RGB_565, which takes two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 显示imagenum为1的bar图
		if (Integer.valueOf(list.get(position).get("imageNum").toString())
				.intValue() == 1) {
			List<GetTopicsListVO.ListEntity.ImageListEntity> imageListVOs = (List<GetTopicsListVO.ListEntity.ImageListEntity>) list
					.get(position).get("imageurl");
			ImageLoader.getInstance().displayImage(
					imageListVOs.get(0).getImageUrl(), holder.imageView,
					options);
		} else if (Integer.valueOf(
				list.get(position).get("imageNum").toString()).intValue() != 0) {
			List<GetTopicsListVO.ListEntity.ImageListEntity> imageListVOs = (List<GetTopicsListVO.ListEntity.ImageListEntity>) list
					.get(position).get("imageurl");
			ImageLoader.getInstance().displayImage(
					imageListVOs.get(0).getImageUrl(), holder.imageview_one,
					options);
			ImageLoader.getInstance().displayImage(
					imageListVOs.get(1).getImageUrl(), holder.imageview_two,
					options);
			ImageLoader.getInstance().displayImage(
					imageListVOs.get(2).getImageUrl(), holder.imageview_three,
					options);
		}
		}

		return view;
	}

	class ViewHolder {
		ImageView imageview_delete, imageView, imageview_one, imageview_two,
				imageview_three;
		TextView txt_title, txt_name, txt_time, txt_comments;
		View view;

	}
}
