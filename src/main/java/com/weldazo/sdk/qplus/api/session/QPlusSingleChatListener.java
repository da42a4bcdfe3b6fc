/*
 * Receives the chat events that SingleChatHandler dispatches, one method per session message code,
 * with boolean success flags taken from arg1 being zero.
 */
package com.weldazo.sdk.qplus.api.session;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.beans.CS;

public interface QPlusSingleChatListener {
	void onReceiveMessage(QPlusMessage msg);

	void onReceiveVoiceData(QPlusVoiceMessage msg);

	void onReceiveVoiceEnd(QPlusVoiceMessage msg);

	void onStartVoice(QPlusVoiceMessage msg);

	void onStopVoice(QPlusVoiceMessage msg);

	/**
	 * time arrives as an int in arg2 and is widened to long.
	 */
	void onRecording(QPlusVoiceMessage msg, int net, long time);

	void onRecordError(RecordError error);

	void onSendMessage(boolean success, QPlusMessage msg);

	void onSessionBegin(boolean success, long csId);

	void onSessionEnd(boolean success, long csId);

	void onNotifySessionEnd(long csId);

	void onNotifySessionBegin(long sessionId);
	
	void onChangeCS(boolean success, boolean isNew, long csId);
	
	void onGetCurCSInfo(CS cs);
}
