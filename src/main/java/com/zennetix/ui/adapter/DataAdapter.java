/*
 * Base list adapter over a caller-owned List. Count, item and id come straight from the list, and
 * subclasses supply getView, usually through row so rows are reused.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以一个List为数据的列表适配器，子类只需给出每一行的View
 */
public abstract class DataAdapter<T> extends BaseAdapter {
	protected final LayoutInflater inflater;
	/**
	 * Held by reference, so a caller that changes the list must call notifyDataSetChanged for the
	 * view to refresh.
	 */
	protected final List<T> data;

	protected DataAdapter(Context context, List<T> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not stay stable when items are inserted or
		// removed.
		return position;
	}

	/** 复用convertView，没有时从layout生成一行 */
	protected View row(int layout, View convertView, ViewGroup parent) {
		// Inflating against the parent with attachToRoot false applies the parent's layout params
		// and leaves adding the row to the list.
		return convertView != null ? convertView : inflater.inflate(layout, parent, false);
	}
}
