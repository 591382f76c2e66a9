/*
 * Row model for the assay sheet list, where a row is a category heading, an empty-data notice or a
 * sheet. text carries the heading or notice, while assaySheet and hasFinish describe sheet rows.
 */
package com.zennetix.model.assaysheet;

/**
 * 描述：查看检验单时的listview内容
 */
public class AssaySheetInListView {
    // listview的item类型
    public static final int TYPE_CATEGORY_NAME = 0;
    public static final int TYPE_NO_DATA = 1;
    public static final int TYPE_SHEET = 2;

    /**
     * Defaults to 0, which is TYPE_CATEGORY_NAME, until setViewType is called.
     */
    private int viewType;

    /* TYPE_CATEGORY_NAME---分类名称; TYPE_NO_DATA---无数据 */
    public String text;//内容

    public boolean hasFinish;//是否解读完成
    public AssaySheet assaySheet;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        if (viewType == TYPE_CATEGORY_NAME || viewType == TYPE_NO_DATA || viewType == TYPE_SHEET) {
            this.viewType = viewType;
        } else {
            throw new IllegalArgumentException("type取值只能是TYPE_CATEGORY_NAME,TYPE_NO_DATA,TYPE_SHEET");
        }
    }

    /**
     * Returns 3, the number of TYPE_* values (0 to 2); a new row type needs this count raised as
     * well.
     */
    public static int getViewCount() {
        return 3;
    }
}
