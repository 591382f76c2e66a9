/*
 * Serializable record for one picture entry with image URL, name, link URL, model and description,
 * filled by FindHealthPicturesResponse; toString prints all five fields.
 */
package com.zennetix.model.find;

import java.io.Serializable;

public class FindHealthPicturesInfo implements Serializable{
	
	public String img_url;
    public String name;

	public String url;
	public String model;
	public String description;
	
	@Override
	public String toString() {
		return "FindHealthPicturesInfo{" +
				"img_url='" + img_url + '\'' +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				", model='" + model + '\'' +
				", description='" + description + '\'' +
				'}';
	}
}
