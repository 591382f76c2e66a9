/*
 * Describes one assay sheet category: its id, name and how many sheets it holds. NO_CATEGORY, 0,
 * marks the absence of a category.
 */
package com.zennetix.model.assaysheet;

/**
 * 描述：检验单分类信息
 */
public class AssaySheetCategoryInfo {
    public static final int NO_CATEGORY = 0;// 无分类标志

    public long id;
    public int categoryId;
    public String categoryName;
    public int assaySheetCount;

    @Override
    public String toString() {
        // Leaves id out of the text.
        return "AssaySheetCategoryInfo{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", assaySheetCount=" + assaySheetCount +
                '}';
    }
}
