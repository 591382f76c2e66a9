/*
 * Parses a reply that carries only repmsg, read once during construction. The status codes are
 * kept by the base Response.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class SuggestResponse extends Response
{
	private String repmsg;

	public SuggestResponse( String jsonData )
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
