package com.weldazo.sdk.qplus.api.session.beans;

/**
 * 文本消息
 *
 */
public class QPlusTextMessage extends QPlusMessage {

	/**
	 * The text is held as UTF-8 bytes in the plain content field of the base class.
	 */
	public QPlusTextMessage() {
		// Every text message carries TEXT from construction on.
		super.setType(QPlusMessageType.TEXT);
	}
}
