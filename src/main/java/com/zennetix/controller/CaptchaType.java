/*
 * Captcha purposes, whose integers AccountController sends as the "reqmode" parameter.
 */
package com.zennetix.controller;

public enum CaptchaType {
	/** 注册  */
	Register(1),
	/** 修改密码 */
	ModifyPassword(2),
	/** 绑定手机号 */
	Bind(3);
	
	private final int type;
	
	private CaptchaType(int type) {
		this.type = type;
	}
	
	public int getTypeValue(){
		return this.type;
	}
}
