/*
 * Fills each category cell with an icon, a name and a sheet count. The icon URL is looked up by
 * category id in the configuration held by ConfigureManager, and a bundled drawable is used when
 * there is none.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
public class SheetCategoryAdapter extends DataAdapter<AssaySheetCategoryInfo> {

	public SheetCategoryAdapter(Context context, List<AssaySheetCategoryInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.item_assay_sheet_category, convertView, parent);
		AssaySheetCategoryInfo info = data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		// A missing or empty URL for this id leads to the bundled other-category drawable below.
		String iconUrl = ConfigureManager.getInstance().getIconsArray().get(info.categoryId);
		if (TextUtils.isEmpty(iconUrl)) {
			// Setting the resource on this branch also replaces any picture a recycled cell is
			// still showing.
			icon.setImageResource(R.drawable.assay_sheet_category_other);
		} else {
			MainApplication.getImageLoader().displayImage(iconUrl, icon, UIUtils.getDisplayImageOptions());
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(
				TextUtils.isEmpty(info.categoryName) ? "未分类" : info.categoryName);
		((TextView) convertView.findViewById(R.id.tv_count)).setText(info.assaySheetCount + "张");
		// Above, a null or empty name falls back to 未分类, and the count gets the 张 suffix, e.g. 3
		// becomes 3张.
		return convertView;
	}
}
