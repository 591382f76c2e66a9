/*
 * Dialog with a date picker and a 24-hour time picker. Confirm builds a Calendar from both pickers
 * and passes its millisecond time to the listener, and cancel only notifies. Both buttons dismiss
 * first and then call the listener, which may be null.
 */
package com.zennetix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zennetix.R;

import java.util.Calendar;

/**
 * 选择日期和时间的对话框，结果为毫秒时间
 */
public class DateTimePicker extends Dialog {

	public interface OnSelectDateTimeListener {
		void onSelectDateTime(long timeMillis);

		void onCancel();
	}

	private OnSelectDateTimeListener listener;

	public DateTimePicker(Context context) {
		super(context, R.style.dialog);
	}

	public void setOnSelectDateTimeListener(OnSelectDateTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_date_time_picker);
		// The views are found only after setContentView in onCreate, which runs when the dialog is
		// first shown.
		final DatePicker datePicker = (DatePicker) findViewById(R.id.day);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.time);
		timePicker.setIs24HourView(true);
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// DatePicker counts months from 0 as Calendar does, so the month passes straight
				// through (month 2 is March in both). The result uses the default time zone of
				// Calendar.getInstance.
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				// Seconds are set to 0 above and milliseconds here, so the result is a whole
				// minute and keeps no part of the current moment's milliseconds.
				c.set(Calendar.MILLISECOND, 0);
				dismiss();
				if (listener != null) {
					listener.onSelectDateTime(c.getTimeInMillis());
				}
			}
		});
	}
}
