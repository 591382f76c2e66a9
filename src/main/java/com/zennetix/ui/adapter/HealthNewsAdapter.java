/*
 * Binds news articles to rows showing an image, title, description and read count. Unlike
 * DataAdapter.row, it caches the four child views in a ViewHolder stored as the row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.utils.UIUtils;

import java.util.List;

/**
 * 健康资讯列表：图片、标题、摘要和阅读数
 */
public class HealthNewsAdapter extends DataAdapter<FindArticleListInfo> {

	public HealthNewsAdapter(Context context, List<FindArticleListInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_health_news, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			// The else branch reads this tag back, so a recycled row without it would fail the
			// cast.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FindArticleListInfo info = data.get(position);
		holder.tv_title.setText(info.title);
		holder.tv_description.setText(info.description);
		// e.g. a view count of 120 shows as 120人阅读.
		holder.tv_view.setText(info.view + "人阅读");
		MainApplication.getImageLoader().displayImage(info.head_img, holder.iv_head, UIUtils.getDisplayImageOptions());
		return convertView;
	}

	/**
	 * Plain holder for one row's child views, created once for each inflated row.
	 */
	static class ViewHolder {
		ImageView iv_head;
		TextView tv_title;
		TextView tv_description;
		TextView tv_view;
	}
}
