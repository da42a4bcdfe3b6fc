/*
 * Voice message holding a resource id, an optional local audio file, duration, download progress
 * and a source method flag. cursorToMessage fills resID from the res_url column, duration from
 * time and the file from filepath, and for VOICE_FILE rows also progress from pro and the content
 * blob.
 */
package com.weldazo.sdk.qplus.api.session.beans;

import java.io.File;

/**
 * 录音消息
 *
 */
public class QPlusVoiceMessage extends QPlusMessage {
	@Deprecated
	public static final int REAL = 0;
	@Deprecated
	public static final int UPLOAD = 1;
	private File resFile;
	private String resID;
	private int downProgress = 0;
	private long duration;
	/**
	 * 标示这个录音消息的来源。 REAL则是实时录音 UPLOAD则是上传已经存在的一个音频文件,
	 * 默认为REAL
	 */
	private int method = REAL;

	public QPlusVoiceMessage() {
		super.setType(QPlusMessageType.VOICE);
	}
	
	public File getResFile() {
		return resFile;
	}

	public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setResFile(File resFile) {
		this.resFile = resFile;
	}

	public int getDownProgress() {
		return downProgress;
	}

	public void setDownProgress(int downProgress) {
		this.downProgress = downProgress;
	}
}
