/*
 * Search result extending HotSearchItem with an icon, category name, detail text and an isOpen
 * flag that starts false.
 */
package com.zennetix.model.assaysheet;

/**
 * 描述：搜索结果item Model
 */
public class SearchResultItem extends HotSearchItem {
    public String icon;
    public String cate_name;
    public String detail;
    public boolean isOpen = false;//展开状态
}
