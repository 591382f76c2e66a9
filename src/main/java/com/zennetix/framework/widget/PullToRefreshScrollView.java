/*
 * ScrollView container that tells its listener when a touch ends with the content scrolled to the
 * bottom; children declared in the layout go into the inner ScrollView through
 * PullToRefreshBase.addView.
 */
package com.zennetix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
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
			public boolean onTouchEvent(MotionEvent ev) {
				// a pull that ends at the bottom asks for more
				if (ev.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0
						&& getScrollY() + getHeight() >= getChildAt(0).getHeight()) {
					// Bottom means the visible bottom reaches the child's height: a child 1000
					// tall in a view 400 tall with scrollY 600 gives 1000 ≥ 1000.
					onReachedEdge(true);
				}
				return super.onTouchEvent(ev);
			}
		};
	}
}
