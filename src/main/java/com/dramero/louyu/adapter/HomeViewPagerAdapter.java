/*
 * Adapts a list of prebuilt views to a ViewPager. Each page object is the view itself, so
 * isViewFromObject compares identity and destroyItem only detaches the view.
 */
package com.dramero.louyu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the views its caller has already built, one page per view, in list order.
 */
public class HomeViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public HomeViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is attached again each time its page comes into range, so it must
		// have no other parent then.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in views for the next instantiateItem.
		container.removeView((View) object);
	}
}
