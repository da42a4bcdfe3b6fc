package com.weldazo.sdk.qplus.enums;

/**
 * 消息类型定义
 *
 */
public enum E_MESSAGE_TYPE {
	
	// 文本消息
	EMT_TEXT,
	// res_url,文件id
	EMT_RESURL,
	// 小图消息
	EMT_PIC,
	// 大图消息,包括离线和在线两种方式
	EMT_PICEX,
	//离线录音消息,自带resource
	EMT_VOICEFILE,
	/**
	 * No comment shown; it sits last, so its ordinal is 5.
	 */
	EMT_NOTIFY
}
