/*
 * Builds the reply-expecting notice that voice sending has finished; the body is only the 4-byte
 * session ID.
 */
package com.weldazo.sdk.qplus.packets.out;

/**
 * <pre>
 * 
 * 
 * 	C->U 	
 * 	通知服务器语音发送完成
 * 
 * 
 */
public class C2U_REQ_CHAT_VOICEEND extends OutPacket {

	public C2U_REQ_CHAT_VOICEEND stopVoice(long sessionID) {
		init();
		needReply = true;
		int len = 0;
		//会话ID
		len += put4(sessionID);
		postLen(len);
		return this;
	}

}
