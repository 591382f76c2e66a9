/*
 * Wraps MainActivity's support FragmentManager so callers can open pages on top of the current
 * one; each push adds the fragment to the container and records it on the back stack, so Back
 * removes it.
 */
package com.zennetix.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zennetix.R;
import com.zennetix.ui.MainActivity;

/**
 * 页面控制器：管理MainActivity中的Fragment，新页面压入回退栈
 */
public class Controller {

	private final MainActivity activity;

	public Controller(MainActivity activity) {
		this.activity = activity;
	}

	public FragmentManager fm() {
		return activity.getSupportFragmentManager();
	}

	public FragmentTransaction ft() {
		return fm().beginTransaction();
	}

	/**
	 * 在所有页面之上打开一个页面，返回键关闭它
	 */
	public void pushFragment(Fragment fragment) {
		// add rather than replace keeps earlier fragments underneath; commitAllowingStateLoss lets
		// the push go through even after the activity has saved its state.
		ft().add(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
	}
}
