/*
 * Reads the start of a voice recording as a four-byte session ID followed by a four-byte date.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief 开始一段录音的通知
 *
 */
public class U2C_NOTIFY_CHAT_VOICEBEGIN extends InPacket{
	private long sessionID;
	private long date;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		sessionID = get4(data);
		date = get4(data);
	}

	public long getDate() {
		return date;
	}

	public long getSessionID() {
		return sessionID;
	}

}
