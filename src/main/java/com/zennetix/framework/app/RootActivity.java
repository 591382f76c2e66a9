package com.zennetix.framework.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Back is always consumed here and passed to manager; other keys go to callBack when one is set.
 * manager is not assigned in this class and must be set before any fragment or key method is used.
 */
public abstract class RootActivity extends FragmentActivity {
	
	public StackManager	manager;
	
	public KeyCallBack				callBack;
	
	/**
	 * 设置Fragment。
	 * 
	 * @param layoutId
	 *            容器LayoutId。
	 * @param fragment
	 *            RootFragment.
	 */
	public void setFragment(int layoutId, RootFragment fragment) {
		manager.setFragment(layoutId, fragment);
	}
	
	/**
	 * 添加Fragment。
	 * 
	 * @param layoutId
	 *            容器LayoutId。
	 * @param fragment
	 *            RootFragment.
	 */
	public void addFragment(int layoutId, RootFragment fragment) {
		manager.addFragment(layoutId, null, fragment);
	}

	/**
	 * 添加Fragment。
	 * 
	 * @param layoutId
	 *            容器LayoutId。
	 * @param fragment
	 *            RootFragment.
	 * @param params
	 *            参数.
	 */
	public void addFragment(int layoutId, RootFragment fragment, Bundle params) {
		manager.addFragment(layoutId, null, fragment, params);
	}
	
	/**
	 * 添加Fragment并指定栈模式
	 *
	 * @param layoutId
	 * @param fragment
	 * @param params
	 * @param createType
	 */
	public void addFragment(int layoutId, RootFragment fragment, Bundle params, int createType) {
		manager.addFragment(layoutId, null, fragment, params, createType);
	}
	
	/**
	 * 显示Fragment。
	 * 
	 * @param fragment
	 *            RootFragment.
	 * */
	public void showFragment(RootFragment fragment) {
		manager.show(fragment);
	}
	
	/** 动画设置 */
	public void setAnim(int enterA, int enterB, int outA, int outB) {
		manager.setAnim(enterA, enterB, outA, outB);
	}
	
	/**
	 * 初始化一些其他的东西
	 * 
	 */
	public void onCreateNow(Bundle savedInstanceState) {
	}
	
	/**
	 * Final so subclasses cannot bypass the Back routing; register a KeyCallBack to handle other
	 * keys instead.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				handle = true;
				manager.onBackPressed();
				break;
			default:
				// When callBack is set, the default handling is skipped entirely, so the callback
				// alone decides whether the key is consumed.
				handle = callBack != null ? callBack.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
				break;
		}
		return handle;
	}
	
	/**
	 * 设置按键的回调接口
	 * 
	 * @param callBack
	 *            接口变量
	 */
	public void setKeyCallBack(KeyCallBack callBack) {
		this.callBack = callBack;
	}
	
}
