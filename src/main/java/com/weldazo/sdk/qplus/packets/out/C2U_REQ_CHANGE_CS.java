/*
 * Builds a reply-expecting request to move to another CS; the body is just the 4-byte current
 * session ID.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * @des: 由C发起，要求转其它CS解决
 */
public class C2U_REQ_CHANGE_CS extends OutPacket {

	public C2U_REQ_CHANGE_CS changeCS(long currentSessionID) {
		init();
		needReply = true;
		int len = put4(currentSessionID);
		postLen(len);
		return this;
	}
}
