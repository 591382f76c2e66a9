/*
 * Serializable holder for one home category entry's text, image and link fields.
 */
package com.zennetix.model;

import java.io.Serializable;

public class HomeCategoryInfo implements Serializable {
	public String title;
	public String desc;
	public String controller;
    public String model;
	public String head_img;
	public String url;
}
