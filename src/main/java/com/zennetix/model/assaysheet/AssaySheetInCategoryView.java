/*
 * Row model for listing sheets by category. convert copies display fields from an AssaySheet, and
 * setsampling_time splits the sampling timestamp into year, month-day and hour-minute strings
 * through TimeUtils. convert leaves viewType and assaySheet null, so they are set separately.
 */
package com.zennetix.model.assaysheet;

import com.zennetix.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 描述：按分类查看检验单时的listview的item数据源
 */
public class AssaySheetInCategoryView {
    public static enum ViewTypes {
        YEAR,//只显示年份的检验单
        HAS_DAY_SUMMARY,//仅有时间戳信息的view
        SUMMARY;//既有日期，又有摘要信息
    }

    public String codeid;//检验单唯一码
    public ViewTypes viewType;
    public long sampling_time;//采样时间
    public String show_year;
    public String show_monthAndDay;
    public String show_time;

    //--------------------------以下字段用于设置和显示检验单摘要信息--------------------------

    //检验单对象
    public AssaySheet assaySheet;

    public String imagePath;//检验单图片路径
    public String imgUrl;//检验单图片路径
    public int CheckItemCount;// 检验项个数

    /**
     * Reads the millisecond timestamp in the default time zone. Calendar.MONTH counts from 0,
     * hence the +1, so a MONTH of 2 is passed as 3. Assigning sampling_time alone leaves the
     * show_* strings null or stale.
     */
    public void setsampling_time(long sampling_time) {
        this.sampling_time = sampling_time;

        Calendar c = Calendar.getInstance();
        c.setTime(new Date(sampling_time));

        show_year = String.valueOf(c.get(Calendar.YEAR));
        show_monthAndDay = TimeUtils.mergeMonthAndDay(c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        show_time = TimeUtils.mergeHourAndMinute(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }


    /**
     * Needs a non-null sheet. The copied timestamp is also run through setsampling_time so that
     * the show_* strings are filled.
     */
    public static AssaySheetInCategoryView convert(AssaySheet assaySheet) {
        AssaySheetInCategoryView view = new AssaySheetInCategoryView();
        view.imagePath = assaySheet.getImageFilePath();
        view.imgUrl = assaySheet.getImageUrl();
        view.codeid = assaySheet.getCodeId();
        view.CheckItemCount = assaySheet.getAssayItemCount();
        view.sampling_time = assaySheet.getSamplingTime();
        view.setsampling_time(assaySheet.getSamplingTime());
        return view;
    }

}
