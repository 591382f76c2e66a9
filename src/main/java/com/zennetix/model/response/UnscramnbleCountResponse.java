/*
 * Parses a reply holding repmsg and one integer, number, during construction. number is 0 when the
 * key is absent.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class UnscramnbleCountResponse extends Response
{
	private String repmsg;
	private int number;
	
		public UnscramnbleCountResponse( String jsonData )
			{
				super( jsonData );
			}

		@Override
		protected void parseJson( JSONObject jsonData )
		{
			repmsg = jsonData.optString( "repmsg" );
			number = jsonData.optInt( "number" );
		}

		public String getRepmsg() {
			return repmsg;
		}

		public int getNumber() {
			return number;
		}

	
}
