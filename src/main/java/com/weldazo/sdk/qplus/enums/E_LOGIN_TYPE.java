package com.weldazo.sdk.qplus.enums;

/**
 * 登陆类型定义
 *
 */
public enum E_LOGIN_TYPE {

	/**
	 * 临时账号登陆
	 */
	ELT_DEVICE, 
	/**
	 * User id
	 */
	ELT_USERID, 
	/**
	 * 手机号码
	 */
	ELT_PHONE,
	/**
	 * 平台注册用户名
	 */
	ELT_USERNAME, 
	/**
	 *邮箱 
	 */
	ELT_MAIL,
	/**
	 * 腾讯QQ
	 */
	ELT_QQ,
	/**
	 * 新浪
	 */
	ELT_SINA
	
	
}
