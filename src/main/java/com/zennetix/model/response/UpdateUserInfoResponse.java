/*
 * Parses the reply to a user-info update, which carries only repmsg. The status codes are kept by
 * the base Response.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class UpdateUserInfoResponse extends Response
{
	private String repmsg;

	public UpdateUserInfoResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		repmsg = jsonData.optString( "repmsg" );
	}

	public String getResponseMessage()
	{
		return repmsg;
	}
}
