/*
 * Fills a list of FeedbackChat objects from the reply's "data" array while the base Response
 * constructor runs, and getFeedbackChatList then returns that list.
 */
package com.zennetix.model.response;

import com.zennetix.model.FeedbackChat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionFeedbackResponse extends Response
{
	private List<FeedbackChat>     feedbackChatList;
	public OptionFeedbackResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		// The list is created before the array check, so a reply without "data" gives an empty
		// list. It stays null only when parseJson never ran.
		feedbackChatList = new ArrayList<FeedbackChat>();
		JSONArray data = jsonData.optJSONArray( "data" );
		if ( null != data )
		{
			for ( int i = 0; i < data.length(); i ++ )
			{
				JSONObject tmp = data.optJSONObject( i );
				FeedbackChat chat = new FeedbackChat();
				chat.content = tmp.optString( "content" );
				// The created value is scaled by 1000, so 1500 becomes 1500000. A missing key
				// gives 0.
				chat.created = tmp.optLong( "created" ) * 1000;
				chat.did = tmp.optString( "did" );
				chat.id = tmp.optInt( "id" );
				chat.re_content = tmp.optString("re_content");
				chat.type = tmp.optInt( "type" );
				feedbackChatList.add( chat );
			}
		}
	}

	public List<FeedbackChat> getFeedbackChatList()
	{
		return feedbackChatList;
	}
}
