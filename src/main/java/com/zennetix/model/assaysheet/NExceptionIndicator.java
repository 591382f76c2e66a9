/*
 * Fields for one abnormal indicator: its ids, title, type, status and five text sections.
 */
package com.zennetix.model.assaysheet;

/**
 * 描述：异常指标
 */
public class NExceptionIndicator {

    public int ca_id;
    public String title;
    public int type;
    public int sid;
    public String introduction;
    public String unusual_circumstances;
    public String conservation_focus;
    public String focus_of_observation;
    public String test_purposes;
    public int status;
    public int ssid;

}
