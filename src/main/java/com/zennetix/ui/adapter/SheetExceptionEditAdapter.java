/*
 * Lists pending abnormal indicators, each row with a status label and edit and delete buttons.
 * Clicks are passed, with the row's item and position, to the one listener set through
 * setOnExceptionEditListener, and the adapter itself never changes the list.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.assaysheet.SheetExceptionOnEdit;

import java.util.List;

/**
 * 待确认的异常指标，每行可修改或删除
 */
public class SheetExceptionEditAdapter extends DataAdapter<SheetExceptionOnEdit> {

	/** 状态1~5：偏高、偏低、阴性、阳性、异常 */
	private static final String[] STATUS = {"", "偏高", "偏低", "阴性", "阳性", "异常"};

	/**
	 * Callbacks for the two row buttons; position is the adapter position at the time the row was
	 * bound.
	 */
	public interface OnExceptionEditListener {
		void onEditException(SheetExceptionOnEdit item, int position);

		void onDeleteException(SheetExceptionOnEdit item, int position);
	}

	/**
	 * May stay null, in which case clicks are ignored. It is read at click time, so it can be set
	 * after the list is shown.
	 */
	private OnExceptionEditListener listener;

	public SheetExceptionEditAdapter(Context context, List<SheetExceptionOnEdit> data) {
		super(context, data);
	}

	public void setOnExceptionEditListener(OnExceptionEditListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = row(R.layout.item_sheet_exception_edit, convertView, parent);
		// The status label uses only 1 to 5 as table indexes. Zero, negatives and values of 6 or
		// more show empty, so status 2 shows 偏低 and status 7 shows nothing.
		final SheetExceptionOnEdit item = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.tv_status)).setText(
				item.status > 0 && item.status < STATUS.length ? STATUS[item.status] : "");
		// New listeners are attached on every bind so that a recycled row reports its current item
		// and position, not those of an earlier row.
		convertView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEditException(item, position);
				}
			}
		});
		convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDeleteException(item, position);
				}
			}
		});
		return convertView;
	}
}
