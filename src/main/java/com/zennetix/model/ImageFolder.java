/*
 * Holds one album folder's path, cover image path, image count and selection flag.
 */
package com.zennetix.model;

/**
 * 相册中的一个图片目录
 */
public class ImageFolder {
	private String dir;// 目录路径，"全部图片"为null
	private String firstImagePath;// 第一张图片的路径
	private int count;// 图片数量
	public boolean checked;// 是否选中

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * 目录名，即路径的最后一段
	 */
	public String getName() {
		// dir must not be null; for /a/b/Camera this gives Camera, and a path with no slash is
		// returned whole because lastIndexOf gives -1.
		return dir.substring(dir.lastIndexOf('/') + 1);
	}
}
