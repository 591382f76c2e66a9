/*
 * Reads four top-level strings of a registration reply once, during construction, and exposes them
 * through getters. Status codes come from the base Response.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class RegisterResponse extends Response
{
	private String repmsg;
	private String token;
	private String ackout;
	private String userid;

	public RegisterResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		// A missing key leaves the field as an empty string.
		repmsg = jsonData.optString( "repmsg" );
		token = jsonData.optString( "token" );
		ackout = jsonData.optString( "ackout" );
		userid = jsonData.optString( "userid" );
	}

	public String getResponseMessage()
	{
		return repmsg;
	}

	public String getToken()
	{
		return token;
	}

	public String getAckout()
	{
		return ackout;
	}
	
	public String getUserid()
	{
		return userid;
	}
}
