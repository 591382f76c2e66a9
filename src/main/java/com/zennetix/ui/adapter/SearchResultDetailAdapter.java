/*
 * Shows search-result items as expandable rows, each with a name (plus category when present), an
 * icon and a detail text rendered from HTML. Whether a row is open is kept in the item's isOpen
 * flag, so it survives view recycling. The first time a row with an empty detail is opened, the
 * detail is fetched through SearchManager and cached in the item's detail field. The tag on
 * tv_content records which item a view currently shows, so an async result is only written into a
 * view still bound to its item.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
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
import com.zennetix.controller.SearchManager;
import com.zennetix.controller.Task;
import com.zennetix.model.assaysheet.SearchResultItem;

import java.util.List;

/**
 * 指标搜索结果详情页的Adapter
 */
public class SearchResultDetailAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<SearchResultItem> data;
	
	/**
	 * Obtained once per adapter and used only for lazy detail loads.
	 */
	private SearchManager searchManager = SearchManager.getSearchManager();

	public SearchResultDetailAdapter(Context context, List<SearchResultItem> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		
		// Icons skip the memory cache but use disk, are stretched to the view in RGB_565 after a
		// 100 ms delay, and fade in over 100 ms. resetViewBeforeLoading clears a recycled view so
		// it does not show an earlier row's icon meanwhile.
		imageOptions = new DisplayImageOptions.Builder()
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
	private DisplayImageOptions imageOptions;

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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_indicator_detail, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
			viewHolder.iv_reportState = (ImageView) convertView.findViewById(R.id.iv_reportState);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SearchResultItem itemData = data.get(position);
		// A category equal to the text "null" counts as absent. Name X with category Y shows as "X
		// (Y)" with two spaces, and an absent category shows just X.
		if(TextUtils.isEmpty(itemData.cate_name)||itemData.cate_name.equals("null")){
			viewHolder.tv_itemName.setText(itemData.name);
		}else{
			viewHolder.tv_itemName.setText(itemData.name +"  (" + itemData.cate_name+")");
		}
		if (!itemData.isOpen) {
			viewHolder.iv_arrow.setImageResource(R.drawable.arrow_down);
			viewHolder.tv_content.setVisibility(View.GONE);
		} else {
			viewHolder.iv_arrow.setImageResource(R.drawable.arrow_up);
			viewHolder.tv_content.setVisibility(View.VISIBLE);
			// An open row whose detail has not yet loaded shows blank text, because fetching
			// happens only in the click handler.
			viewHolder.tv_content.setText(TextUtils.isEmpty(itemData.detail) ? "" : Html.fromHtml(itemData.detail));
		}
		
		if(TextUtils.isEmpty(itemData.icon)){
			viewHolder.iv_reportState.setImageResource(R.drawable.assay_sheet_category_other);
		}else {
			MainApplication.getImageLoader().displayImage(itemData.icon, viewHolder.iv_reportState, imageOptions);
		}
		
		final ImageView iv_arrow = viewHolder.iv_arrow;
		final TextView tv_content = viewHolder.tv_content;
		// Marks which item this text view now belongs to; the async callback compares against it
		// before writing.
		tv_content.setTag(itemData);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemData.isOpen) {
					itemData.isOpen = false;
					iv_arrow.setImageResource(R.drawable.arrow_down);
					tv_content.setVisibility(View.GONE);

				} else {
					itemData.isOpen = true;
					tv_content.setVisibility(View.VISIBLE);
					iv_arrow.setImageResource(R.drawable.arrow_up);
					
					if(TextUtils.isEmpty(itemData.detail)) {
						// The result is stored on the item even if the view has since moved to
						// another row, so reopening the item later shows it without another
						// request.
						searchManager.loadSearchIndicatorDetail(itemData.cate_id, itemData.name,new Task<String>() {
							@Override
							public void onTaskSuccess(String result) {
								itemData.detail = result;
								// Identity comparison against the tag: if the view was recycled
								// for another item during the load, the text is not overwritten.
								if (tv_content.getTag() != itemData) {
									return;
								}
								Spanned spanned = Html.fromHtml(itemData.detail);
								tv_content.setText(spanned);
							}
						});
					}else{
						CharSequence text = Html.fromHtml(itemData.detail);
						tv_content.setText(text);
					}
					
				}
			}
		});

		return convertView;
	}

	/**
	 * Held in the row view's tag so recycling skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView iv_arrow;
		TextView tv_content;
		
		ImageView iv_reportState;
		TextView tv_itemName;
	}
}
