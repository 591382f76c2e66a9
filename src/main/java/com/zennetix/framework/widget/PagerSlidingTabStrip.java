/*
 * Tab strip for a ViewPager that builds one text tab per adapter page inside a horizontal
 * LinearLayout. setViewPager attaches the internal page listener and rebuilds the tabs. When a
 * page is selected, that listener scrolls the strip to centre its tab, and it forwards every pager
 * event to the optional delegate. Tab clicks switch the pager's page; the selected look changes
 * only through setTabTextColor.
 */
package com.zennetix.framework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.R;

/**
 * ViewPager上方可横向滚动的标签条：标签取自适配器的页面标题，点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabs;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** One listener on the pager, however often setViewPager is called */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (delegate != null) {
				delegate.onPageScrolled(position, offset, offsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			View tab = tabs.getChildAt(position);
			if (tab != null) {
				// Centres the tab: with a strip 400 wide and a tab at left 500 that is 100 wide,
				// the target is 500 − 150 = 350, which places the tab at 150..250; the scroll view
				// clamps targets past either end.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
			if (delegate != null) {
				delegate.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegate != null) {
				delegate.onPageScrollStateChanged(state);
			}
		}
	};

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Removing first keeps a repeated call on the same pager from registering the listener
		// twice.
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);
		// The pager must already have an adapter, since the tabs are built from it.
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegate = listener;
	}

	/** 按适配器的页面重建标签 */
	public void notifyDataSetChanged() {
		tabs.removeAllViews();
		// 12 dp of horizontal padding converted to pixels, e.g. 24 px at density 2.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// A captured copy of i, so each tab's click opens its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextColor(getResources().getColorStateList(R.color.find_channel_text_color));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/** 选中的标签显示为选中颜色 */
	public void setTabTextColor(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The selected state picks the colour from the tab's colour state list; page changes
			// do not call this by themselves.
			tabs.getChildAt(i).setSelected(i == position);
		}
	}
}
