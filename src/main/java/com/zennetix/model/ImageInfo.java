/*
 * Pairs an image's absolute path with its selection flag.
 */
package com.zennetix.model;

public class ImageInfo {
	public String absolutePath;// 图片绝对路径
	public boolean checked;// 是否选中
}
