/*
 * Callbacks for one login attempt, reporting success or failure between start and finish.
 */
package com.zennetix.controller;

public interface LoginListener {
	/**
	 * 开始登陆
	 */
	public void startLogin();

	/**
	 * 登陆成功
	 */
	public void loginSccuess();
	
	/**
	 * 登陆失败
	 */
	public void loginFail(String error);
	
	/**
	 * 登陆结束
	 */
	public void finishLogin();
}
