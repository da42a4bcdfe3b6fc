/*
 * Message kinds; stored rows keep their ordinals, so order must not change.
 */
package com.weldazo.sdk.qplus.api.session.beans;

/**
 * 消息类型定义
 *
 * 文本，录音，小图，大图，离线录音，未知
 */
public enum QPlusMessageType {
	TEXT, VOICE, SMALL_IMAGE, BIG_IMAGE, VOICE_FILE, UNKNOWN 
}
