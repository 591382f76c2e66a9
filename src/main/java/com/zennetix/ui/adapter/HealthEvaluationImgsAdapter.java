/*
 * Fills each evaluation row with the article title and loads its head_img URL into the image view
 * through the shared image loader and display options.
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
 * 健康评测列表：大图和标题
 */
public class HealthEvaluationImgsAdapter extends DataAdapter<FindArticleListInfo> {

	public HealthEvaluationImgsAdapter(Context context, List<FindArticleListInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.item_evaluation_imgs, convertView, parent);
		FindArticleListInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(info.title);
		// Loading on every getView replaces whatever a recycled row was showing, and the shared
		// options cache images in memory and on disk, so repeated loads are cheap.
		MainApplication.getImageLoader().displayImage(info.head_img,
				(ImageView) convertView.findViewById(R.id.iv_images), UIUtils.getDisplayImageOptions());
		return convertView;
	}
}
