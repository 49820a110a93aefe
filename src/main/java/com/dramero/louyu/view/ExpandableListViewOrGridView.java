package com.dramero.louyu.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sets a ListView's or GridView's height to the sum of its rows, so that inside a ScrollView it
 * shows every row instead of scrolling on its own. Call it after the adapter's data changes.
 */
public class ExpandableListViewOrGridView {

	/** Rows measured at their natural size. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setHeight(listView, View.MeasureSpec.UNSPECIFIED);
	}

	/** Rows measured at the list's width, so that rows whose text wraps get their full height. */
	public static void setListViewHeightBasedOnChildren2(ListView listView) {
		setHeight(listView, View.MeasureSpec.AT_MOST);
	}

	private static void setHeight(ListView listView, int widthMode) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() > 0 ? listView.getWidth()
				: listView.getResources().getDisplayMetrics().widthPixels;
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, widthMode);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** A grid of numColumns columns: each row is as tall as its tallest cell. */
	public static void setListViewHeightBasedOnChildren(GridView gridView, int numColumns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		int rows = 0;
		for (int i = 0; i < adapter.getCount(); i += numColumns) {
			int rowHeight = 0;
			for (int j = i; j < i + numColumns && j < adapter.getCount(); j++) {
				View item = adapter.getView(j, null, gridView);
				item.measure(0, 0);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			height += rowHeight;
			rows++;
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height + gridView.getVerticalSpacing() * Math.max(0, rows - 1);
		gridView.setLayoutParams(params);
	}
}
