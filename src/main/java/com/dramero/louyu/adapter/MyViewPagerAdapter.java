package com.dramero.louyu.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The guide's pages: the same pager over given views as HomeViewPagerAdapter.
 */
public class MyViewPagerAdapter extends HomeViewPagerAdapter {

	public MyViewPagerAdapter(Context context, List<View> views) {
		super(context, views);
	}
}
