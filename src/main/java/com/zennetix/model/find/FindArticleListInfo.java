/*
 * Serializable record for one entry of an article list, filled field by field by
 * FindArticleListResponse; toString prints every field for logging.
 */
package com.zennetix.model.find;

import java.io.Serializable;

public class FindArticleListInfo implements Serializable{
	
	public String aid;
	public String head_img;
	public int view;
	public String title;
	public String description;
	public String created;
	
	@Override
	public String toString() {
		return "FindArticleListInfo{" +
				"aid='" + aid + '\'' +
				", head_img='" + head_img + '\'' +
				", view=" + view +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", created='" + created + '\'' +
				'}';
	}
}
