/*
 * Binds channel items to grid cells that show a name and a delete icon. setEditMode switches
 * whether enabled items show the icon and redraws the grid. setDefaultSelectIndex marks one
 * position's name view as selected.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.find.FindChannelItem;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class FindGridViewAdapter extends BaseAdapter {
    private LayoutInflater mInfalter;
    private List<FindChannelItem> data;
    private Context context;
    private boolean isEdit;
    /**
     * -1 matches no position, since positions start at 0, so no cell is selected until an index is
     * set.
     */
    private int defaultSelectIndex = -1;

    public FindGridViewAdapter(Context context, List<FindChannelItem> data) {
        this.mInfalter = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }

    public void setEditMode(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public void setDefaultSelectIndex(int index) {
        // Does not call notifyDataSetChanged, so the change shows only on the next redraw.
        defaultSelectIndex = index;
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
            viewHolder = new ViewHolder();
            convertView = mInfalter.inflate(R.layout.item_popupwindow, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_deleteIcon = (ImageView) convertView.findViewById(R.id.iv_deleteIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FindChannelItem item = data.get(position);
        viewHolder.tv_name.setText(item.name);

        // The delete icon appears only when edit mode is on and the item is enabled; disabled
        // items never show it.
        if (isEdit && item.enabled) {
            viewHolder.iv_deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_deleteIcon.setVisibility(View.GONE);
        }

        // Both branches set the state because cells are recycled and could otherwise keep an
        // earlier cell's selection.
        if (defaultSelectIndex == position) {
            viewHolder.tv_name.setSelected(true);
        } else {
            viewHolder.tv_name.setSelected(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        ImageView iv_deleteIcon;
    }
}
