/*
 * Shows a chat-style feedback list in which each FeedbackChat's viewType selects one of three row
 * forms: time stamps, answers and questions. getItemViewType maps Time to 0, Answer to 1 and
 * everything else to 2. Because of this mapping, the convertView passed to getView was built for
 * the same kind of row. The user photo given to setUserPhoto is drawn only on question rows.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.FeedbackChat;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FeedbackChat> data;
	private Bitmap bmp_userPhoto;

	public FeedbackAdapter(Context context, List<FeedbackChat> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Replaces the list without notifying; the caller must call notifyDataSetChanged for the
	 * change to show.
	 */
	public void setData(List<FeedbackChat> data) {
		this.data = data;
	}

	public void setUserPhoto(Bitmap bmp_userPhoto) {
		// Refreshes the list so that the question rows already on screen redraw with the new
		// photo.
		this.bmp_userPhoto = bmp_userPhoto;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and id 0 for every row, so callers cannot look rows up through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// The list requires getItemViewType to return values below this count.
		return FeedbackChat.ViewType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		FeedbackChat item = data.get(position);
		int type;
		FeedbackChat.ViewType viewType = item.viewType;
		if (viewType == FeedbackChat.ViewType.Time) {
			type = 0;
		} else if (viewType == FeedbackChat.ViewType.Answer) {
			type = 1;
		} else {
			// Any viewType other than Time or Answer, Question included, falls into type 2.
			type = 2;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackChat feedbackChat = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Answer and Question types get a layout here; Time rows get a plain text view.
			if (feedbackChat.viewType == FeedbackChat.ViewType.Answer) {
				convertView = mInflater.inflate(R.layout.item_feedback_answer, null);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			} else if (feedbackChat.viewType == FeedbackChat.ViewType.Question) {
				convertView = mInflater.inflate(R.layout.item_feedback_question, null);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			} else {
				// Time rows are a bare TextView built in code, so tv_content and iv_head stay
				// null; the Time branch below uses only tv_time.
				viewHolder.tv_time = new TextView(parent.getContext());
				convertView = viewHolder.tv_time;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (feedbackChat.viewType == FeedbackChat.ViewType.Answer) {
			viewHolder.tv_content.setText(feedbackChat.getContent());
			viewHolder.tv_time.setText(feedbackChat.showTime);
		} else if (feedbackChat.viewType == FeedbackChat.ViewType.Question) {
			viewHolder.tv_content.setText(feedbackChat.getContent());
			viewHolder.tv_time.setText(feedbackChat.showTime);
			// When no photo is set, iv_head keeps whatever it last showed, either the layout's
			// image or a bitmap from an earlier bind.
			if (bmp_userPhoto != null) {
				viewHolder.iv_head.setImageBitmap(bmp_userPhoto);
			}
		} else {
			viewHolder.tv_time.setText(feedbackChat.showTime);
		}

		return convertView;
	}

	static class ViewHolder {

		TextView tv_content;
		ImageView iv_head;
		TextView tv_time;
	}
}
