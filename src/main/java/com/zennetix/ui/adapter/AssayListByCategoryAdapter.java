/*
 * Backs a list of assay sheets grouped by category, where each row is either a year header or a
 * sheet entry with or without a month-and-day label. getView picks the row layout from the item's
 * ViewTypes value, caches its child views in a ViewHolder stored as the row's tag, and then fills
 * the cached views. Because getItemViewType reports the same type, a recycled row arrives with a
 * matching holder. Sheet rows load a thumbnail through the application's image loader and pass
 * thumbnail taps to an optional ItemHandleListener. Rows without a sampling time show a button
 * that opens a DateTimePicker, and the chosen time is written to the sheet and saved through
 * AssaySheetManager.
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
import com.zennetix.controller.AssaySheetManager;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView.ViewTypes;
import com.zennetix.ui.view.DateTimePicker;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UIUtils;

import java.util.List;

public class AssayListByCategoryAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the picker callback writes the chosen sampling time
	 * straight into the caller's list elements.
	 */
	private List<AssaySheetInCategoryView> assaySheets;
	private DisplayImageOptions imageOptions ;
	/**
	 * Used only to save a sheet after a sampling time has been picked.
	 */
	private AssaySheetManager assaySheetManager = AssaySheetManager.getInstance();
    /**
     * Stays null until setItemHandleListener is called, and thumbnail taps are ignored while it is
     * null.
     */
    private ItemHandleListener itemHandleListener;
    
    
    public interface ItemHandleListener{
        /**
         * 单击了时间按钮
         * @param position 
         */
        void onClickEditTime(int position);
        /**
         * 单击化验单图片
         */
        void onClickAssaySheet(int position);
    }
	
	public AssayListByCategoryAdapter(Context context, List<AssaySheetInCategoryView> assaySheets){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.assaySheets = assaySheets;
		
		 // No memory cache but a disk cache, plus RGB_565 (2 bytes per pixel instead of 4 for
		 // ARGB_8888), keeps thumbnail memory low. resetViewBeforeLoading shows the placeholder at
		 // once, so a recycled row does not keep the previous sheet's image while the new one
		 // loads.
		 imageOptions = new DisplayImageOptions.Builder()
         .showImageOnFail(R.drawable.shape_rectangle)
         .showImageOnLoading(R.drawable.shape_rectangle)
         .cacheInMemory(false)
         .cacheOnDisc(true)
         .considerExifParams(true)
         .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .considerExifParams(true)
         .delayBeforeLoading(100)
         .resetViewBeforeLoading(true)
         .displayer(new FadeInBitmapDisplayer(100))
         .build();
	}
	
	public void setItemHandleListener(ItemHandleListener listener){
	    this.itemHandleListener = listener;
	}
	
	@Override
	public int getCount() {
		return assaySheets.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires every value getItemViewType returns to lie below this count, and
		// getViewTypeIntValue only yields 0, 1 or 2.
		return ViewTypes.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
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
		final AssaySheetInCategoryView assaySheetInDB = assaySheets.get(position);

		ViewHolder viewHolder;
		// A fresh row is inflated only when there is nothing to recycle, and the inflating method
		// fills the holder fields for that layout.
		if(convertView == null){
			viewHolder = new ViewHolder();
			if(assaySheetInDB.viewType  == ViewTypes.YEAR){
				convertView = getYearView(viewHolder);
			}else if(assaySheetInDB.viewType  == ViewTypes.HAS_DAY_SUMMARY){
				convertView = getHasDaySummaryView(viewHolder);
			}else if(assaySheetInDB.viewType == ViewTypes.SUMMARY){
				convertView = getSummaryView(viewHolder);
			}
			
			System.out.println("viewType类型--->" + assaySheetInDB.viewType);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 初始化数据
		if(assaySheetInDB.viewType  == ViewTypes.YEAR){
			setYearView(viewHolder, assaySheetInDB, position);
		}else if(assaySheetInDB.viewType  == ViewTypes.SUMMARY){
			setSummaryView(position, viewHolder, assaySheetInDB);
		}else if(assaySheetInDB.viewType  == ViewTypes.HAS_DAY_SUMMARY){
			setHasDaySummaryView(position, viewHolder, assaySheetInDB);
		}
		return convertView;
	}

	private View getYearView(ViewHolder viewHolder) {
		View convertView;
		convertView = mInflater.inflate(R.layout.item_assay_list_by_category_year, null);
		viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.tv_null = (TextView) convertView.findViewById(R.id.tv_null);
		return convertView;
	}

	private void setYearView(ViewHolder viewHolder,AssaySheetInCategoryView assaySheet,int position) {
		// A header whose year string is "1970" hides its year label but still takes up a row.
		if("1970".equals(assaySheet.show_year)){
			viewHolder.tv_time.setVisibility(View.GONE);
		}else{
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			viewHolder.tv_time.setText(assaySheet.show_year);
		}
		// The spacer above a year header is hidden only for the first row. A header at position 5,
		// for example, shows it.
		if(position == 0){
			viewHolder.tv_null.setVisibility(View.GONE);
		}else{
			viewHolder.tv_null.setVisibility(View.VISIBLE);
		}
	}


    private View getHasDaySummaryView(ViewHolder viewHolder) {
		View convertView = mInflater.inflate(R.layout.item_assay_list_by_category, null);
		viewHolder.tv_nothing = (TextView) convertView.findViewById(R.id.tv_nothing);
		viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
		viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		viewHolder.iv_assaySheetIcon = (ImageView) convertView.findViewById(R.id.iv_assaySheetIcon);
		viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
        viewHolder.btn_editTime = (TextView) convertView.findViewById(R.id.btn_editTime);
		viewHolder.tv_day.setVisibility(View.VISIBLE);
		return convertView;
	}

	private void setHasDaySummaryView(final int position,final ViewHolder viewHolder,final AssaySheetInCategoryView assaySheet) {
		int exceptionItemCount = assaySheet.exceptionItemCount;
		// Only the leading digits are coloured red, from index 0 to the length of the count's
		// text. For a count of 12, the text is "12项异常指标" and indices 0 to 2 are red.
		viewHolder.tv_summary.setText(UIUtils.addTextColor(exceptionItemCount + "项异常指标"
				,0,String.valueOf(assaySheet.exceptionItemCount).length()
				,context.getResources().getColor(R.color.red)));
		
		if(TextUtils.isEmpty(assaySheet.hospital)){
			viewHolder.tv_address.setText("其他医院");
		}else{
			viewHolder.tv_address.setText(assaySheet.hospital);
		}
		
		
		// A local image path takes priority and is wrapped in the loader's file scheme. The remote
		// imgUrl is used only when the path is empty.
		if(!TextUtils.isEmpty(assaySheet.imagePath)){
			MainApplication.getImageLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(assaySheet.imagePath),
					viewHolder.iv_assaySheetIcon, imageOptions);
		}else{
			MainApplication.getImageLoader().displayImage(assaySheet.imgUrl, viewHolder.iv_assaySheetIcon, imageOptions);
		}
		
		// The listener is replaced on every bind, so a tap reports the position the row currently
		// shows rather than the one it was first created for.
		viewHolder.iv_assaySheetIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(itemHandleListener != null){
                    itemHandleListener.onClickAssaySheet(position);
                }
            }
        });
		
		// Any positive sampling time counts as set. Zero or a negative value shows the edit button
		// instead of the time labels.
		if(assaySheet.sampling_time > 0){
			viewHolder.btn_editTime.setVisibility(View.GONE);
			// SUMMARY rows share this layout but never show the day label, so its visibility
			// follows the row type.
			viewHolder.tv_day.setVisibility(assaySheet.viewType == ViewTypes.SUMMARY ? View.GONE : View.VISIBLE);
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(assaySheet.show_time)){
				viewHolder.tv_time.setText(assaySheet.show_time);
			}
			if(!TextUtils.isEmpty(assaySheet.show_monthAndDay)){
				viewHolder.tv_day.setText(assaySheet.show_monthAndDay);
			}
		}else{
			// 设置时间
			viewHolder.btn_editTime.setVisibility(View.VISIBLE);
			viewHolder.tv_day.setVisibility(View.GONE);
			viewHolder.tv_time.setVisibility(View.GONE);
			viewHolder.btn_editTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DateTimePicker dateTimePicker = new DateTimePicker(context);
					dateTimePicker.setOnSelectDateTimeListener(new DateTimePicker.OnSelectDateTimeListener() {
						@Override
						public void onSelectDateTime(long timeMillis) {
							// The time is written both to the captured sheet and through the list
							// element's setter before the labels are refreshed and the sheet is
							// saved.
							assaySheet.sampling_time = timeMillis;
							System.out.println("选择了时间---->" + TimeUtils.longTimeToString(timeMillis,"yyyy/MM/dd  HH:mm:ss"));
							assaySheets.get(position).setsampling_time(timeMillis);
							
							viewHolder.btn_editTime.setVisibility(View.GONE);
							viewHolder.tv_day.setVisibility(assaySheet.viewType == ViewTypes.SUMMARY ? View.GONE : View.VISIBLE);
							viewHolder.tv_time.setVisibility(View.VISIBLE);
							
							if(!TextUtils.isEmpty(assaySheet.show_time)){
								viewHolder.tv_time.setText(assaySheet.show_time);
							}
							if(!TextUtils.isEmpty(assaySheet.show_monthAndDay)){
								viewHolder.tv_day.setText(assaySheet.show_monthAndDay);
							}
							// Saving happens after the views are updated, with the same sheet
							// object the labels were read from.
							assaySheetManager.updateAssaySheet(assaySheet,1);
						}
						
						@Override
						public void onCancel() {
							
						}
					});
					dateTimePicker.show();
				}
			});
			
		}
	}

	private View getSummaryView(ViewHolder viewHolder) {
		// Summary rows reuse the day-summary layout and holder fields, and only hide the day and
		// placeholder labels.
		View convertView = getHasDaySummaryView(viewHolder);
		viewHolder.tv_day.setVisibility(View.GONE);
		viewHolder.tv_nothing.setVisibility(View.GONE);
		return convertView;
	}
	
	private void setSummaryView(int position, ViewHolder viewHolder,AssaySheetInCategoryView assaySheetInDB) {
		// Delegates to the day-summary binding, which hides the day label for SUMMARY rows via its
		// view-type check.
		setHasDaySummaryView(position, viewHolder, assaySheetInDB);
	}
	
	/**
	 * Only the fields for the inflated layout are set; year headers leave the sheet fields null.
	 */
	static class ViewHolder	{
		// 年份
		TextView tv_time;
		TextView tv_null;
		
		// 某一天的数据
		TextView tv_day;
		TextView tv_nothing;
		TextView tv_summary;
		TextView tv_address;
		ImageView iv_assaySheetIcon;
        TextView btn_editTime;
	}
	
	/**
	 * Maps YEAR, HAS_DAY_SUMMARY and SUMMARY to 0, 1 and 2. Any other value falls back to 0.
	 */
	private int getViewTypeIntValue(ViewTypes viewType){
		int type = 0;
		if(viewType == ViewTypes.YEAR){
			type = 0;
		}else if(viewType == ViewTypes.HAS_DAY_SUMMARY){
			type = 1;
		}else if(viewType == ViewTypes.SUMMARY){
			type = 2;
		}
		return type;
	}
}
