/*
 * Parses a user profile reply into five strings. The four profile fields are cleaned so that a
 * JSON null reaches callers as an empty string.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class UserInfoResponse extends Response
{
	private String repmsg;
	private String username;
	private String img;
	private String phone;
	private String explain;

	public UserInfoResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		repmsg = jsonData.optString( "repmsg" );
		username = jsonData.optString( "username" );
		img = jsonData.optString( "img" );
		phone = jsonData.optString( "phone" );
		explain  = jsonData.optString( "explain" );
		// optString never returns null here, so these equals calls cannot throw. It does render a
		// JSON null as the text "null", which becomes "". repmsg is not cleaned.
		if(img.equals("null")){
			img = "";
		}
		if (username.equals("null")) {
			username = "";
		}
		if(phone.equals("null")){
			phone = "";
		}
		if(explain.equals("null")){
			explain = "";
		}
	}

	public String getResponseMessage()
	{
		return repmsg;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPhotoImageUrl()
	{
		return img;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getExplain(){
		return explain;
	}
}
