/*
 * Parses a scan result reply during construction. It reads the message, the hospital name and two
 * indicator counts, and turns each element of the "list" array into an UnscrambleExceptionItem.
 */
package com.zennetix.model.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * repmsg 返回信息 String anomaly_index_num 异常指标个数 int hospital
 * 医院名称 String list 异常指标相关信息 Array result 结果
 * String sid 表单id Int ssid 表单具体信息id Int status
 * 异常指标判定结果 Int
 */
public class UnscrambleResultResponse extends Response
{

	private String					  repmsg;
	private List<UnscrambleExceptionItem> exceptionList;
	private String hospital;
	private int index_num; // 本次扫描指标的总个数;
	private int anomaly_index_num;  // 本次扫描异常指标的总个数;
	public UnscrambleResultResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		repmsg = jsonData.optString( "repmsg" );
		// The list is built before the array check, so a reply without "list" leaves it empty
		// rather than null.
		exceptionList = new ArrayList<UnscrambleExceptionItem>();
		JSONArray list_obj = jsonData.optJSONArray( "list" );
		if ( list_obj != null )
		{
			for ( int i = 0; i < list_obj.length(); i++ )
			{
				JSONObject item = list_obj.optJSONObject( i );
				UnscrambleExceptionItem exceptionItem = new UnscrambleExceptionItem();
				// result and unit are kept as text exactly as sent, so no numeric value is parsed
				// here.
				exceptionItem.result = item.optString( "result" );
				exceptionItem.sid = item.optInt( "sid" );
				exceptionItem.ssid = item.optInt( "ssid" );
				exceptionItem.status = item.optInt( "status" );
				exceptionItem.title = item.optString( "title" );
				exceptionItem.type = item.optInt( "type" );
				exceptionItem.unit = item.optString( "unit" );
				exceptionList.add( exceptionItem );
			}
		}
		hospital = jsonData.optString( "hospital" );
		// Both counts are read from top-level keys and default to 0. They are not derived from the
		// list, so anomaly_index_num need not equal the number of list entries.
		index_num = jsonData.optInt( "index_num" );
		anomaly_index_num = jsonData.optInt( "anomaly_index_num" );
	}

	public String getResponseMessage()
	{
		return hospital;
	}
	
	public String getHospital(){
		return hospital;
	}

	public int getIndex_num() {
		return index_num;
	}

	public int getAnomaly_index_num() {
		return anomaly_index_num;
	}
	
}
