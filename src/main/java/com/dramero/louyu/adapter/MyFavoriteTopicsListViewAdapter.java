/*
 * Backs a favourites list of topics in which each row shows only a title and an optional checkbox.
 * EditKey and the caller's positionkey map control whether checkboxes show and how they are drawn.
 * getSelected collects the ids of the checked rows. Unlike the other favourites adapters,
 * getSelected returns an empty string when no list has been set.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramero.louyu.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoriteTopicsListViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private HashMap<Integer, Boolean> positionkey;
	private int EditKey = 0;

	public MyFavoriteTopicsListViewAdapter(Context context) {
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
		// Returns null for every position, so row data has to come from getList().
		return null;
	}
	@Override
	public long getItemId(int position) {
		// Ids equal positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_myfavorite_topics, null);
			viewHolder = new ViewHolder();
			viewHolder.imageview_cb = (ImageView) convertView.findViewById(R.id.id_image_listitem_single_louyu);	
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.id_txt_single_community_title);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 0 hides the checkbox, and any other value shows it.
		if(EditKey == 0){
			viewHolder.imageview_cb.setVisibility(View.GONE);
		}else{
			viewHolder.imageview_cb.setVisibility(View.VISIBLE);
		}
		
		viewHolder.txt_title.setText(list.get(position).get("title").toString());
		
	    // positionkey needs an entry for every position, since a missing one unboxes null and
	    // throws. true shows _f and false shows _n.
	    if(positionkey.get(position)){
	    	viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_f);
	    }else{
	    	viewHolder.imageview_cb.setImageResource(R.drawable.btn_login_list_checkbox_n);
	    }

		return convertView;
	}
	
/**
 * With a null list it returns "" before touching positionkey. Otherwise checked ids are joined
 * with commas, so ids 2 and 8 give "2,8".
 */
public String getSelected(){
		
		String collectids = "";
		if(list == null){
			
			return collectids;
		}
        for (int i = 0; i < list.size(); i++) {
            if ( positionkey.get(i)) {
            	collectids =collectids+list.get(i).get("id").toString()+",";
            }
        }
		if(!TextUtils.isEmpty(collectids)){
			collectids  = collectids.substring(0, collectids.length()-1);
		}
		return collectids;
	}

	public class ViewHolder {
		TextView txt_title;
		ImageView imageview_cb;
	}
}
