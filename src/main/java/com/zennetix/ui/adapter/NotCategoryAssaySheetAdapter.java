/*
 * Shows assay sheet images, each loaded through the app-wide image loader with a progress bar, and
 * opens a full-size viewer when one is tapped. The constructor copies each AssaySheet's local
 * path, full URL and thumbnail URL into its own ImageItem list, so later changes to the passed
 * list are not reflected. getView loads the local file when there is one and the thumbnail URL
 * otherwise. The listener in getImages shows or hides the row's progress bar and updates the
 * item's isLoadingComplete flag. A tap sends the local path, full URL and on-screen bounds to
 * SeeBigPictureActivity.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.ui.SeeBigPictureActivity;

import java.util.ArrayList;
import java.util.List;

public class NotCategoryAssaySheetAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Built once in the constructor and never replaced; its size is what getCount reports.
     */
    private List<ImageItem> data = new ArrayList<ImageItem>();
    private DisplayImageOptions imageOptions = null;
    private Context context;

    public NotCategoryAssaySheetAdapter(Context context, List<AssaySheet> data) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        ImageItem imageItem;
        for (AssaySheet sheet : data) {
            imageItem = new ImageItem();
            imageItem.imageFilePath = sheet.getImageFilePath();
            imageItem.imageUrl = sheet.getImageUrl();
            imageItem.thumbnailUrl = sheet.getThumbImageUrl();
            imageItem.isLoadingComplete = false;
            this.data.add(imageItem);
        }

        // Images are cached on disk only and decoded as RGB_565, which uses two bytes per pixel.
        // resetViewBeforeLoading clears a recycled ImageView before the new image arrives. Each
        // load waits 100 ms and fades in over 100 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.shape_rectangle)
				.showImageOnLoading(R.drawable.shape_rectangle)
                .cacheInMemory(false).cacheOnDisc(true)
                .considerExifParams(true)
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_not_category_assay_sheet, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_assaySheet = (ImageView) convertView
                    .findViewById(R.id.iv_assaySheet);
            viewHolder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ImageItem imageItem = data.get(position);
        if (!TextUtils.isEmpty(imageItem.imageFilePath)) {
            getImages(ImageDownloader.Scheme.FILE.wrap(imageItem.imageFilePath), viewHolder, imageItem);
        } else {
            // Rows show the thumbnail; the full imageUrl is only handed to the viewer on tap.
            getImages(imageItem.thumbnailUrl, viewHolder, imageItem);
        }

        //图片放大
        viewHolder.iv_assaySheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is reset on every bind so that a recycled view opens the image of
                // its current item.
                Intent intent = new Intent(context, SeeBigPictureActivity.class);
                Bundle bundle = new Bundle();
                // Both values are passed, and either may be empty; the viewer receives whichever
                // the sheet had.
                bundle.putString("imgPath", imageItem.imageFilePath);
                bundle.putString("imgUrl", imageItem.imageUrl);

                // getLocationOnScreen fills the view's top-left corner in screen pixels, which
                // together with width and height gives the viewer the tapped image's bounds.
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                bundle.putInt("locationX", location[0]);
                bundle.putInt("locationY", location[1]);
                bundle.putInt("width", view.getWidth());
                bundle.putInt("height", view.getHeight());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 展示图片并更新加载进度
     */
    private void getImages(String url, final ViewHolder viewHolder, final ImageItem imageItem) {
        // The callbacks act on the holder and item captured at bind time.
        MainApplication.getImageLoader().displayImage(url,
                viewHolder.iv_assaySheet, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Only onLoadingComplete sets the flag to true; every other callback
                        // resets it to false.
                        imageItem.isLoadingComplete = false;
                        viewHolder.pb_progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageItem.isLoadingComplete = false;
                        viewHolder.pb_progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        imageItem.isLoadingComplete = true;
                        viewHolder.pb_progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        imageItem.isLoadingComplete = false;
                        viewHolder.pb_progress.setVisibility(View.GONE);
                    }
                });
    }

    static class ViewHolder {
        ImageView iv_assaySheet;
        ProgressBar pb_progress;
    }

    /**
     * One entry per sheet; the three strings are copied from the AssaySheet, and isLoadingComplete
     * is updated by the loading callbacks.
     */
    class ImageItem {
        String imageFilePath;
        String imageUrl;
        String thumbnailUrl;
        boolean isLoadingComplete;
    }
}
