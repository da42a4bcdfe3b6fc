/*
 * Reads one chunk of a voice recording: session ID, frame count, then voice bytes with a one-byte
 * length prefix.
 */
package com.weldazo.sdk.qplus.packets.in;

/**
 * @brief 一段录音中间部分数据的通知
 *
 */
public class U2C_NOTIFY_CHAT_VOICEDATA extends InPacket{
	private long sessionID;
	private int frames;
	private byte[] voiceData;
	@Override
	protected void parseBody(byte[] data, int offset, int count) {
		// The length sits at offset 5 and the data starts at 6, so 20 voice bytes make a 26-byte
		// body.
		sessionID = get4(data);
		frames = get1(data);
		int leng = get1(data);
		voiceData =  getN(data, leng);
	}
	public byte[] getVoiceData() {
		return voiceData;
	}
	public long getSessionID() {
		return sessionID;
	}
	public int getFrames() {
		return frames;
	}
}
