/*
 * Serializable channel entry holding a name, a category id, selection and enabled flags and a
 * position; equality and hashing use only name and cateid.
 */
package com.zennetix.model.find;

import java.io.Serializable;

public class FindChannelItem implements Serializable {
	private static final long serialVersionUID = -6465237897027410019L;

	public FindChannelItem() {
	}

	/**
	 * The Boolean arguments are unboxed into primitive fields, so they must be non-null; position
	 * is left at 0.
	 */
	public FindChannelItem(String name, String cateid, Boolean selected, Boolean enabled) {
		this.name = name;
		this.cateid = cateid;
		this.selected = selected;
		this.enabled = enabled;
	}

	/** 频道名称 */
	public  String name;
	/** 分类id */
	public  String cateid;
	public  boolean selected;
	public  boolean enabled;
	/**
	 * Has no getter or setter and is left out of toString, equals and hashCode.
	 */
	public int position;

	public String getName() {
		return name;
	}

	public String getCateid() {
		return cateid;
	}

	public boolean getSelected() {
		return selected;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return "FindChannelItem{" +
				"name='" + name + '\'' +
				", cateid='" + cateid + '\'' +
				", selected=" + selected +
				", enabled=" + enabled +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		// Matches on name and cateid only, so items that differ just in selected, enabled or
		// position compare equal.
		FindChannelItem item = (FindChannelItem) o;
		return name.equals(item.name) && (cateid == null ? item.cateid == null : cateid.equals(item.cateid));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, counting a null field as 0.
		int result = name != null ? name.hashCode() : 0;
		return 31 * result + (cateid != null ? cateid.hashCode() : 0);
	}
}
