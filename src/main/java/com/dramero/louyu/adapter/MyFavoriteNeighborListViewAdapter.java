/*
 * Backs a favourites list of neighbour entries with the same edit mode and checkbox rules as the
 * service favourites list: EditKey shows or hides each row's checkbox, and the caller's
 * positionkey map holds the checked states. getView binds the avatar image, name, origin and
 * status text from each map. getSelected turns the checked rows into a comma-separated id string.
 * Rows can only be drawn after both setList and setPositionkey have been called.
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
import android.widget.TextView;

import com.dramero.louyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteNeighborListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * The caller's own map is kept, so its edits show up on the next bind, and every index below
	 * list.size() must have an entry.
	 */
	private HashMap<Integer, Boolean> positionkey;
	private int EditKey = 0;

	public MyFavoriteNeighborListViewAdapter(Context context) {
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
		// The holder stored in the tag lets recycled rows be rebound without repeating
		// findViewById.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_community_neighbor, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.id_image_listitem_neighbor);
			viewHolder.txt_name = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_name);
			viewHolder.txt_from = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_from);
			viewHolder.txt_whatsup = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_whatsup);
			viewHolder.imageview_cb = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_louyu);	
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// EditKey 0 hides the checkbox, and any other value shows it.
		if(EditKey == 0){
			viewHolder.imageview_cb.setVisibility(View.GONE);
		}else{
			viewHolder.imageview_cb.setVisibility(View.VISIBLE);
		}
		
		
	    DisplayImageOptions mOptions = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.ic_launcher)  
        .showImageOnFail(R.drawable.ic_launcher)  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .bitmapConfig(Bitmap.Config.RGB_565)  
        .build();  
	    // "imageurl" here is read through toString, so a plain URL string is expected, not a list.
	    // A missing key throws NullPointerException.
	    ImageLoader.getInstance().displayImage(list.get(position).get("imageurl").toString(), viewHolder.imageView, mOptions);
		
		viewHolder.txt_name.setText(list.get(position).get("name").toString());
		viewHolder.txt_from.setText(list.get(position).get("from").toString());
		viewHolder.txt_whatsup.setText(list.get(position).get("whatsup").toString());
		
	    // Unboxing a missing entry throws NullPointerException. Checked rows show the _f drawable,
	    // and unchecked rows show _n.
	    if(positionkey.get(position)){
	    	viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_f);
	    }else{
	    	viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_n);
	    }
		return convertView;
	}
	

	
	/**
	 * Ids of the checked rows are joined with commas and the trailing comma is removed, so checked
	 * ids 3 and 5 give "3,5". With none checked the result is "".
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
	 * Only the avatar, the three text fields and the checkbox are held.
	 */
	class ViewHolder {
		TextView txt_name,txt_from,txt_whatsup;
		ImageView imageView,imageview_cb;
	}
}
