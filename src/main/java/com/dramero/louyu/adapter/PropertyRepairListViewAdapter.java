/*
 * Fills each row of a repair-request list from a map: requester name, origin, time, status,
 * description, a round avatar loaded from imageurl, and up to three photo thumbnails. The row's
 * type value decides how many thumbnails are shown. The images entry holds the photo list whose
 * URLs feed those thumbnails. All pictures go through the shared ImageLoader, using one set of
 * display options that is built for each row.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramero.louyu.R;
import com.dramero.louyu.view.CircularImage;
import com.dramero.louyu.vo.GetRepairListVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyRepairListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> list;
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public PropertyRepairListViewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		if (this.list != null) {
			this.list = list;
		}
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (lmap.get(parent) == null) {
			convertView = inflater.inflate(R.layout.listitem_property_repair,
					null);
			// The holder keeps the ten child views found here and is stored as the view's tag, so
			// they are looked up once per inflated row.
			viewHolder = new ViewHolder();
			viewHolder.txt_name = (TextView) convertView
					.findViewById(R.id.id_txt_perperty_repair_name);
			viewHolder.txt_from = (TextView) convertView
					.findViewById(R.id.id_txt_perperty_repair_from);
			viewHolder.txt_time = (TextView) convertView
					.findViewById(R.id.id_txt_property_repair_time);
			viewHolder.txt_status = (TextView) convertView
					.findViewById(R.id.id_txt_property_repair_status);
			viewHolder.txt_content = (TextView) convertView
					.findViewById(R.id.id_txt_property_repair_content);
			viewHolder.imageView = (CircularImage) convertView
					.findViewById(R.id.id_image_property_repair_head);
			viewHolder.imageview_one=(ImageView) convertView.findViewById(R.id.id_image_listitem_property_repair_one);
			viewHolder.imageview_two=(ImageView) convertView.findViewById(R.id.id_image_listitem_property_repair_two);
			viewHolder.imageview_three=(ImageView) convertView.findViewById(R.id.id_image_listitem_property_repair_three);
			viewHolder.linearLayout=(LinearLayout) convertView.findViewById(R.id.id_linear_listitem_property_repair);
			lmap.put(position, convertView);
			convertView.setTag(viewHolder);
		} else {
			convertView = lmap.get(position);
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Every map must carry name, from, time, status, content, imageurl and type entries; a
		// missing key gives null, and toString on it throws a NullPointerException.
		viewHolder.txt_name.setText(list.get(position).get("name").toString());
		viewHolder.txt_from.setText(list.get(position).get("from").toString());
		viewHolder.txt_time.setText(list.get(position).get("time").toString());
		// A status equal to the completed text 已完成 is drawn in the repair_txt color; any other
		// status text is drawn in orange.
		if (list.get(position).get("status").toString().equals("已完成")) {
			viewHolder.txt_status.setTextColor(context.getResources().getColor(
					R.color.repair_txt));
		} else {
			viewHolder.txt_status.setTextColor(context.getResources().getColor(
					R.color.orange));
		}
		viewHolder.txt_status
				.setText(list.get(position).get("status").toString());
		viewHolder.txt_content.setText(list.get(position).get("content")
				.toString());
		// The ic_launcher placeholder shows while an image loads and when it fails. Images are
		// cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel
		// instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The avatar URL text goes to the round CircularImage; ImageLoader fetches it off the UI
		// thread and fills the view when the image is ready.
		ImageLoader.getInstance().displayImage(
				list.get(position).get("imageurl").toString(),
				viewHolder.imageView, options);
		// The type value chooses the thumbnail strip: 0 hides it, 1 fills the first slot, 2 fills
		// the first two, and any other value fills all three, so images must then hold at least
		// three entries or get(2) throws. For example, type 2 with images [a, b] loads a into
		// imageview_one and b into imageview_two.
		if(Integer.valueOf(list.get(position).get("type").toString())==0){
			viewHolder.linearLayout.setVisibility(View.GONE);
		}else if(Integer.valueOf(list.get(position).get("type").toString())==1){
			// The images entry is cast without a check, so it must be a list of GetRepairListVO
			// image entries.
			List<GetRepairListVO.ListEntity.ImageListEntity> imageListVOs = (List<GetRepairListVO.ListEntity.ImageListEntity>) list.get(position).get("images");
			viewHolder.linearLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageListVOs.get(0).getImageUrl(),viewHolder.imageview_one, options);
		}else if(Integer.valueOf(list.get(position).get("type").toString())==2){
			List<GetRepairListVO.ListEntity.ImageListEntity> imageListVOs = (List<GetRepairListVO.ListEntity.ImageListEntity>) list.get(position).get("images");
			viewHolder.linearLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageListVOs.get(0).getImageUrl(),viewHolder.imageview_one, options);
			ImageLoader.getInstance().displayImage(imageListVOs.get(1).getImageUrl(),viewHolder.imageview_two, options);
		}else{
			List<GetRepairListVO.ListEntity.ImageListEntity> imageListVOs = (List<GetRepairListVO.ListEntity.ImageListEntity>) list.get(position).get("images");
			viewHolder.linearLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageListVOs.get(0).getImageUrl(),viewHolder.imageview_one, options);
			ImageLoader.getInstance().displayImage(imageListVOs.get(1).getImageUrl(),viewHolder.imageview_two, options);
			ImageLoader.getInstance().displayImage(imageListVOs.get(2).getImageUrl(),viewHolder.imageview_three, options);
		}
		
		
		return convertView;
	}

	/**
	 * Holds one row's child views so that reused rows avoid repeated lookups.
	 */
	public class ViewHolder {
		private TextView txt_name;
		private TextView txt_from;
		private TextView txt_time;
		private TextView txt_status;
		private TextView txt_content;
		private CircularImage imageView;
		private ImageView imageview_one;
		private ImageView imageview_two;
		private ImageView imageview_three;
		private LinearLayout linearLayout;

	}
}
