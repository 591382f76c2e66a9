package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.utils.UIUtils;

import java.util.List;

/**
 * 健康评测列表：大图和标题
 */
public class HealthEvaluationImgsAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<FindArticleListInfo> data;

	public HealthEvaluationImgsAdapter(Context context, List<FindArticleListInfo> data) {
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
			convertView = inflater.inflate(R.layout.item_evaluation_imgs, parent, false);
		}
		FindArticleListInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(info.title);
		MainApplication.getImageLoader().displayImage(info.head_img,
				(ImageView) convertView.findViewById(R.id.iv_images), UIUtils.getDisplayImageOptions());
		return convertView;
	}
}
