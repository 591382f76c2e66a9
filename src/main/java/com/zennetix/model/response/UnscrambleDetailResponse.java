/*
 * Maps each object in the reply's "list" array to an NExceptionIndicator during construction. A
 * reply without "list" leaves an empty list.
 */
package com.zennetix.model.response;

import com.zennetix.model.assaysheet.NExceptionIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnscrambleDetailResponse extends Response
{
	private List<NExceptionIndicator>    exceptionIndicatorList;
	public UnscrambleDetailResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		exceptionIndicatorList = new ArrayList<NExceptionIndicator>();
		JSONArray list = jsonData.optJSONArray( "list" );
		if ( list != null )
		{
			for ( int i = 0; i < list.length(); i++ )
			{
				JSONObject obj = list.optJSONObject( i );
				NExceptionIndicator item = new NExceptionIndicator();
				// A missing key gives 0 for the integer fields and an empty string for the text
				// fields. A missing key therefore never leaves a null string in an item.
				item.sid = obj.optInt("sid");
				item.ssid = obj.optInt( "ssid" );
				// The JSON key "cate_id" feeds the ca_id field, the reverse of the pairing used in
				// SearchResultResponse.
				item.ca_id = obj.optInt( "cate_id" );
				item.status = obj.optInt( "status" );
				item.title = obj.optString( "title" );
				item.type = obj.optInt( "type" );
				item.unusual_circumstances = obj.optString( "unusual_circumstances" );
				item.conservation_focus = obj.optString( "conservation_focus" );
				item.focus_of_observation = obj.optString( "focus_of_observation" );
				item.test_purposes = obj.optString( "test_purposes" );
				item.introduction = obj.optString( "introduction" );
				exceptionIndicatorList.add( item );
			}
		}
	}

	public List<NExceptionIndicator> getExceptionIndicatorList()
	{
		return exceptionIndicatorList;
	}
}
