/*
 * Declares a single no-argument callback, onNewIntent, for implementers to supply.
 */
package com.zennetix.framework.app;

public interface OnNewIntent {
	
	void onNewIntent();

}
