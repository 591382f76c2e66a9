/*
 * Holds the ids, status and name of one abnormal indicator on the edit page.
 */
package com.zennetix.model.assaysheet;

/**
 * 描述：历史检验单编辑页面异常指标名称
 */
public class SheetExceptionOnEdit {
    public int ca_id;
    public int ssid;
    public int status;
    public String name;
}
