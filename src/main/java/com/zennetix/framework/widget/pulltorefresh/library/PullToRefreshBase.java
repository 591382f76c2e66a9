/*
 * LinearLayout that wraps one scrollable child created by the subclass and reports pulls to an
 * OnRefreshListener2. Subclasses call onReachedEdge when a touch ends at an edge. If the mode
 * allows that edge, onReachedEdge sets refreshing and fires the pull-up or pull-down callback, and
 * refreshing blocks further callbacks until onRefreshComplete. setRefreshing triggers the same
 * path from code.
 */
package com.zennetix.framework.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 可上拉加载的容器：手指在内容的底部(PULL_FROM_END)或顶部(PULL_FROM_START)松开时通知监听者，
 * 直到onRefreshComplete前不再重复通知
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	/**
	 * The default accepts only pulls from the start; the list and scroll subclasses report only
	 * the end, so they notify only after setMode(PULL_FROM_END) or BOTH.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Called from this constructor before the subclass's own fields are initialized, so
		// implementations must not depend on those fields.
		refreshableView = createRefreshableView(context, attrs);
		// super.addView bypasses the override below, which would otherwise try to add this view
		// into itself.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 子类在手指于内容一端松开时调用：atEnd为true表示在底部 */
	protected void onReachedEdge(boolean atEnd) {
		// With no listener, or a refresh already in progress, nothing happens, and the edge is not
		// remembered for later.
		if (refreshing || listener == null) {
			return;
		}
		if (atEnd && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)) {
			refreshing = true;
			listener.onPullUpToRefresh(this);
		} else if (!atEnd && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)) {
			refreshing = true;
			listener.onPullDownToRefresh(this);
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** 进入刷新状态并通知监听者，如同用户拉动了一次；通知在下一次消息循环时发出，紧随其后设置的监听者也能收到 */
	public void setRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				// PULL_FROM_END reports the end edge and every other mode reports the start; for
				// DISABLED, onReachedEdge then notifies nothing.
				onReachedEdge(mode == Mode.PULL_FROM_END);
			}
		});
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	/** 布局文件中的子View放进可刷新的View中 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup's other addView overloads route through this one, so every child from the
		// layout ends up inside the refreshable view.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup");
		}
	}
}
