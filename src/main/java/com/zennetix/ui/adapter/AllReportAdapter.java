/*
 * Fills a ListView with report rows from a list of AssaySheetInListView. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag. It then picks the icon, title, time and summary
 * from getAnalyzingState: 4 is a fixed-text row, 3 is in progress, 2 is failed and 1 is done.
 * Category icons and failure messages are looked up in ConfigureManager, and icon URLs are loaded
 * by the application's image loader with the options built in the constructor.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.model.assaysheet.AssaySheetInListView;
import com.zennetix.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AllReportAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount and getView read it directly.
	 */
	private List<AssaySheetInListView> data;
	private LayoutInflater mInflater;
	private DisplayImageOptions imageOptions;

	static class ViewHolder {
		ImageView iv_reportState;
		TextView tv_title;
		TextView tv_reportTime;
		TextView tv_summary;
	}

	public AllReportAdapter(Context context, List<AssaySheetInListView> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		// Images skip the memory cache but are cached on disk and decoded as RGB_565, at two bytes
		// per pixel. The view is cleared before loading, so a recycled row does not keep showing
		// the previous row's icon while the new one loads.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.delayBeforeLoading(100).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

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
		// 每一项的行号
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_all_report, null);
			holder = new ViewHolder();
			holder.iv_reportState = (ImageView) convertView
					.findViewById(R.id.iv_reportState);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_reportTime = (TextView) convertView
					.findViewById(R.id.tv_reportTime);
			holder.tv_summary = (TextView) convertView
					.findViewById(R.id.tv_summary);
			// The holder is stored so that later reuses of this row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AssaySheetInListView assaysheet = data.get(position);
		if (assaysheet.getAnalyzingState() == 4) {
			holder.iv_reportState
					.setImageResource(R.drawable.assay_sheet_category_yj);
			holder.tv_title.setText("孕检B超");
			holder.tv_summary.setText("解读内容仅供参考");
			holder.tv_reportTime.setText(TimeUtils
					.formatStringTime(assaysheet.uploadTime));
		} else if (assaysheet.getAnalyzingState() == 3) {
			// 解读中
			holder.iv_reportState
					.setImageResource(R.drawable.assay_sheet_category_fail);
			holder.tv_title.setText("解读中");
			String timeStr = TimeUtils.formatStringTime(assaysheet.uploadTime);
			holder.tv_reportTime.setText(timeStr);
			// The hour of the upload, in the device's default time zone, picks the summary: 20:59
			// gives hour 20 and the in-progress text, while 21:00 gives 21 and the opening-hours
			// text.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(assaysheet.uploadTime));
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (hour >= 9 && hour < 21) {
				holder.tv_summary.setText("正在为你解读，请稍后");
			} else {
				holder.tv_summary.setText("9:00~21:00解读，请谅解!");
			}
		} else if (assaysheet.getAnalyzingState() == 2) {
			// 解读失败
			holder.iv_reportState
					.setImageResource(R.drawable.assay_sheet_category_fail);
			holder.tv_title.setText("解读失败");
			holder.tv_reportTime.setText(TimeUtils
					.formatStringTime(assaysheet.uploadTime));
			// The failure reason is the configured message for this report's status value.
			holder.tv_summary.setText(ConfigureManager.getInstance()
					.getMsgsArray().get(assaysheet.getStatus()));

		} else if (assaysheet.getAnalyzingState() == 1) {
			// 解读成功
			if (TextUtils.isEmpty(assaysheet.categoryName)) {
				// 没有化验单类型
				holder.iv_reportState
						.setImageResource(R.drawable.assay_sheet_category_other);
				// Without a category name the title is cleared, since a recycled row may still
				// hold an old title.
				holder.tv_title.setText("");
			} else {
				// 有化验单类型
				holder.tv_title.setText(assaysheet.categoryName);
				String iconURL = ConfigureManager.getInstance().getIconsArray()
						.get(assaysheet.categoryId);
				// An empty or null URL falls back to the built-in icon; otherwise the same
				// categoryId lookup is repeated for displayImage.
				if (TextUtils.isEmpty(iconURL)) {
					// 没有图标
					holder.iv_reportState
							.setImageResource(R.drawable.assay_sheet_category_other);
				} else {
					// 有图标
					MainApplication.getImageLoader().displayImage(
							ConfigureManager.getInstance().getIconsArray()
									.get(assaysheet.categoryId),
							holder.iv_reportState, imageOptions);
				}
			}
			holder.tv_reportTime.setText(TimeUtils
					.formatStringTime(assaysheet.uploadTime));
			// A count of 3 renders "3" in color followed by the text, while zero gets plain text.
			if (assaysheet.exceptionItemCount == 0) {
				holder.tv_summary.setText("无异常指标");
			} else {
				holder.tv_summary.setText(Html.fromHtml("<font color='#f05857'>"
						+ assaysheet.exceptionItemCount
						+ "</font>项异常指标"));
			}
		}
		return convertView;
	}
}
