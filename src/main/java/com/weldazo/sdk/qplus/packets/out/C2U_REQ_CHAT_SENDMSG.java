/*
 * Builds a reply-expecting chat message: 4-byte session ID, 1-byte message type, 2-byte payload
 * length, then the payload.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * <pre>
 * 
 * 
 * 	C->U
 * 	发消息请求
 * 
 * 
 */
public class C2U_REQ_CHAT_SENDMSG extends OutPacket {

	public C2U_REQ_CHAT_SENDMSG sendMessage(long sessionID, int messageType,
			byte[] data) {
		init();
		needReply = true;
		int len = 0;
		len += put4(sessionID);// 会话ID
		len += put1((byte) messageType);// 消息类型
		// The length field is two bytes, so payloads must stay under 65536 bytes.
		len += put2(data.length);// 消息长度
		len += putN(data, 0, data.length);// 消息内容
		postLen(len);
		return this;
	}

}
