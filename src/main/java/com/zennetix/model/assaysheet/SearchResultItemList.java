/*
 * Serializable wrapper around a list of search results; the list starts empty rather than null.
 */
package com.zennetix.model.assaysheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：可序列化的搜索结果列表
 */
public class SearchResultItemList implements Serializable {
    public List<SearchResultItem> searchResultItemList = new ArrayList<>();
}
