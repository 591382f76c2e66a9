/*
 * Row model for a list of abnormal items, where viewType tells a name row from a detail row.
 */
package com.zennetix.model.assaysheet;

public class ExceptionItem {
    public static enum ViewType {
        ExceptionName, ExceptionDetail
    }

    public ViewType viewType;
    public long index;
    public String itemName;
    public int status;
    public String headerName;
    public String itemDetail;
}
