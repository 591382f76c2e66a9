/*
 * Lists the detail sections of several indicators under sticky headers, one header per indicator.
 * Each ExceptionItem's index field serves as its header id. headerData maps that same index to the
 * item that supplies the header's name and status. Consecutive rows sharing an index are grouped
 * under one header, so data must be ordered by indicator.
 */
package com.zennetix.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.assaysheet.ExceptionIndicator;
import com.zennetix.model.assaysheet.ExceptionItem;

import external.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.HashMap;
import java.util.List;

public class NExceptionIndicatorAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private LayoutInflater mInfalter;
    private List<ExceptionItem> data;
    /**
     * Must hold an entry for every index value in data, because getHeaderView dereferences the
     * lookup result directly.
     */
    HashMap<Long, ExceptionItem> headerData;

    public NExceptionIndicatorAdapter(Context context, List<ExceptionItem> data, HashMap<Long, ExceptionItem> headerData) {
        this.mInfalter = LayoutInflater.from(context);
        this.data = data;
        this.headerData = headerData;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ExceptionItem item = data.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating against parent with attachToRoot false applies the row's layout params
            // without adding the view to the list.
            convertView = mInfalter.inflate(R.layout.item_exception_indicator_detail, parent, false);
            viewHolder.iv_title_icon = (ImageView) convertView.findViewById(R.id.iv_title_icon);
            viewHolder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
            viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_category_name.setText(item.itemName);
        // The section icon is chosen by matching itemName against four fixed titles; any other
        // name leaves the icon as it was.
        if ("指标简介".equals(item.itemName)) {
            viewHolder.iv_title_icon.setImageResource(R.drawable.index_profile);
        } else if ("异常原因".equals(item.itemName)) {
            viewHolder.iv_title_icon.setImageResource(R.drawable.exception_reason);
        } else if ("养护重点".equals(item.itemName)) {
            viewHolder.iv_title_icon.setImageResource(R.drawable.conservation_focus);
        } else if ("观察重点".equals(item.itemName)) {
            viewHolder.iv_title_icon.setImageResource(R.drawable.observation_focus);
        }

        // itemDetail is parsed as HTML.
        viewHolder.tv_detail.setText(Html.fromHtml(item.itemDetail));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        ExceptionItem item = data.get(position);
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInfalter.inflate(R.layout.item_exception_indicator_name, parent, false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header's text and status icon come from the headerData entry keyed by the row's
        // index, not from the row item itself.
        ExceptionItem headerItem = headerData.get(item.index);
        holder.tv_title.setText(headerItem.headerName);
        holder.iv_icon.setImageResource(ExceptionIndicator.getStatusResId(headerItem.status));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The same index used as the headerData key groups the rows, so all sections of one
        // indicator share a header.
        return data.get(position).index;
    }

    static class HeaderViewHolder {
        TextView tv_title;
        ImageView iv_icon;
    }

    static class ViewHolder {
        ImageView iv_title_icon;
        TextView tv_category_name;
        TextView tv_detail;
    }
}
