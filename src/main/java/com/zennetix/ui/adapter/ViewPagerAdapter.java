/*
 * Pages through a fixed list of prebuilt views. The pager adds a view to its container when a page
 * is created and removes it when the page is destroyed, and each page's key object is the view
 * itself.
 */
package com.zennetix.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以View为页面的ViewPager适配器，页面标题由setTitles给出
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final List<View> views;
	/**
	 * Starts empty so getPageTitle works before setTitles is called; a shorter list leaves the
	 * later pages with an empty title.
	 */
	private List<String> titles = new ArrayList<String>();

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
		// Notifying makes any attached title strip read getPageTitle again.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < titles.size() ? titles.get(position) : "";
	}
}
