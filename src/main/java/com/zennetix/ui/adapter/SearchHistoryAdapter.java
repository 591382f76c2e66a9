package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennetix.R;

import java.util.List;

/**
 * 搜索历史列表
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<String> data;

	public SearchHistoryAdapter(Context context, List<String> data) {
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
			convertView = inflater.inflate(R.layout.item_search_indicator_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(data.get(position));
		return convertView;
	}
}
