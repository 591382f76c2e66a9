/*
 * Serializable search entry with a category id and two name strings.
 */
package com.zennetix.model.assaysheet;

import java.io.Serializable;

/**
 * 描述：搜索列表中item Model
 */
public class HotSearchItem implements Serializable {
    public int cate_id;
    public String name;
    public String en_name;
}
