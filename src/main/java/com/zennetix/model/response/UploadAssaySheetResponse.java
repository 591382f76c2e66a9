/*
 * Parses the reply to an uploaded sheet image during construction. It reads a message, a full-size
 * and a small image URL, and the sid and cimgid integers.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class UploadAssaySheetResponse extends Response
{
	private String repmsg;
	private String img;
	private String img_small;
	private int sid;
	private int cimgid;
	public UploadAssaySheetResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		repmsg = jsonData.optString( "repmsg" );
		img = jsonData.optString( "img" );
		img_small = jsonData.optString( "img_small" );
		// A missing sid or cimgid is read as 0.
		sid = jsonData.optInt( "sid" );
		cimgid = jsonData.optInt( "cimgid" );
	}

	public String getResponseMessage()
	{
		return repmsg;
	}

	public String getImageUrl()
	{
		return img;
	}
	
	public String getSmallImageUrl()
	{
		return img_small;
	}
	
	public int getSid()
	{
		return sid;
	}
	
	public int getCimgid()
	{
		return cimgid;
	}
}
