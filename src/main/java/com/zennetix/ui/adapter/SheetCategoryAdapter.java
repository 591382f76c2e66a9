package com.zennetix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.model.assaysheet.AssaySheetCategoryInfo;
import com.zennetix.utils.UIUtils;

import java.util.List;

/**
 * 化验单分类宫格：分类图标、名称和化验单数量
 */
public class SheetCategoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<AssaySheetCategoryInfo> data;

	public SheetCategoryAdapter(Context context, List<AssaySheetCategoryInfo> data) {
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
			convertView = inflater.inflate(R.layout.item_assay_sheet_category, parent, false);
		}
		AssaySheetCategoryInfo info = data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		String iconUrl = ConfigureManager.getInstance().getIconsArray().get(info.categoryId);
		if (TextUtils.isEmpty(iconUrl)) {
			icon.setImageResource(R.drawable.assay_sheet_category_other);
		} else {
			MainApplication.getImageLoader().displayImage(iconUrl, icon, UIUtils.getDisplayImageOptions());
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(
				TextUtils.isEmpty(info.categoryName) ? "未分类" : info.categoryName);
		((TextView) convertView.findViewById(R.id.tv_count)).setText(info.assaySheetCount + "张");
		return convertView;
	}
}
