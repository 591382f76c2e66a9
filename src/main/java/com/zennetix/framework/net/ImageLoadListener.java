/*
 * Declares three callbacks for when an image load starts, fails and finishes.
 */
package com.zennetix.framework.net;

public interface ImageLoadListener {

	void onLoadImageStart();
	
	void onLoadImageFaild();

	void onLoadImageFinish();
}
