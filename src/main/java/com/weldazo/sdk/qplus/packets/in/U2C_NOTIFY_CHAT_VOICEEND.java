/*
 * Reads the end of a voice recording, which carries only a four-byte session ID.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  一段录音结束的通知
 *
 */
public class U2C_NOTIFY_CHAT_VOICEEND extends InPacket {

	private long sessionID;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		sessionID = get4(data);
	}

	public long getSessionID() {
		return sessionID;
	}
}
