/*
 * Abnormal test indicator holding a result, unit and status code. Two static lookups map that code
 * to an icon resource and to a Chinese label.
 */
package com.zennetix.model.assaysheet;

import com.zennetix.R;

/**
 * 描述：异常指标
 */
public class ExceptionIndicator {
    public static final int STATUS_UP = 1;//偏高
    public static final int STATUS_DOWN = 2;//偏低
    public static final int STATUS_YIN = 3;//阴性
    public static final int STATUS_YANG = 4;//阳性
    public static final int STATUS_YI = 5;//疑似

    public String title;
    public String result;
    public String unit;
    public int status;
    public int ssid;
    public int type;
    public int sid;

    /**
     * Codes 1 to 4 each get their own drawable. Any other code, STATUS_YI (5) included, falls
     * through to icon_unscramble_item_exception.
     */
    public static int getStatusResId(int status) {
        return (status == STATUS_UP ?
                R.drawable.icon_unscramble_item_up
                : (status == STATUS_DOWN ?
                R.drawable.icon_unscramble_item_down
                : (status == STATUS_YIN ?
                R.drawable.icon_unscramble_item_yin
                : (status == STATUS_YANG ?
                R.drawable.icon_unscramble_item_yang
                : R.drawable.icon_unscramble_item_exception))));
    }

    /**
     * Uses the same branch order as getStatusResId: 5 or any unknown code yields 异常, so the label
     * and the icon are picked by the same cases.
     */
    public static String getStatusName(int status) {
        return (status == STATUS_UP ?
                "偏高"
                : (status == STATUS_DOWN ?
                "偏低"
                : (status == STATUS_YIN ?
                "阴性"
                : (status == STATUS_YANG ?
                "阳性"
                : "异常"))));
    }
}
