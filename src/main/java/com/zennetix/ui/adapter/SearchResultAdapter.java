package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.assaysheet.SearchResultItem;

import java.util.List;

/**
 * 指标搜索结果：中文名和英文缩写
 */
public class SearchResultAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<SearchResultItem> data;

	public SearchResultAdapter(Context context, List<SearchResultItem> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_indicator_result, parent, false);
		}
		SearchResultItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.tv_en_name)).setText(item.en_name);
		return convertView;
	}
}
