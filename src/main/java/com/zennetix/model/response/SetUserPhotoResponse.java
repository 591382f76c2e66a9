/*
 * Parses the reply to a photo change during construction. It keeps the message and the mem_img
 * value that getNewPhotoUrl returns.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class SetUserPhotoResponse extends Response
{
	private String repmsg;
	private String mem_img;

	public SetUserPhotoResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		repmsg = jsonData.optString( "repmsg" );
		mem_img = jsonData.optString( "mem_img" );
	}

	public String getResponseMessage()
	{
		return repmsg;
	}
	
	public String getNewPhotoUrl()
	{
		return mem_img;
	}
}
