/*
 * Supplies pages for a looping image carousel from a list of picture entries. getCount reports
 * Integer.MAX_VALUE and getView maps each position back into the list with a modulo. Each page
 * loads the entry's image, shows its name only when whereFrom is "FindFragment", and passes a tap
 * on the image to the OnSelectListener.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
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
import com.zennetix.model.find.FindHealthPicturesInfo;
import com.zennetix.utils.UIUtils;

import java.util.List;

public class ViewFlowAdapter extends BaseAdapter {
	
	private DisplayImageOptions imageOptions;
	private LayoutInflater mInflater;
	private List<FindHealthPicturesInfo> data;
	private OnSelectListener onSelectListener;
	/**
	 * Compared with "FindFragment" in getView to decide whether page titles are shown.
	 */
	String whereFrom;
	
	public interface OnSelectListener{
		public void onSelect(String url, Object data);
	}
	
	public ViewFlowAdapter(Context context, List<FindHealthPicturesInfo> data, String whereFrom){
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.whereFrom = whereFrom;
		imageOptions = UIUtils.createDisplayImageOptions();
	}
	
	public void setOnSelectListener(OnSelectListener listener){
		this.onSelectListener = listener;
	}

	@Override
	public int getCount() {
		// A near-endless count lets the pager keep scrolling in one direction; getView wraps
		// positions into the real list.
		return Integer.MAX_VALUE;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.item_evaluation_imgs, null);
		}
		// Views are looked up on every bind because no holder is cached in the tag.
		ImageView iv_images = (ImageView) convertView.findViewById(R.id.iv_images);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		// Wraps the position into the list: with 3 entries, position 7 gives index 1. The modulo
		// requires a non-empty list.
		final FindHealthPicturesInfo bean = data.get(position % data.size());
		if (!TextUtils.isEmpty(bean.img_url)){
			MainApplication.getImageLoader().displayImage(bean.img_url, iv_images, imageOptions);
		} else {
			iv_images.setImageResource(R.drawable.shape_rectangle);
		}
		if (!TextUtils.isEmpty(bean.name) && "FindFragment".equals(whereFrom)){
			tv_title.setVisibility(View.VISIBLE);
			// The title background is drawn at alpha 80 out of 255 so the image behind it shows
			// through.
			tv_title.getBackground().setAlpha(80);
			tv_title.invalidate();
			tv_title.setText(bean.name);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		iv_images.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onSelectListener != null){
					// Passes the entry's link and the entry itself, captured as final for this
					// page.
					onSelectListener.onSelect(bean.url, bean);
				}
			}
		});
		return convertView;
	}
	
}
