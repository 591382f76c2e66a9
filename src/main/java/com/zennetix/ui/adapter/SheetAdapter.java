/*
 * Shows assay sheets as one sectioned list. notifyDataSetChanged rebuilds the flat dataInView from
 * data. It splits sheets into an unfinished and a finished group by getUnscramble, sorts each
 * group newest upload first, and puts a header row before each group and a placeholder row in
 * place of an empty one. Every adapter method reads dataInView, so notifyDataSetChanged must run
 * after construction or any change to data before rows appear; until then the count is 0. getView
 * picks one of three layouts by view type: 0 for a header, 1 for a placeholder and 2 for a sheet.
 * Sheet rows forward clicks and long clicks to the registered OnItemClickListener.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.ConfigureManager;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.AssaySheetInListView;
import com.zennetix.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 化验单列表页用的Adapter
 */
public class SheetAdapter extends BaseAdapter {

	/**
	 * Source sheets, read only when notifyDataSetChanged rebuilds dataInView.
	 */
	private List<AssaySheet> data;
	private OnItemClickListener onItemClickListener;
	
	/**
	 * Flat rows actually displayed, mixing headers (type 0), placeholders (type 1) and sheets
	 * (type 2).
	 */
	private List<AssaySheetInListView> dataInView = new LinkedList<AssaySheetInListView>();

	private LayoutInflater mInflater;
	private DisplayImageOptions imageOptions;

