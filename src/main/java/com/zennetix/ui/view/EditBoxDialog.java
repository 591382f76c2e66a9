/*
 * Dialog with a title, an optional text field and cancel and confirm buttons. Confirm passes the
 * field's text to the listener and cancel only notifies. The title and the field's visibility are
 * written into the views in onCreate, which runs on the first show.
 */
package com.zennetix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetix.R;

/**
 * 带标题的确认对话框，可带一个输入框；点确定后把输入的内容交给监听者
 */
public class EditBoxDialog extends Dialog {

	public interface OnInputListener {
		void onInputFinish(String content);

		void onInputCancel();
	}

	/**
	 * Fixed at construction; the one-argument constructor shows the box.
	 */
	private final boolean showEditBox;
	private String title;
	private OnInputListener inputListener;

	public EditBoxDialog(Context context) {
		this(context, true);
	}

	public EditBoxDialog(Context context, boolean showEditBox) {
		super(context, R.style.dialog);
		this.showEditBox = showEditBox;
	}

	/**
	 * Because it takes a String, a String argument picks this overload over Dialog's
	 * setTitle(CharSequence). The value is read only in onCreate, so call it before the first
	 * show.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setInputListener(OnInputListener inputListener) {
		this.inputListener = inputListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_editbox);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		final EditText editText = (EditText) findViewById(R.id.et_content);
		// GONE also removes the space the field takes. With the box hidden, confirm still passes
		// whatever text the field holds.
		editText.setVisibility(showEditBox ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (inputListener != null) {
					inputListener.onInputCancel();
				}
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (inputListener != null) {
					inputListener.onInputFinish(editText.getText().toString());
				}
			}
		});
	}
}
