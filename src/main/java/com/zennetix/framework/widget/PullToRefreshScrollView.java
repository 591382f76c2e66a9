package com.zennetix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zennetix.framework.widget.pulltorefresh.library.PullToRefreshBase;

/**
 * 可上拉加载的ScrollView，布局中的子View放在ScrollView中
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (getChildCount() > 0 && t > oldt && t + getHeight() >= getChildAt(0).getHeight()) {
					onReachedEdge(true);
				}
			}
		};
	}
}
