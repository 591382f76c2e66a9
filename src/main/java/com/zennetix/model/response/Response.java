/*
 * Base for every reply parser. The constructor parses the text, stores both status codes and then
 * calls the subclass's parseJson. Fields set there must have no initializer, because initializers
 * run after this constructor and would overwrite them.
 */
package com.zennetix.model.response;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response implements Serializable
{
	public static final int FAIL = 0;
	public static final int OK = 1;
	public static final int TOKEN_TIMEOUT = -1;
	protected int repstatus = FAIL;
	protected int status = FAIL;

	public Response( String jsonData )
	{
		if ( !TextUtils.isEmpty( jsonData ) )
		{
			JSONObject tmp;
			try
			{
				tmp = new JSONObject( jsonData );
				this.repstatus = tmp.optInt( "repstatus" );
				this.status = tmp.optInt("status");
				parseJson( tmp );
			}
			catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}
	}

	protected abstract void parseJson( JSONObject jsonData );

	public int getResponseCode()
	{
		// repstatus wins unless it is FAIL (0). With repstatus 0 and status 1 this returns 1, and
		// a reply lacking both keys returns 0.
		if(repstatus != FAIL){
			return repstatus;
		} else {
			return status;
		}
	}
	
	public int getResponseCodeForFind(){
		return status;
	}
}
