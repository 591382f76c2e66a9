/*
 * One element of a scan result's "list" array, filled field by field by UnscrambleResultResponse.
 */
package com.zennetix.model.response;

public class UnscrambleExceptionItem
{
	public String result;
	public int sid;
	public int ssid;
	public int status;
	public String title;
	public int type;
	public String unit;
}
