/*
 * Receives AutoFindState changes from CameraView, one call for each change.
 */
package org.ixvenex;

/**
 * Camera扫描多边形的监听，有接近和离开的状态
 */
public interface FindBordersListener {
	public void onFindChanged(AutoFindState findState);
}
