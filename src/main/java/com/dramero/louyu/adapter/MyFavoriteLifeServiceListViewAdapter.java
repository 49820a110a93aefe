/*
 * Backs a favourites list of service entries that has an edit mode. EditKey decides whether each
 * row's checkbox image is shown. positionkey, handed in by the caller, holds each position's
 * checked state: getView draws the box from it and getSelected joins the ids of the checked rows.
 * setList and setPositionkey both have to be called before rows are drawn, and positionkey needs
 * an entry for every position because its Boolean is unboxed.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteLifeServiceListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * The adapter keeps the caller's map rather than a copy of its own, so checks the caller
	 * toggles in that map show up the next time getView runs.
	 */
	private HashMap<Integer, Boolean> positionkey;
	/**
	 * 0 hides the checkboxes, and any other value shows them.
	 */
	private int EditKey = 0;

	public MyFavoriteLifeServiceListViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
	
	public int getEditKey() {
		return EditKey;
	}
	public void setEditKey(int editKey) {
		EditKey = editKey;
	}
	
	public HashMap<Integer, Boolean> getPositionkey() {
		return positionkey;
	}
	public void setPositionkey(HashMap<Integer, Boolean> positionkey) {
		this.positionkey = positionkey;
	}
	
	public List<Map<String, Object>> getList() {
		return list;
	}
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Standard recycling: a new row is inflated only when the list passes no convertView, and
		// the holder kept in its tag avoids repeating the findViewById calls.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_life_service_list, null);
			viewHolder = new ViewHolder();
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_life_service_list_name);
			viewHolder.txt_scoles = (TextView) convertView.findViewById(R.id.id_txt_listitem_life_service_list_scoles);
			viewHolder.txt_address = (TextView) convertView.findViewById(R.id.id_txt_listitem_life_service_list_address);
			viewHolder.image_icon = (ImageView) convertView.findViewById(R.id.id_image_life_service_list_icon);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.id_rtb_life_service_list);
			viewHolder.imageview_cb = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_louyu);	
			viewHolder.txt_distance = (TextView) convertView.findViewById(R.id.id_txt_life_service_list_distance);	
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(EditKey == 0){
			viewHolder.imageview_cb.setVisibility(View.GONE);
		}else{
			viewHolder.imageview_cb.setVisibility(View.VISIBLE);
		}
		
		viewHolder.txt_name.setText(list.get(position).get("name").toString());
		viewHolder.txt_scoles.setText(list.get(position).get("scoles").toString());
		// The same "scoles" string feeds both the text and the stars; for example "4.5" becomes a
		// rating of 4.5. A value that is not a number throws NumberFormatException.
		viewHolder.ratingBar.setRating(Float.valueOf(list.get(position).get("scoles").toString()));
		viewHolder.txt_address.setText(list.get(position).get("address").toString());
		// INVISIBLE hides the distance but keeps its space in the row.
		viewHolder.txt_distance.setVisibility(View.INVISIBLE);
		
	    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.ic_launcher)  
        .showImageOnFail(R.drawable.ic_launcher)  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .bitmapConfig(Bitmap.Config.RGB_565)  
        .build();  
	    ImageLoader.getInstance().displayImage(list.get(position).get("imageurl").toString(), viewHolder.image_icon, mOptions);
	    
	    // A position with no entry in positionkey unboxes null and throws NullPointerException.
	    // true shows the _f drawable and false shows the _n drawable.
	    if(positionkey.get(position)){
	    	viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_f);
	    }else{
	    	viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_n);
	    }

		return convertView;
	}
	
	/**
	 * Appends each checked row's "id" followed by a comma, then drops the final comma. With rows 0
	 * and 2 checked and ids 7 and 9, it builds "7,9," and returns "7,9". With nothing checked it
	 * returns "".
	 */
	public String getSelected(){
		String collectids = "";
        for (int i = 0; i < list.size(); i++) {
            if (positionkey.get(i)) 
            {
            	collectids = collectids + list.get(i).get("id").toString() + ",";
            }
        }
		if(!TextUtils.isEmpty(collectids)){
			collectids  = collectids.substring(0, collectids.length()-1);
		}
		return collectids;
	}
	
	/**
	 * Holds the row's views so a recycled row can be rebound without looking them up again.
	 */
	class ViewHolder {
		TextView txt_name,txt_scoles,txt_address,txt_distance;
		ImageView image_icon,imageview_cb;
		RatingBar ratingBar;
	}
}
