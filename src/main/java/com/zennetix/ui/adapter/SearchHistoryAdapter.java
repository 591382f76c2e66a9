/*
 * Shows each search history string as the text of one row, reusing recycled rows through
 * DataAdapter.row.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetix.R;

import java.util.List;

/**
 * 搜索历史列表
 */
public class SearchHistoryAdapter extends DataAdapter<String> {

	public SearchHistoryAdapter(Context context, List<String> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry shows as empty text, because TextView.setText accepts null.
		convertView = row(R.layout.item_search_indicator_history, convertView, parent);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.get(position));
		return convertView;
	}
}
