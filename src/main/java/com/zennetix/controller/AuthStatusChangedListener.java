package com.zennetix.controller;

import com.zennetix.model.User;

/**
 * （登录/退出/刷新数据）状态发生变化的监听器
 * @see AccountController
 * @see User
 */
public interface AuthStatusChangedListener {

	/**
	 * 登录的事件响应接口.登录时会被调用
	 * @param user 登录的用户
	 */
	public void onLogin(User user);

	/**当用户退出登录时调用此方法
	 */
	public void onLogout();
	
	/**当用户资料更改/更新后会被调用
	 * @param user
	 */
	public void onRefreshUserData(User user);
}
