/*
 * Reads the reply to starting a voice recording: a session ID, then a one-byte result. setResult
 * lets callers overwrite the parsed code.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief  开始一段录音的请求的回应
 *
 */
public class U2C_RESP_CHAT_VOICEBEGIN extends InPacket {
	private long sessionID;
	private int result;

	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		sessionID = get4(data);
		result = get1(data);
	}
	public void setResult(int result) {
		this.result = result;
	}
	public long getSessionID() {
		return sessionID;
	}

	public int getResult() {
		return result;
	}
}
