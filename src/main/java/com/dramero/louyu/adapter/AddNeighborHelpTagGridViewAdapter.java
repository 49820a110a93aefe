package com.dramero.louyu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramero.louyu.R;

import java.util.List;
import java.util.Map;

/**
 * The help tags to pick from (Consts.NeighborHelpTags). Each cell map holds "name". The grid is put
 * in single choice mode, so a tapped cell is checked by the grid itself (its onItemClick still
 * runs) and shows activated: the picked tag is drawn orange, the others grey.
 */
public class AddNeighborHelpTagGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private ColorStateList colors;

	public AddNeighborHelpTagGridViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		colors = new ColorStateList(new int[][] { { android.R.attr.state_activated }, {} },
				new int[] { context.getResources().getColor(R.color.orange),
						context.getResources().getColor(R.color.common_gray) });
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
		if (parent instanceof AbsListView && ((AbsListView) parent).getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
			((AbsListView) parent).setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_neighbor_help_tag, null);
		}
		TextView txt_tag = (TextView) convertView.findViewById(R.id.id_txt_listitem_neighbor_help_tag_name);
		txt_tag.setTextColor(colors);
		txt_tag.setText(String.valueOf(list.get(position).get("name")));
		return convertView;
	}
}
