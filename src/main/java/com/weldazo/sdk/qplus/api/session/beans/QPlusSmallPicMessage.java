/*
 * Small-image message; it only presets the SMALL_IMAGE type and keeps content unchanged.
 */
package com.weldazo.sdk.qplus.api.session.beans;

/**
 * 小图消息
 *
 */
public class QPlusSmallPicMessage extends QPlusMessage {

	public QPlusSmallPicMessage() {
		super.setType(QPlusMessageType.SMALL_IMAGE);
	}
}
