/*
 * Feeds a sticky-header list with one summary row followed by one row per indicator. List position
 * 0 holds the summary string, and position p ≥ 1 shows data.get(p - 1). getHeaderId puts row 0
 * under its own header and every indicator row under a second header. getHeaderView takes its
 * label and background from the two parallel arrays by clamped position. Buttons in indicator rows
 * report the data index and one of the OnItemSelectListener TYPE constants to the listener set
 * through setOnItemSelectListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.model.assaysheet.ExceptionIndicator;
import com.zennetix.model.assaysheet.NExceptionIndicator;

import external.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class ExceptionDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;
    /**
     * headerName and headerBgResId are parallel arrays indexed by header slot: index 0 for the
     * summary header, index 1 for the indicator header.
     */
    private String[] headerName = {"综合解读", "详细解读"};
    private int[] headerBgResId = {R.drawable.assaysheet_detail_green_bg, R.drawable.assaysheet_detail_yellow_bg};
    private String summary;
    /**
     * Held by reference; list position p maps to data index p - 1 because position 0 is taken by
     * the summary row.
     */
    private List<NExceptionIndicator> data;
    /**
     * May stay null; each click handler checks it before calling, so clicks before registration
     * are ignored.
     */
    private OnItemSelectListener onItemSelectListener;

    public ExceptionDetailAdapter(Context context, String summary, List<NExceptionIndicator> data) {
        mInflater = LayoutInflater.from(context);
        this.summary = summary;
        this.data = data;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_assaysheet_exception_indicator_header, null);
        }
        TextView tv_headerName = (TextView) convertView.findViewById(R.id.tv_headerName);
        // getHeaderView receives item positions, not header ids, so every indicator row is clamped
        // to the last slot; for example, position 4 becomes 1 and gets headerName[1] with the
        // yellow background.
        if (position >= headerName.length) {
            position = headerName.length - 1;
        }
        //如果第一项综合解读为空，综合解读不显示
        if (position == 0 && TextUtils.isEmpty(summary)) {
            tv_headerName.setVisibility(View.GONE);
        } else {
            // Visibility is restored explicitly because a recycled header may have been hidden
            // when it last served an empty summary.
            tv_headerName.setVisibility(View.VISIBLE);
            tv_headerName.setText(headerName[position]);
            tv_headerName.setBackgroundResource(headerBgResId[position]);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky list groups consecutive rows with equal ids under one header, so row 0 gets
        // header 1 and all indicator rows share header 2.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getCount() {
        // The extra row is the summary, so an empty data list still yields a count of 1.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a String at position 0 and an NExceptionIndicator elsewhere, so callers must
        // check the type before casting.
        return position == 0 ? summary : data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The layout is chosen by position. A recycled view always matches because getItemViewType
        // puts position 0 and the other rows in different types, so a summary view is never handed
        // back for an indicator row.
        if (convertView == null) {
            if (position == 0) {
                convertView = mInflater.inflate(R.layout.item_assaysheet_exception_indicator_summary, null);
                viewHolder = new ViewHolder();
                viewHolder.ll_all_exceptionSummary = (LinearLayout) convertView.findViewById(R.id.ll_all_exceptionSummary);
                // The summary holder leaves the indicator fields null; the position-0 branch below
                // touches only tv_exceptionSummary.
                viewHolder.tv_exceptionSummary = (TextView) convertView.findViewById(R.id.tv_exceptionSummary);
            } else {
                convertView = mInflater.inflate(R.layout.item_assaysheet_exception_indicator, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_exceptionName = (TextView) convertView.findViewById(R.id.tv_exceptionName);
                viewHolder.iv_indicatorStatusIcon = (ImageView) convertView.findViewById(R.id.iv_indicatorStatusIcon);
                viewHolder.tv_exceptionSummary = (TextView) convertView.findViewById(R.id.tv_exceptionSummary);
                viewHolder.btn_indicatorSummary = (LinearLayout) convertView.findViewById(R.id.btn_indicatorSummary);
                viewHolder.btn_exceptionReason = (LinearLayout) convertView.findViewById(R.id.btn_exceptionReason);
                viewHolder.btn_maintain = (LinearLayout) convertView.findViewById(R.id.btn_maintain);
                viewHolder.btn_observe = (LinearLayout) convertView.findViewById(R.id.btn_observe);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            //如果是item一、综合解读为空，则不显示此项。
            if (TextUtils.isEmpty(summary)) {
                viewHolder.tv_exceptionSummary.setVisibility(View.GONE);
            } else {
                viewHolder.tv_exceptionSummary.setVisibility(View.VISIBLE);
                viewHolder.tv_exceptionSummary.setText(Html.fromHtml(summary));
            }
        } else {
            // realPosition is the index into data, and the listener receives this value rather
            // than the list position.
            final int realPosition = position - 1;
            // The name line is the title with the status name appended, and the icon also comes
            // from the same status value.
            NExceptionIndicator itemData = data.get(realPosition);
            //指标名称、指标状态
            viewHolder.tv_exceptionName.setText(itemData.title + ExceptionIndicator.getStatusName(itemData.status));
            //指标简介
            viewHolder.tv_exceptionSummary.setText(TextUtils.isEmpty(itemData.introduction) ? "" : Html.fromHtml(itemData.introduction));
            //指标状态icon
            viewHolder.iv_indicatorStatusIcon.setImageResource(ExceptionIndicator.getStatusResId(itemData.status));
            //指标简介
            if (TextUtils.isEmpty(itemData.introduction)) {
                // INVISIBLE rather than GONE keeps the button's space, so the other buttons in the
                // row do not shift when one section is empty.
                viewHolder.btn_indicatorSummary.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btn_indicatorSummary.setVisibility(View.VISIBLE);
            }
            //异常原因
            if(TextUtils.isEmpty(itemData.unusual_circumstances)) {
                viewHolder.btn_exceptionReason.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btn_exceptionReason.setVisibility(View.VISIBLE);
            }
            //养护重点
            if(TextUtils.isEmpty(itemData.conservation_focus)) {
                viewHolder.btn_maintain.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btn_maintain.setVisibility(View.VISIBLE);
            }
            //观察重点
            if(TextUtils.isEmpty(itemData.focus_of_observation)) {
                viewHolder.btn_observe.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btn_observe.setVisibility(View.VISIBLE);
            }

            // The listeners are reassigned on every bind so that a recycled row reports its
            // current realPosition, captured as a final local.
            viewHolder.btn_indicatorSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(realPosition, OnItemSelectListener.TYPE_INDICATOR_SUMMARY);
                    }
                }
            });
            viewHolder.btn_exceptionReason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(realPosition, OnItemSelectListener.TYPE_EXCEPTION_REASON);
                    }
                }
            });
            viewHolder.btn_observe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(realPosition, OnItemSelectListener.TYPE_OBSERVE);
                    }
                }
            });
            viewHolder.btn_maintain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(realPosition, OnItemSelectListener.TYPE_MAINTAIN);
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values, 0 and 1, returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    static class ViewHolder {

        LinearLayout ll_all_exceptionSummary;
        TextView tv_exceptionSummary;

        TextView tv_exceptionName;
        ImageView iv_indicatorStatusIcon;
        LinearLayout btn_indicatorSummary;
        LinearLayout btn_exceptionReason;
        LinearLayout btn_maintain;
        LinearLayout btn_observe;
    }

    /**
     * Row buttons report through this interface; each constant names which of the four indicator
     * sections was tapped.
     */
    public static interface OnItemSelectListener {
        public static final int TYPE_INDICATOR_SUMMARY = 1;//指标综述
        public static final int TYPE_EXCEPTION_REASON = 2;//异常原因
        public static final int TYPE_MAINTAIN = 3;//养护重点
        public static final int TYPE_OBSERVE = 4;//观察重点

        /**
         * position is the index into the data list given to the constructor, not the list row.
         */
        void onItemSelect(int position, int type);
    }
}
