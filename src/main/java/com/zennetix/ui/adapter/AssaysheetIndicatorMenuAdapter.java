/*
 * Lists menu items, with category rows (viewType Top) in bold and indicator rows in normal weight,
 * and reuses rows through DataAdapter.row.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.assaysheet.ExceptionMenuItem;

import java.util.List;

/**
 * 异常指标详情的目录：分类名(Top)加粗，其下是指标
 */
public class AssaysheetIndicatorMenuAdapter extends DataAdapter<ExceptionMenuItem> {

	public AssaysheetIndicatorMenuAdapter(Context context, List<ExceptionMenuItem> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.item_assay_sheet_exception_left_menu_center, convertView, parent);
		ExceptionMenuItem item = data.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		name.setText(item.itemName);
		// The typeface is set on both branches because a recycled row may still be bold from a
		// category it showed earlier.
		name.setTypeface(null, item.viewType == ExceptionMenuItem.ViewType.Top ? Typeface.BOLD : Typeface.NORMAL);
		return convertView;
	}
}