	public SheetAdapter(Context context, List<AssaySheet> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		
		// Loading and failure both show the same fallback drawable while the category icon is
		// fetched or if it fails, and results are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.assay_sheet_category_fail)
                .showImageOnLoading(R.drawable.assay_sheet_category_fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build(); 
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public void notifyDataSetChanged() {
		LogPrinter.debug( "SheetAdapter.notifyDataSetChanged()执行了");

		if(dataInView.size()>0){
			dataInView.clear();
		}
		
		//在转存数据到dataInView之前，按解读状态分开予以标注和比较
		List<AssaySheetInListView> analysisingSheet = new ArrayList<AssaySheetInListView>();
		List<AssaySheetInListView> finishSheet = new ArrayList<AssaySheetInListView>();
		
		for(AssaySheet sheet:data){
			AssaySheetInListView itemData = new AssaySheetInListView();
			itemData.setViewType(2);
			itemData.assaySheet = sheet;
			int status = sheet.getUnscramble();
			// Status 0 or 2 goes to the unfinished group; every other value, including 1 and 3,
			// goes to the finished group.
			if(status == 0 || status == 2){
				analysisingSheet.add(itemData);
			}else{
				finishSheet.add(itemData);
			}
		}
		
		Comparator<AssaySheetInListView> comparator = new Comparator<AssaySheetInListView>(){
			@Override
			public int compare(AssaySheetInListView s1, AssaySheetInListView s2) {
				// Sorts newest first: with s1 uploaded at 100 and s2 at 200, differ is 100 and the
				// result is 1, so s2 is placed first. Reducing the long difference to its sign
				// avoids truncating it to an int, which could flip the sign for large gaps.
				long differ = s2.assaySheet.getUploadTime() - s1.assaySheet.getUploadTime();
				return differ>0 ? 1 : (differ<0 ? -1 : 0) ;
			}
		};
		//按上传时间由近到远排列
		Collections.sort(analysisingSheet, comparator);
		Collections.sort(finishSheet, comparator);

		//分类添加至列表满足三重需求：①按解读状态排序；②在各个状态下按时间排序；③在列表中添加分类标题
		AssaySheetInListView category_analysising = new AssaySheetInListView();
		category_analysising.setViewType(0);
		category_analysising.text = "未完成化验单";
		dataInView.add(category_analysising);
		if(analysisingSheet.size() == 0){
			AssaySheetInListView nodata_a = new AssaySheetInListView();
			nodata_a.setViewType(1);
			nodata_a.text = "无未完成化验单";		//暂无数据提示
			dataInView.add(nodata_a);
		}else{
			dataInView.addAll(analysisingSheet);
		}
		AssaySheetInListView category_finish = new AssaySheetInListView();
		category_finish.setViewType(0);
		category_finish.text = "已完成化验单";
		dataInView.add(category_finish);
		if(finishSheet.size() == 0){
			AssaySheetInListView nodata_f = new AssaySheetInListView();
			nodata_f.setViewType(1);
			nodata_f.text = "无已完成化验单";
			dataInView.add(nodata_f);
		}else{
			dataInView.addAll(finishSheet);
		}
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataInView.size();
	}

	@Override
	public Object getItem(int position) {
		return dataInView.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position is the id, so ids change whenever the list is rebuilt.
		return position;
	}
	
    @Override
    public int getItemViewType(int position) {
    	// ListView hands getView only a convertView of the same type, which keeps each holder cast
    	// in getView matched to its layout.
    	return dataInView.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
    	// The ListView contract requires this to exceed every type used here, so it must be at
    	// least 3.
    	return AssaySheetInListView.getViewCount();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		AssaySheetInListView itemData = dataInView.get(position);
    	if (itemData.getViewType() == 0) {
    		CategoryViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sheet_list_category_name, null);
                viewHolder = new CategoryViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }
            
            viewHolder.tv_name.setText(itemData.text);
    		return convertView;
    	}
    	if (itemData.getViewType() == 1) {
    		NoDataViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sheet_list_no_data, null);
                viewHolder = new NoDataViewHolder();
                viewHolder.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NoDataViewHolder) convertView.getTag();
            }
            
            viewHolder.tv_note.setText(itemData.text);
    		return convertView;
    	}
    	if (itemData.getViewType() == 2) {
    		SheetViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sheet_list, null);
                viewHolder = new SheetViewHolder();
                viewHolder.iv_analyzeResultIcon = (ImageView) convertView.findViewById(R.id.iv_reportState);
                viewHolder.tv_statusName = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_reportTime);
                viewHolder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SheetViewHolder) convertView.getTag();
            }
            
			final AssaySheet assaySheet = itemData.assaySheet;
			// The labels use getUnscrambleStatus, a separate getter from the getUnscramble value
			// that chose this sheet's group.
			int status = assaySheet.getUnscrambleStatus();

			if (status == 0) { // 解读中
				viewHolder.iv_analyzeResultIcon.setImageResource(R.drawable.icon_sheet_analyzing_loading);
				viewHolder.tv_statusName.setText("解读中");
				viewHolder.tv_summary.setText("正在解读,请稍后");

				String time = TimeUtils.formatStringTime(assaySheet.getUploadTime());
				viewHolder.iv_analyzeResultIcon.setImageResource(R.drawable.icon_sheet_analyzing_loading);
				viewHolder.tv_time.setText(time);
			} else {		//已解读
				if (status == 3) { // 无异常指标
					viewHolder.iv_analyzeResultIcon.setImageResource(R.drawable.assay_sheet_category_fail);
					viewHolder.tv_statusName.setText("已解读");
					viewHolder.tv_summary.setText("无异常指标");
				} else if (status == 2) { // 需确认异常指标
					viewHolder.iv_analyzeResultIcon.setImageResource(R.drawable.assay_sheet_category_fail);
					viewHolder.tv_statusName.setText("已解读");
					viewHolder.tv_summary.setText("需确认异常指标");
				} else if (status == 1) { // 有异常指标
					viewHolder.iv_analyzeResultIcon.setImageResource(R.drawable.assay_sheet_category_fail);
					if(TextUtils.isEmpty(assaySheet.getCategoryName())){
						viewHolder.tv_statusName.setText("其他");
					}else{
						viewHolder.tv_statusName.setText(assaySheet.getCategoryName());
					}
					// The exception count is wrapped in a colored font tag and followed by a
					// suffix; Html.fromHtml turns it into styled text, so a count of 3 shows a
					// colored 3 before the suffix.
					viewHolder.tv_summary.setText(Html.fromHtml("<font color='#f05857'>" + assaySheet.getExceptionItemCount()+"</font>项异常指标"));
				}
				
				// Looked up by category id and cast to String. An empty path or the text "null"
				// falls back to the generic drawable; either way it replaces the icon set in the
				// branches above.
				String categoryIconPath = (String) ConfigureManager.getInstance().getIconsArray().get(assaySheet.getCategoryId());
				if(TextUtils.isEmpty(categoryIconPath)||categoryIconPath.equals("null")){
					viewHolder.iv_analyzeResultIcon.setImageResource(R.drawable.assay_sheet_category_other);
				}else {
					MainApplication.getImageLoader().displayImage(categoryIconPath, viewHolder.iv_analyzeResultIcon, imageOptions);
				}

				String time = TimeUtils.formatStringTime(assaySheet.getUploadTime());
				viewHolder.tv_time.setText(time);
			}

			// The listeners are rebuilt on each bind so they capture this row's sheet, and they
			// are attached only when a listener has been registered.
			if (onItemClickListener != null) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClickListener.onItemClick(assaySheet);
					}
				});

				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return onItemClickListener.onItemLongClick(assaySheet);
					}
				});
			}
    		return convertView;
    	}
		// A view type other than 0, 1 or 2 returns the given convertView unchanged.
		return convertView;
	}
	static class SheetViewHolder {
		ImageView iv_analyzeResultIcon;
		TextView tv_statusName;
		TextView tv_time;
		TextView tv_summary;
	}
	
	static class NoDataViewHolder {
		TextView tv_note;
	}
	
	static class CategoryViewHolder {
		TextView tv_name;
	}

	/**
	 * Receives the AssaySheet behind the tapped row rather than a position. The long-click result
	 * is passed back to the view as its consumed flag.
	 */
	public interface OnItemClickListener {
		void onItemClick(AssaySheet assaySheet);

		boolean onItemLongClick(AssaySheet assaySheet);
	}
}
