/*
 * Menu row whose viewType marks its place in a group as top, centre or bottom.
 */
package com.zennetix.model.assaysheet;

public class ExceptionMenuItem {

    public static enum ViewType {
        Top, Center, Bottom
    }

    public ViewType viewType;
    public int position;//分类中的位置
    public String itemName;
}
