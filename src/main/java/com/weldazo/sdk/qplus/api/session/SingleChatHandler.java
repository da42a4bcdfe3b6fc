/*
 * Android Handler that turns the session's posted Messages into listener calls. msg.what picks the
 * callback, obj carries the message, error, id or CS, and arg1 equal to zero means success. Codes
 * without a case are ignored.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Handler;
import android.os.Message;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.beans.CS;

import java.util.ArrayList;
import java.util.List;

class SingleChatHandler extends Handler {

	/**
	 * A plain list that allows duplicates, so a listener added twice is called twice and remove
	 * drops one occurrence.
	 */
	List<QPlusSingleChatListener> chatListeners = new ArrayList<QPlusSingleChatListener>();

	void addListener(QPlusSingleChatListener listener) {
		chatListeners.add(listener);
	}

	boolean removeListener(QPlusSingleChatListener listener) {
		return chatListeners.remove(listener);
	}

	void removeListeners() {
		chatListeners.clear();
	}

	/**
	 * Overrides dispatchMessage instead of handleMessage, so a Runnable posted to this handler is
	 * not run.
	 */
	@Override
	public void dispatchMessage(Message msg) {
		if (chatListeners != null) {
			// Iterating a snapshot lets a listener add or remove listeners during its callback
			// without a ConcurrentModificationException; the change applies from the next message.
			Object[] tempList = chatListeners.toArray();
			switch (msg.what) {
			case QPlusSession.MSG_RECEIVE_MSG:
				for (Object listener : tempList) {
					((QPlusSingleChatListener) listener)
							.onReceiveMessage((QPlusMessage) msg.obj);
				}
				break;
			case QPlusSession.MSG_RECEIVE_VOICE_DATA:
				for (Object listener : tempList) {
					((QPlusSingleChatListener) listener)
							.onReceiveVoiceData((QPlusVoiceMessage) msg.obj);
				}
				break;
			case QPlusSession.MSG_RECEIVE_VOICE_END:
				for (Object listener : tempList) {
					((QPlusSingleChatListener) listener)
							.onReceiveVoiceEnd((QPlusVoiceMessage) msg.obj);
				}
				break;
			case QPlusSession.MSG_START_VOICE:
				for (Object listener : tempList) {
					((QPlusSingleChatListener) listener)
							.onStartVoice((QPlusVoiceMessage) msg.obj);
				}
				break;
			case QPlusSession.MSG_RECORDING:
				for (Object listener : tempList) {
					((QPlusSingleChatListener) listener).onRecording(
							(QPlusVoiceMessage) msg.obj, msg.arg1, msg.arg2);
				}
				break;
			// Only arg1 0 is success; any other value, such as the 1 posted after a failed upload,
			// is reported as failure.
			case QPlusSession.MSG_SEND_MSG:
				QPlusMessage message = (QPlusMessage) msg.obj;
				for (Object listener : tempList) {
					if (msg.arg1 == 0) {
						((QPlusSingleChatListener) listener).onSendMessage(true,
								message);
					} else {
						((QPlusSingleChatListener) listener).onSendMessage(false,
								message);
					}
				}
				break;
			case QPlusSession.MSG_RECORD_STOP:
				for (Object listener : tempList) {
					((QPlusSingleChatListener) listener)
							.onStopVoice((QPlusVoiceMessage) msg.obj);
				}
				break;
			case QPlusSession.MSG_RECORD_ERROR:
				for (Object listener : tempList) {
					((QPlusSingleChatListener) listener)
							.onRecordError((RecordError) msg.obj);
				}
				break;
			// For the session codes, obj must be a non-null Long, because it is unboxed into the
			// long parameter.
			case QPlusSession.MSG_SESSION_BEGIN:
				for (Object listener : tempList) {
					if (msg.arg1 == 0) {
						((QPlusSingleChatListener) listener).onSessionBegin(true, (Long)msg.obj);
					} else {
						((QPlusSingleChatListener) listener).onSessionBegin(false, (Long)msg.obj);
					}
				}
				break;
			case QPlusSession.MSG_SESSION_END:
				for (Object listener : tempList) {
					if (msg.arg1 == 0) {
						((QPlusSingleChatListener) listener).onSessionEnd(true, (Long)msg.obj);
					} else {
						((QPlusSingleChatListener) listener).onSessionEnd(false, (Long)msg.obj);
					}
				}
				break;
			// On success, arg2 0 means a new CS. On failure, isNew is passed as true whatever arg2
			// holds.
			case QPlusSession.MSG_SESSION_CHANGE:
				for (Object listener : tempList) {
					if (msg.arg1 == 0) {
						((QPlusSingleChatListener) listener).onChangeCS(true, msg.arg2 == 0, (Long)msg.obj);
					} else {
						((QPlusSingleChatListener) listener).onChangeCS(false, true, (Long)msg.obj);
					}
				}
				break;
				
			// obj must be a CS, or the cast throws.
			case QPlusSession.MSG_CS_INFO_CHANGE:
				for (Object listener : tempList) {
					((QPlusSingleChatListener)listener).onGetCurCSInfo((CS)msg.obj);
				}
				break;
			}
		}
	}
}
