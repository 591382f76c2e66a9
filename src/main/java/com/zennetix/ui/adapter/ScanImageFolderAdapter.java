/*
 * Binds ImageFolder entries to folder-picker rows showing an icon, a name, an image count and a
 * check mark. Position 0 is drawn as the aggregate entry, with a fixed label and the launcher icon
 * instead of the folder's name and first image. Other rows load their first image through the
 * shared image loader. Row views are recycled through a ViewHolder kept in the view's tag, and the
 * check mark only reflects each folder's checked flag.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.model.ImageFolder;

import java.util.List;

/**
 * 选择相册中图片文件夹列表的适配器
 *
 */
public class ScanImageFolderAdapter extends BaseAdapter {

    /**
     * Position 0 of this list is always drawn as the aggregate entry, whatever folder sits there.
     */
    private List<ImageFolder> data;
    private ImageLoader imageLoader;
    private LayoutInflater mInflater;

    public ScanImageFolderAdapter(Context context, List<ImageFolder> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;

        imageLoader = MainApplication.getImageLoader();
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
            convertView = mInflater.inflate(R.layout.item_select_photo_folders, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_folderIcon = (ImageView) convertView.findViewById(R.id.iv_folderIcon);
            viewHolder.tv_folderName = (TextView) convertView.findViewById(R.id.tv_folderName);
            viewHolder.tv_imageCount = (TextView) convertView.findViewById(R.id.tv_imageCount);
            viewHolder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 取出模型数据
        ImageFolder imageFoler = data.get(position);
        if (position == 0) {
            viewHolder.tv_folderName.setText("全部图片");
            // Cancelling matters because this row view may be recycled from a folder row whose
            // image load is still pending, and that late load would otherwise replace the fixed
            // icon.
            imageLoader.cancelDisplayTask(viewHolder.iv_folderIcon);
            viewHolder.iv_folderIcon.setImageResource(R.drawable.ic_launcher);
        } else {
            viewHolder.tv_folderName.setText(imageFoler.getName());
            imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(imageFoler.getFirstImagePath()),
                    viewHolder.iv_folderIcon);
        }

        // The count comes from the entry itself, so position 0 shows whatever total that entry
        // holds, followed by a unit suffix.
        viewHolder.tv_imageCount.setText(imageFoler.getCount() + "张");
        // Set on every bind so a recycled view does not keep another folder's check mark.
        viewHolder.iv_checked.setVisibility(imageFoler.checked ? View.VISIBLE : View.GONE);

        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_folderIcon;
        public TextView tv_folderName;
        public TextView tv_imageCount;
        public ImageView iv_checked;
    }
}
