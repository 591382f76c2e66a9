/*
 * Binds a list of assay sheets grouped by category to three row layouts: a year header, a sheet
 * row with its date, and a sheet row without the day text. getView picks the layout from each
 * entry's viewType, inflates it once per recycled row and caches its views in a ViewHolder, then
 * fills the views from the entry. Taps on a sheet's image or on its edit-time button go to the
 * ItemHandleListener with the row position. DateTimeSelectListener writes a chosen sampling time
 * into the entry, updates the row's views and sends the new time to AssaySheetController.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.AssaySheetController;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView.ViewTypes;
import com.zennetix.ui.view.DateTimePicker.OnSelectDateTimeListener;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UIUtils;

import java.util.HashMap;
import java.util.List;

public class SheetByCategoryAdapter extends BaseAdapter {

	private Context context;//上下文
	private LayoutInflater mInflater;//填充器
	private List<AssaySheetInCategoryView> assaySheets;//化验单列表
	/**
	 * Shared controller that DateTimeSelectListener uses to send sampling-time changes.
	 */
	private AssaySheetController assaySheetController = AssaySheetController.getInstance();
	/**
	 * Built once in the constructor and reused for every sheet image this adapter loads.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * May stay null; both click handlers check for null before calling it.
	 */
	private ItemHandleListener itemHandleListener;
	
	/**
	 * Maps a view type to the int that ListView uses to keep separate pools of recycled rows: YEAR
	 * gives 0, HAS_DAY_SUMMARY gives 1, SUMMARY gives 2, and any other value, null included, falls
	 * back to 0.
	 */
	private int getViewTypeIntValue(ViewTypes viewType){
		int result = 0;
		if (viewType == ViewTypes.YEAR){
			result = 0;
		} else if (viewType == ViewTypes.HAS_DAY_SUMMARY){
			result = 1;
		} else if (viewType == ViewTypes.SUMMARY){
			result = 2;
		}
		return result;
	}
	
	public SheetByCategoryAdapter(Context context, List<AssaySheetInCategoryView> assaySheets){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.assaySheets = assaySheets;
		// Images are cached on disk but not in memory, decoded as RGB_565, and loaded after a 100
		// ms delay with a 100 ms fade-in. The rectangle drawable shows while loading and on
		// failure, and resetViewBeforeLoading clears a recycled row's old picture first.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.shape_rectangle).showImageOnLoading(R.drawable.shape_rectangle)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.delayBeforeLoading(100).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
	}
	
	public void setItemHandleListener(ItemHandleListener listener){
		this.itemHandleListener = listener;
	}
	
	public interface ItemHandleListener{
		
		public void onClickAssaySheet(int position);
		
		public void onClickEditTime(int position);
		
	}
	
	@Override
	public int getCount() {
		return assaySheets.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Every int from getViewTypeIntValue must be below this count, or the adapter's view
		// recycling fails.
		return ViewTypes.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Because each layout has its own type, a recycled convertView always has the same layout
		// as the row being bound, so the ViewHolder in its tag holds the right views.
		return getViewTypeIntValue(assaySheets.get(position).viewType);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The size of the list passed to the constructor is the row count, so a valid position is
		// 0 to size - 1.
		final AssaySheetInCategoryView assaySheet = assaySheets.get(position);
		ViewHolder viewHolder;
		// Inflation and findViewById run only for new rows; recycled rows reuse the holder stored
		// as their tag.
		if (convertView == null){
			viewHolder = new ViewHolder();
			if (assaySheet.viewType == ViewTypes.YEAR){
				convertView = getYearView(viewHolder);
			} else if (assaySheet.viewType == ViewTypes.HAS_DAY_SUMMARY){
				convertView = getHasDaySummaryView(viewHolder);
			} else if (assaySheet.viewType == ViewTypes.SUMMARY){
				convertView = getSummaryView(viewHolder);
			}
			System.out.println("viewType类型--->" + assaySheet.viewType);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, new row or recycled, so each branch must set every view it
		// shows and reset the visibility of the ones it hides.
		if (assaySheet.viewType == ViewTypes.YEAR){
			setYearView(viewHolder, assaySheet, position);
		} else if (assaySheet.viewType == ViewTypes.SUMMARY){
			setSummaryView(position, viewHolder, assaySheet);
		} else if (assaySheet.viewType == ViewTypes.HAS_DAY_SUMMARY){
			setHasDaySummaryView(position, viewHolder, assaySheet);
		}
		return convertView;
	}
	
	//年份显示布局内的ui绑定
	private View getYearView(ViewHolder viewHolder){
		View convertView = mInflater.inflate(R.layout.item_assay_list_by_category_year, null);
		viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.tv_null = (TextView) convertView.findViewById(R.id.tv_null);
		return convertView;
	}
	
	//设置"年份"布局
	private void setYearView(ViewHolder viewHolder, AssaySheetInCategoryView assaySheet, int position){
		// When show_year is "1970", the header keeps its spacing but shows no year text.
		if ("1970".equals(assaySheet.show_year)){
			viewHolder.tv_time.setVisibility(View.GONE);
		} else {
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setText(assaySheet.show_year);
		}
		// The tv_null spacer separates a header from the rows above it, so the first row has none.
		if (position == 0){//列表中第一项
			viewHolder.tv_null.setVisibility(View.GONE);
		} else {//列表中非第一项
			viewHolder.tv_null.setVisibility(View.VISIBLE);
		}
	}
	
	//有日期说明者布局内的ui绑定
	private View getHasDaySummaryView(ViewHolder viewHolder){
		View convertView = mInflater.inflate(R.layout.item_assay_list_by_category, null);
		viewHolder.tv_nothing = (TextView) convertView.findViewById(R.id.tv_nothing);
		viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
		viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		viewHolder.iv_assaySheetIcon = (ImageView) convertView.findViewById(R.id.iv_assaySheetIcon);
		viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
		viewHolder.btn_editTime = (TextView) convertView.findViewById(R.id.btn_editTime);
		// This visibility suits the dated layout only; getSummaryView hides tv_day again after
		// this call.
		viewHolder.tv_day.setVisibility(View.VISIBLE);
		return convertView;
	}
	
	//设置"有日期说明者"布局
	private void setHasDaySummaryView(int position, ViewHolder viewHolder, AssaySheetInCategoryView assaySheet){
		int exceptionItemCount = assaySheet.assaySheet.getExceptionItemCount();
		// Only the leading digits are coloured red: for 12 exceptions the text is "12项异常指标", and
		// the red span covers characters 0 to 2.
		viewHolder.tv_summary.setText(UIUtils.addTextColor(exceptionItemCount + "项异常指标", 0, String.valueOf(assaySheet.assaySheet.getExceptionItemCount()).length(), context.getResources().getColor(R.color.red)));
		if (TextUtils.isEmpty(assaySheet.assaySheet.getHospitalName())){
			viewHolder.tv_address.setText("其他医院");
		} else {
			viewHolder.tv_address.setText(assaySheet.assaySheet.getHospitalName());
		}
		// A local file path wins over imgUrl and is wrapped in the image loader's file scheme so
		// it is read from disk.
		if (!TextUtils.isEmpty(assaySheet.imagePath)){
			MainApplication.getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(assaySheet.imagePath), viewHolder.iv_assaySheetIcon, imageOptions);
		} else {
			MainApplication.getImageLoader().displayImage(assaySheet.imgUrl, viewHolder.iv_assaySheetIcon, imageOptions);
		}
		// The listener is set again on every bind because a recycled view now stands for a
		// different position.
		viewHolder.iv_assaySheetIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemHandleListener != null){
					itemHandleListener.onClickAssaySheet(position);
				}
			}
		});
		// A sampling_time above zero counts as set. Zero or a negative value shows only the edit
		// button so the user can enter a time.
		if (assaySheet.sampling_time > 0){//时间有
			viewHolder.btn_editTime.setVisibility(View.GONE);
			viewHolder.tv_day.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			// Empty display strings leave the current text, so a recycled row may still show the
			// previous row's time.
			if (!TextUtils.isEmpty(assaySheet.show_time)){
				viewHolder.tv_time.setText(assaySheet.show_time);
			}
			if (!TextUtils.isEmpty(assaySheet.show_monthAndDay)){
				viewHolder.tv_day.setText(assaySheet.show_monthAndDay);
			}
		} else {//时间无
			viewHolder.btn_editTime.setVisibility(View.VISIBLE);
			viewHolder.tv_day.setVisibility(View.GONE);
			viewHolder.tv_time.setVisibility(View.GONE);
			viewHolder.btn_editTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (itemHandleListener != null){
						itemHandleListener.onClickEditTime(position);
					}
				}
			});
		}
	}
	
	//只显示简介布局内的ui绑定
	private View getSummaryView(ViewHolder viewHolder){
		View convertView = getHasDaySummaryView(viewHolder);
		viewHolder.tv_day.setVisibility(View.GONE);
		viewHolder.tv_nothing.setVisibility(View.GONE);
		return convertView;
	}
	
	//设置"只显示简介"布局
	private void setSummaryView(int position, ViewHolder viewHolder, AssaySheetInCategoryView assaySheet){
		// Binding is the same as for the dated layout, except that the day text stays hidden.
		setHasDaySummaryView(position, viewHolder, assaySheet);
		// This has to come after the call above, because that call makes tv_day visible whenever
		// sampling_time is above zero.
		viewHolder.tv_day.setVisibility(View.GONE);
	}
	
	//选择采样时间后刷新显示并提交修改
	class DateTimeSelectListener implements OnSelectDateTimeListener{

		private final AssaySheetInCategoryView assaySheet;
		private final int position;
		private final ViewHolder viewHolder;

		DateTimeSelectListener(AssaySheetInCategoryView assaySheet, int position, ViewHolder viewHolder){
			this.assaySheet = assaySheet;
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onSelectDateTime(long timeMil) {
			// The time is written to the captured entry and again through setsampling_time on the
			// entry at the captured position.
			assaySheet.sampling_time = timeMil;
			System.out.println("选择了时间---->" + TimeUtils.longTimeToString(timeMil, "yyyy/MM/dd  HH:mm:ss"));
			assaySheets.get(position).setsampling_time(timeMil);
			viewHolder.btn_editTime.setVisibility(View.GONE);
			viewHolder.tv_day.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			// The row shows whatever show_time and show_monthAndDay hold after the setter call.
			// This method does not format the new time itself.
			if (!TextUtils.isEmpty(assaySheet.show_time)){
				viewHolder.tv_time.setText(assaySheet.show_time);
			}
			if (!TextUtils.isEmpty(assaySheet.show_monthAndDay)){
				viewHolder.tv_day.setText(assaySheet.show_monthAndDay);
			}
			HashMap<String, String> updateField = new HashMap<String, String>();
			updateField.put("sid", String.valueOf(assaySheet.assaySheet.getAssaySheetId()));
			// The map sends the time in whole seconds: 1500000123456 ms becomes "1500000123", and
			// integer division drops the milliseconds.
			updateField.put("sampling_time", (timeMil / 1000 + ""));
			assaySheetController.updateAssaySheet(updateField);
		}

		@Override
		public void onCancel() {
		}
		
	}
	
	/**
	 * Which fields are filled depends on the layout: the year layout sets only tv_time and
	 * tv_null, and the sheet layouts set all the others.
	 */
	static class ViewHolder {
		
		TextView btn_editTime;//编辑日期
		ImageView iv_assaySheetIcon;//图标
		TextView tv_time;//时间
		TextView tv_day;//天
		TextView tv_summary;//简介
		TextView tv_address;//地址
		TextView tv_null;//空白
		TextView tv_nothing;//没有记录
		
	}

}
