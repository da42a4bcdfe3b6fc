/*
 * Builds a voice data packet: session ID, frame count, data length, then the first dlen bytes of
 * data.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * @des: 传输语音数据(可能是多帧数据)
 */
public class C2U_REQ_CHAT_VOICEDATA extends OutPacket {

	public C2U_REQ_CHAT_VOICEDATA sendVoiceData(long sessionID, int dlen,
			byte[] data, int frames) {
		init();
		// 此包无需回复
		int len = 0;
		// 会话ID
		len += put4(sessionID);
		// 语音帧数
		len += put1((byte) frames);
		// 语音数据长度
		len += put1((byte) dlen);
		// 语音数据
		len += putN(data, 0, dlen);
		postLen(len);
		return this;
	}

}
