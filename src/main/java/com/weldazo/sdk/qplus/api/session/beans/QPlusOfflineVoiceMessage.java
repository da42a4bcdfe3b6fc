/*
 * Offline voice message whose content bytes are just its resource id as a string: setContent
 * decodes bytes into resID and getContent encodes it back.
 */
package com.weldazo.sdk.qplus.api.session.beans;

import com.weldazo.sdk.qplus.utils.StringUtil;

/**
 * 离线录音消息
 *
 */
public class QPlusOfflineVoiceMessage extends QPlusVoiceMessage  {
	
	public QPlusOfflineVoiceMessage(){
		super.setType(QPlusMessageType.VOICE_FILE);
	}

	@Override
	public void setContent(byte[] content) {
		setResID(StringUtil.getString(content));
	}
	
	@Override
	public byte[] getContent() {
		return StringUtil.getBytes(getResID());
	}
}
