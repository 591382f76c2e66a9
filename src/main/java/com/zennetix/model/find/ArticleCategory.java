/*
 * Serializable holder for one article category's id, icon, model and name.
 */
package com.zennetix.model.find;

import java.io.Serializable;

public class ArticleCategory implements Serializable{
	public String cateid;
	public String icon;
	public String model;
	public String name;
}
