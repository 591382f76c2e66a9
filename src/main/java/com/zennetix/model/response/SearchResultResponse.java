/*
 * Builds a list of SearchResultItem from each object in the reply's "data" array while the object
 * is being constructed. A reply with no "data" leaves the list empty.
 */
package com.zennetix.model.response;

import android.text.TextUtils;

import com.zennetix.model.assaysheet.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultResponse extends Response
{
	private List<SearchResultItem>    searchResultItemList;
	public SearchResultResponse( String jsonData )
	{
		super( jsonData );
	}

	@Override
	protected void parseJson( JSONObject jsonData )
	{
		searchResultItemList = new ArrayList<SearchResultItem>();
		JSONArray msg_arr = jsonData.optJSONArray( "data" );
		if ( msg_arr != null )
		{
			for ( int i = 0; i < msg_arr.length(); i++ )
			{
				JSONObject obj = msg_arr.optJSONObject( i );
				SearchResultItem item = new SearchResultItem();
				item.name = obj.optString( "name" );
				item.en_name = obj.optString( "en_name" );
				// The JSON key read here is "ca_id", while the field is cate_id.
				item.cate_id = obj.optInt( "ca_id" );
				item.cate_name = obj.optString( "cate_name" );
				item.icon = obj.optString( "icon" );
				// optString turns a JSON null into the text "null", and that text is replaced with
				// a Java null. An empty icon stays an empty string, so icon can be a value, an
				// empty string or null.
				if(!TextUtils.isEmpty(item.icon) && item.icon.equals("null")){
					item.icon = null;
				}
				searchResultItemList.add( item );
			}
		}
	}

	public List<SearchResultItem> getSearchResultItemList()
	{
		return searchResultItemList;
	}
	
}
