/*
 * Feeds a ListView with topic rows built from a list of string-keyed maps. getView picks one of
 * three layouts for each row: a title-only layout when "isUp" is 1, and otherwise a layout chosen
 * by "imageNum" (0 and 1 share the single-image layout, and any other value gets the three-image
 * layout). Inflated rows are cached by position in lmap, and setList empties that cache. Tapping a
 * row's delete icon only sends a "bar.delete" broadcast carrying the position, so the removal
 * itself is done by whatever receives it.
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

public class LouyuBarListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Each map is read by the keys isUp, isLastUP, imageNum, isMine, title, comments, name, time
	 * and imageurl. Numeric flags go through toString and Integer.valueOf, so a missing key or a
	 * non-numeric value throws during getView.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Inflated rows are kept by position until setList hands in a list. Once a position has a row,
	 * that row and its layout choice are reused for it, and the convertView handed in by the list
	 * is never used.
	 */
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	private int deletePosition = 0;

	public LouyuBarListViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
	
	public List<Map<String, Object>> getList() {
		return list;
	}
	/**
	 * Emptying the cache is what lets a new list get fresh rows, since each cached row keeps the
	 * layout picked for the old item at that position.
	 */
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
		lmap.clear();
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not reached before setList has been called.
		return list!=null?list.size():0;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the map, so callers read row data through
		// getList().get(position).
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// each position keeps its own inflated row
		if(lmap.get(position) == null)
		{
			// The flag is compared as an int after toString, so both the string "1" and the
			// Integer 1 select the title-only layout.
			if(Integer.valueOf(list.get(position).get("isUp").toString()) == 1){
				convertView = inflater.inflate(R.layout.listitem_louyu_bar_hot, null);
				viewHolder = new ViewHolder();
				viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_single_community_title_hot);
				viewHolder.view = convertView.findViewById(R.id.id_view_louyubar_line);
				// Only the row flagged isLastUP gets its divider resized to a height of 45 (layout
				// params are in pixels) at full width and filled with common_gray, which sets it
				// apart from the dividers of the other "isUp" rows.
				if(Integer.valueOf(list.get(position).get("isLastUP").toString()) == 1){
					ViewGroup.LayoutParams layoutParams = viewHolder.view.getLayoutParams();
					layoutParams.height = 45;
					layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
					viewHolder.view.setLayoutParams(layoutParams);
					viewHolder.view.setBackgroundColor(context.getResources().getColor(R.color.common_gray));
				}
			}else {
				// imageNum 0 and 1 inflate the same layout; for 0 the image view is set to GONE,
				// and because the row is cached by position it stays hidden for that position.
				if(Integer.valueOf(list.get(position).get("imageNum").toString()) == 1){
					convertView = inflater.inflate(R.layout.listitem_louyu_bar, null);
					viewHolder = new ViewHolder();
					viewHolder.imageview_delete = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_comm_delete);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_ommunity);
					viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_single_community_title);
					viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_single_community_name);
					viewHolder.txt_time = (TextView) convertView.findViewById(R.id.id_txt_single_community_time);
					viewHolder.txt_comments = (TextView) convertView.findViewById(R.id.id_txt_single_community_comments);						
				}else if(Integer.valueOf(list.get(position).get("imageNum").toString()) == 0){
					convertView = inflater.inflate(R.layout.listitem_louyu_bar, null);
					viewHolder = new ViewHolder();
					viewHolder.imageview_delete = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_comm_delete);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_ommunity);
					viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_single_community_title);
					viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_single_community_name);
					viewHolder.txt_time = (TextView) convertView.findViewById(R.id.id_txt_single_community_time);
					viewHolder.txt_comments = (TextView) convertView.findViewById(R.id.id_txt_single_community_comments);	
					viewHolder.imageView.setVisibility(View.GONE); 	
				}else {
					// Any other count, for example 2 or 5, lands here and gets three image slots.
					convertView = inflater.inflate(R.layout.listitem_louyu_bar_three_image, null);
					viewHolder = new ViewHolder();
					viewHolder.imageview_delete = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_comm_delete);
					viewHolder.imageview_one = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_ommunity_one);
					viewHolder.imageview_two = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_ommunity_two);
					viewHolder.imageview_three = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_ommunity_three);
					viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_single_community_title);
					viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_single_community_name);
					viewHolder.txt_time = (TextView) convertView.findViewById(R.id.id_txt_single_community_time);
					viewHolder.txt_comments = (TextView) convertView.findViewById(R.id.id_txt_single_community_comments);	
				}			
			}
			// Both the cache entry and the tag are needed: the else branch below gets the row from
			// lmap and its holder from the tag.
			lmap.put(position, convertView);
			convertView.setTag(viewHolder);
		}else {
			// A cached row keeps the layout chosen when it was first built, so a change in an
			// item's isUp or imageNum only takes effect after setList clears the cache.
			convertView = lmap.get(position);
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The title-only layout's holder has only txt_title and view filled, so these rows skip
		// the delete icon, text fields and images, which would otherwise be null here.
		if(Integer.valueOf(list.get(position).get("isUp").toString()) == 1){
			viewHolder.txt_title.setText(list.get(position).get("title").toString());
		}else {
			if (Integer.valueOf(list.get(position).get("isMine").toString()) == 1) {
				viewHolder.imageview_delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageview_delete.setVisibility(View.GONE);
			}
			viewHolder.txt_comments.setText(list.get(position).get("comments").toString());
			viewHolder.txt_title.setText(list.get(position).get("title").toString());
			viewHolder.txt_name.setText(list.get(position).get("name").toString());
			viewHolder.txt_time.setText(list.get(position).get("time").toString());
			
			// The listener is set again on every bind and captures this call's position. The extra
			// is a String, so position 4 is sent as "4" and the receiver must parse it.
			viewHolder.imageview_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent("bar.delete");
					mIntent.putExtra("deletePosition", ""+position);
					context.sendBroadcast(mIntent);
				}
			});
			
		    // The launcher icon is shown while loading and on failure. Images are cached in memory
		    // and on disk, and RGB_565 decodes at 2 bytes per pixel.
		    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()  
            .showImageOnLoading(R.drawable.ic_launcher)  
            .showImageOnFail(R.drawable.ic_launcher)  
            .cacheInMemory(true)  
            .cacheOnDisk(true)  
            .bitmapConfig(Bitmap.Config.RGB_565)  
            .build();  
		    if(Integer.valueOf(list.get(position).get("imageNum").toString()) == 1){
		    	// The "imageurl" value must be a List of ImageListEntity with at least one entry,
		    	// or the cast or get(0) throws.
		    	List<GetTopicsListVO.ListEntity.ImageListEntity> imageurl = (List<GetTopicsListVO.ListEntity.ImageListEntity>) list.get(position).get("imageurl");
			    ImageLoader.getInstance().displayImage(imageurl.get(0).getImageUrl(), viewHolder.imageView, mOptions);
		    }else if(Integer.valueOf(list.get(position).get("imageNum").toString()) != 0){
		    	List<GetTopicsListVO.ListEntity.ImageListEntity> imageurls = (List<GetTopicsListVO.ListEntity.ImageListEntity>) list.get(position).get("imageurl");
		    	if(imageurls != null){
				    ImageLoader.getInstance().displayImage(imageurls.get(0).getImageUrl(), viewHolder.imageview_one, mOptions);
				    ImageLoader.getInstance().displayImage(imageurls.get(1).getImageUrl(), viewHolder.imageview_two, mOptions);
				    ImageLoader.getInstance().displayImage(imageurls.get(2).getImageUrl(), viewHolder.imageview_three, mOptions);		    		
		    	}
		    }

		}
		return convertView;
	}
	
	
	/**
	 * Only the fields of the layout picked for a row are set, and the rest stay null.
	 */
	class ViewHolder {
		TextView txt_name,txt_comments,txt_title,txt_time;
		ImageView imageview_delete,imageView,imageview_one,imageview_two,imageview_three;
		View view;
	}
}
