/*
 * Receives the key presses other than back that RootActivity forwards, and returns whether the key
 * was handled.
 */
package com.zennetix.framework.app;

import android.view.KeyEvent;

/**
 * <p>
 * 
 * app里的activity设置事件拦截
 *
 */
public interface KeyCallBack {
	
	public boolean onKeyDown(int keyCode, KeyEvent event);
	
}
