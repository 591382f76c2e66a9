/*
 * ListView container that asks its listener for more items when a touch ends with the last row
 * visible. It adds a non-selectable empty header row, so adapter item i appears at list position i
 * + 1, including in item-click callbacks.
 */
package com.zennetix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennetix.framework.widget.pulltorefresh.library.PullToRefreshBase;

/**
 * 可上拉加载的列表；列表上方有一行刷新提示，条目的位置从1开始
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				// a pull that ends with the last item in view asks for more
				if (ev.getAction() == MotionEvent.ACTION_UP && getCount() > getHeaderViewsCount()
						&& getLastVisiblePosition() == getCount() - 1) {
					// getCount includes the header, so the count test requires at least one real
					// item; with 5 items, getCount is 6 and the last visible position must be 5.
					onReachedEdge(true);
				}
				// The event still reaches the ListView, so scrolling and clicks work as usual.
				return super.onTouchEvent(ev);
			}
		};
		// the pull indicator's row above the items: item positions start at 1
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		// The adapter and click listener go to the inner ListView; clicks report positions offset
		// by the header, so the item index is position − 1.
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
