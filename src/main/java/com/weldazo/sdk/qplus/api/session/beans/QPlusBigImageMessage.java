/*
 * Holds a large-image message: a resource URL, an optional local file and thumbnail bytes, and
 * builds its content from the URL and thumbnail instead of a stored content field.
 */
package com.weldazo.sdk.qplus.api.session.beans;

import com.weldazo.sdk.qplus.utils.ImageUtil;

import java.io.File;

/**
 * 大图消息
 *
 */
public class QPlusBigImageMessage extends QPlusMessage {
	private String resURL;
	private File resFile;
	private byte[] thumbData;
	
	public QPlusBigImageMessage(){
		super.setType(QPlusMessageType.BIG_IMAGE);
	}
	
	public String getResURL() {
		return resURL;
	}
	public void setResURL(String resURL) {
		this.resURL = resURL;
	}
	public File getResFile() {
		return resFile;
	}
	public void setResFile(File resFile) {
		this.resFile = resFile;
	}
	public byte[] getThumbData() {
		return thumbData;
	}
	public void setThumbData(byte[] thumbData) {
		this.thumbData = thumbData;
	}
	
	@Override
	public byte[] getContent() {
		byte[] content;
		// A null thumbData makes thumbData.length throw, and any exception from makeImagePacket
		// also leaves a one-byte array as content.
		try {
			content = ImageUtil.makeImagePacket(0, resURL, thumbData,
					thumbData.length);
		} catch (Exception e) {
			content = new byte[1];
		}
		return content;
	}

}
