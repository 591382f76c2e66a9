/*
 * Shows each search result's name and en_name in one row, reusing recycled rows through
 * DataAdapter.row.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.assaysheet.SearchResultItem;

import java.util.List;

/**
 * 指标搜索结果：中文名和英文缩写
 */
public class SearchResultAdapter extends DataAdapter<SearchResultItem> {

	public SearchResultAdapter(Context context, List<SearchResultItem> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.item_search_indicator_result, convertView, parent);
		// Both text views are set on every call, so a recycled row never keeps the text of an
		// earlier result.
		SearchResultItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.tv_en_name)).setText(item.en_name);
		return convertView;
	}
}
