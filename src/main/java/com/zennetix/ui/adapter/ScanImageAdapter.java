/*
 * Binds a list of ImageInfo entries to photo cells that the user can tick for upload, with a cap
 * on how many may be ticked. The constructor sets that cap from login state and upload counters
 * kept in Config. hasSelectCount tracks how many entries are ticked. The click handler raises or
 * lowers it, and notifyDataSetChanged recounts it from the checked flags. The registered
 * ScanImageListener hears the new count after each change, and the checked flag on each ImageInfo
 * is the selection state shared with the caller.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zennetix.Config;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.model.ImageInfo;
import com.zennetix.utils.UIUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class ScanImageAdapter extends BaseAdapter {

    /**
     * Selection cap set by the constructor. When not logged in it is 5 minus the no-login upload
     * count, floored at 0 (3 earlier uploads gives 2). When logged in it is 9 minus today's upload
     * count if the last upload fell on today's date, else 9.
     */
    public int MAX_SELECT_COUNT = 9;
    /**
     * Number of entries currently ticked, which must match the checked flags in data for the cap
     * check in the click handler to hold.
     */
    private int hasSelectCount = 0;

    private List<ImageInfo> data;
    private ImageLoader imageLoader;
    private LayoutInflater mInflater;
    private ScanImageListener scanImageListener;

    public ScanImageAdapter(Context context, List<ImageInfo> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
        imageLoader = MainApplication.getImageLoader();
        this.hasSelectCount = 0;

        if(!AccountController.getInstance().hasLogin()){
            int noLoginUploadCount = Config.getNoLoginUploadCount();
            if(noLoginUploadCount >= 5){
                MAX_SELECT_COUNT = 0;
            } else {
                MAX_SELECT_COUNT = 5-noLoginUploadCount;
            }
        } else {
            // Last upload and now are compared by year, month and day in the device's default time
            // zone, so an upload late yesterday still resets the cap to 9.
            long uploadTime =  Config.getLastUploadTime();
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(uploadTime);
            int oldYear = ca.get(Calendar.YEAR);
            int oldMonth = ca.get(Calendar.MONTH);
            int oldDay = ca.get(Calendar.DAY_OF_MONTH);

            ca.setTimeInMillis(System.currentTimeMillis());
            int nowdYear = ca.get(Calendar.YEAR);
            int nowMonth = ca.get(Calendar.MONTH);
            int nowDay = ca.get(Calendar.DAY_OF_MONTH);

            if(oldYear==nowdYear&&oldMonth==nowMonth&&oldDay==nowDay){
                int loginUploadCount = Config.getLoginUploadCount();
                MAX_SELECT_COUNT = 9-loginUploadCount;
            }else{
                MAX_SELECT_COUNT = 9;
            }

        }
    }

    public void setScanImageListener(ScanImageListener scanImageListener) {
        this.scanImageListener = scanImageListener;
    }

    /**
     * Recounts the ticked entries from the checked flags, so changes made to data outside this
     * adapter reach the counter and the listener before the redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        // 通过判断内存中的图片是否选中，统计选中的图片
        hasSelectCount = 0;
        for (ImageInfo imageInfo : data) {
            if (imageInfo.checked) {
                hasSelectCount++;
            }
        }

        if (scanImageListener != null) {
            scanImageListener.onImageSelectChanged(hasSelectCount);
        }

        super.notifyDataSetChanged();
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
            convertView = mInflater.inflate(R.layout.item_scan_image, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
            viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ImageInfo imageInfo = data.get(position);
        // The absolute path is wrapped into a file-scheme URI so the image loader reads it from
        // local storage.
        imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(imageInfo.absolutePath), viewHolder.iv_photo);

        final ImageView iv_checked = viewHolder.iv_checked;
        // Visibility is set on every bind because a recycled cell may still show the mark of
        // another image.
        iv_checked.setVisibility(imageInfo.checked ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so that it captures this position's ImageInfo rather
        // than the one the recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read when clicked. File.length returns 0 for a missing file, so such
                // a file passes this check.
                long fileSize = new File(imageInfo.absolutePath).length();

                /**
                 * 1mb = 1024*1024
                 */
                if (fileSize >= 1048576) {

                    UIUtils.toast("文件过大无法上传!");
                    return;
                }
                // An unticked image is refused silently once the count equals the cap (cap 2 with
                // 2 ticked: the third click returns), while unticking is always allowed. The count
                // and listener update before the flag flips.
                if (imageInfo.checked == false) {
                    if (hasSelectCount == MAX_SELECT_COUNT) {
                        return;
                    }
                    hasSelectCount++;
                } else {
                    hasSelectCount--;
                }
                if (scanImageListener != null) {
                    scanImageListener.onImageSelectChanged(hasSelectCount);
                }

                imageInfo.checked = !imageInfo.checked;
                iv_checked.setVisibility(imageInfo.checked ? View.VISIBLE : View.GONE);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_checked;
        public ImageView iv_photo;
    }

    /**
     * Called with the selection count from both the click handler and notifyDataSetChanged.
     */
    public interface ScanImageListener {
        void onImageSelectChanged(int selectCount);
    }

}
