/*
 * Keeps one chat session's queue of outgoing messages and its queue of voice clips, and reports
 * each outcome by posting numbered Android Messages to a Handler. Text, picture and offline
 * messages wait in sendMessageList and go out one at a time: triggerSendMessage sends the head,
 * and onSendMessage, called with the reply, removes the head, posts the result and sends the next
 * one. Recording starts in startVoice, and the recorder then calls back into this class. A
 * finished clip is either uploaded by FileUploader and then sent as an offline message, or
 * streamed through a voice request driven by onSendVoiceStart and onSendVoiceEnd. Subclasses
 * supply the transport through the abstract methods.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Handler;
import android.os.Message;

import com.weldazo.sdk.qplus.api.codec.FilePlayer;
import com.weldazo.sdk.qplus.api.codec.FileSender;
import com.weldazo.sdk.qplus.api.codec.FileUploader;
import com.weldazo.sdk.qplus.api.codec.RecorderTask;
import com.weldazo.sdk.qplus.api.codec.WhineMode;
import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusSmallPicMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusTextMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.packets.out.OutPacket;
import com.weldazo.sdk.qplus.utils.ImageUtil;
import com.weldazo.sdk.qplus.utils.Log;
import com.weldazo.sdk.qplus.utils.StringUtil;
import com.weldazo.sdk.qplus.utils.TimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements the recorder, voice-sender and uploader listener interfaces, so the session itself
 * receives the callbacks from all three.
 */
public abstract class QPlusSession implements RecorderTask.RecordingListener,
		FileSender.VoiceSendListener, FileUploader.UploadListener {
	public enum SessionType {
		SingleChat,
		RoomChat;
	}

	/**
	 * These codes go into Message.what, and SingleChatHandler picks the listener call by matching
	 * them, so a new code also needs a case there.
	 */
	static final int MSG_RECEIVE_MSG = 16;
	static final int MSG_RECEIVE_VOICE_DATA = 17;
	static final int MSG_RECEIVE_VOICE_END = 18;
	static final int MSG_START_VOICE = 19;
	static final int MSG_RECORDING = 20;
	static final int MSG_SEND_MSG = 21;
	static final int MSG_GET_RES = 22;
	static final int MSG_RECORD_STOP = 23;
	static final int MSG_RECORD_ERROR = 25;

	/**
	 * Session lifecycle codes are not posted anywhere in this class.
	 */
	static final int MSG_SESSION_BEGIN = 32;
	static final int MSG_SESSION_END = 33;
	static final int MSG_SESSION_CHANGE = 34;
	
	static final int MSG_CS_INFO_CHANGE = 35;// CS info change

	/**
	 * This may be null, and every post checks it first, so a session without a handler drops its
	 * notifications.
	 */
	Handler msgHandler;
	long customerServiceID;
	long sessionID;

	/**
	 * The head is the message in flight, and it stays queued until onSendMessage polls it, so at
	 * most one message is sent at a time.
	 */
	LinkedBlockingQueue<QPlusMessage> sendMessageList;
	/**
	 * The head is the clip being streamed or the next one to stream.
	 */
	LinkedBlockingQueue<QPlusVoiceMessage> voiceMsgQueue;

	private boolean isDirty = false;
	/**
	 * Once this is set by release, later upload completions report failure instead of queueing the
	 * clip.
	 */
	private boolean isRelease = false;
	/**
	 * True while no voice request is pending. It is cleared before startSendVoiceReq so that a
	 * clip queued meanwhile does not open a second request.
	 */
	private boolean isReadyToSendVoice = true;

	/**
	 * This is non-null while a recorder is active, and it is read and written only under
	 * synchronized(this).
	 */
	RecorderTask currentRecorderTask;

	QPlusSession(long customerServiceID, long sessionID, Handler handler) {
		this.customerServiceID = customerServiceID;
		this.sessionID = sessionID;
		sendMessageList = new LinkedBlockingQueue<QPlusMessage>();
		voiceMsgQueue = new LinkedBlockingQueue<QPlusVoiceMessage>();
		msgHandler = handler;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public long getCustomerServiceID() {
		return customerServiceID;
	}

	public void setCustomerServiceID(long customerServiceID) {
		this.customerServiceID = customerServiceID;
	}

	public long getSessionID() {
		return sessionID;
	}

	abstract void sendMessageDirect(QPlusMessage message);

	abstract RecorderTask createRecorderTask(int pitch, float tempo);

	abstract void stopSendVoiceReq();

	abstract void startSendVoiceReq();

	abstract OutPacket sendVoicePackage(byte[] data, int len, int order);

	abstract File createNewIncomingVoiceFile(Object... params);

	abstract QPlusVoiceMessage getCurrentIncomeVoice(Object... params);

	abstract void setCurrentIncomeVoice(QPlusVoiceMessage voice,
			Object... params);

	abstract void writeIncomingVoiceFile(byte[] voiceData, Object... params);

	abstract void resetIncomingVoiceFile(Object... params);

	/**
	 * On an unbounded LinkedBlockingQueue, put never waits for space, so this returns false only
	 * if the calling thread is interrupted.
	 */
	boolean insertSendVoice(QPlusVoiceMessage task) {
		try {
			voiceMsgQueue.put(task);
			return true;
		} catch (InterruptedException e) {
		}
		return false;
	}

	/**
	 * Stamps the message with the current customer-service id and queues it. It goes out at once
	 * only when nothing is ahead of it; otherwise it is sent when onSendMessage drains the queue.
	 * An interrupt returns null and posts no failure.
	 */
	public QPlusMessage sendTextMessage(QPlusMessage message) {
		message.setCustomerServiceID(customerServiceID);
		try {
			sendMessageList.put(message);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		triggerSendMessage();
		return message;
	}

	/**
	 * The content becomes the bytes of the uploaded resource id. Sending is reset to false because
	 * triggerSendMessage skips a head that is already marked as sending.
	 */
	public QPlusMessage sendOfflineMessage(QPlusVoiceMessage msg) {
		msg.setContent(StringUtil.getBytes(msg.getResID()));
		msg.setSending(false);
		msg.setCustomerServiceID(customerServiceID);
		try {
			sendMessageList.put(msg);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}

		triggerSendMessage();
		return msg;
	}

	// QPlusSmallPicMessage,QPlusBigImageMessage
	public QPlusMessage sendPicMessage(QPlusMessage message) {
		message.setCustomerServiceID(customerServiceID);
		try {
			sendMessageList.put(message);
			triggerSendMessage();
		} catch (InterruptedException e) {
			if (msgHandler != null) {
				Message androidMsg = Message.obtain();
				androidMsg.what = MSG_SEND_MSG;
				androidMsg.obj = message;
				androidMsg.arg1 = 1;
				msgHandler.sendMessage(androidMsg);
			}
		}

		return message;
	}

	/**
	 * A big image carries its thumbnail, URL and local file, with content packed by ImageUtil. A
	 * small image uses the raw bytes as its content.
	 */
	public static QPlusMessage createImageMessage(byte[] smallImageData,
			boolean isBigImage, String url, String filePath) {
		QPlusMessage message = new QPlusSmallPicMessage();
		if (isBigImage) {
			message = new QPlusBigImageMessage();
			((QPlusBigImageMessage) message).setThumbData(smallImageData);
			((QPlusBigImageMessage) message).setResURL(url);
			((QPlusBigImageMessage) message).setResFile(new File(filePath));

			// smallImageData.length is read here, outside the try below, so a null thumbnail
			// throws for big images.
			byte[] data = ImageUtil.makeImagePacket(0, url, smallImageData,
					smallImageData.length);
			message.setContent(data);
		} else {
			message = new QPlusSmallPicMessage();
			message.setContent(smallImageData);
		}

		// If a setter throws, null is returned rather than a half-filled message.
		try {
			message.setDate(TimeUtil.getCurrentTime());
			message.setSending(false);
			message.setRead(true);
			message.setReceivedMsg(false);
		} catch (Exception e) {
			e.printStackTrace();
			message = null;
		}
		return message;
	}

	/**
	 * Stops any playback without its callback. Recording starts only when no recorder is active
	 * and RecorderTask.isOK() holds; otherwise RECORDER_BUSY is posted and false is returned.
	 */
	public boolean startVoice() {
		FilePlayer.getInstance().stopWithoutCallBack();
		boolean ok = true;
		synchronized (this) {
			if (currentRecorderTask == null && RecorderTask.isOK()) {
				currentRecorderTask = createRecorderTask(
						WhineMode.DEFAULT.getPitch(),
						WhineMode.DEFAULT.getTempo());
				// Method UPLOAD sends the clip through FileUploader in onStartRecord, not through the
				// voice stream.
				currentRecorderTask.getVoice().setMethod(QPlusVoiceMessage.UPLOAD);
				currentRecorderTask.setListener(this);
				currentRecorderTask.startRecord();
			} else {
				ok = false;
				if (msgHandler != null) {
					Message androidMsg = Message.obtain();
					androidMsg.what = MSG_RECORD_ERROR;
					androidMsg.obj = RecordError.RECORDER_BUSY;
					msgHandler.sendMessage(androidMsg);
				}
			}
		}
		return ok;
	}

	/**
	 * Clearing the field is what lets the next startVoice create a new recorder.
	 */
	public void stopVoice() {
		synchronized (this) {
			if (currentRecorderTask != null) {
				currentRecorderTask.stopRecorder();
				currentRecorderTask = null;
			}
		}
	}

	/**
	 * Sends the head only if it is not already in flight, so repeated calls while waiting for a
	 * reply do nothing. For example, with [A sending, B] nothing happens; after onSendMessage
	 * polls A, B is sent.
	 */
	synchronized void triggerSendMessage() {
		QPlusMessage msg = sendMessageList.peek();
		if (msg != null && !msg.isSending()) {
			msg.setSending(true);
			sendMessageDirect(msg);
		}
	}

	/**
	 * Queues the clip and opens a voice request only if none is pending. The reply arrives in
	 * onSendVoiceStart, which streams the queue head.
	 */
	void sendVoice(QPlusVoiceMessage voiceMessage) {
		insertSendVoice(voiceMessage);

		if (isReadyToSendVoice) {
			isReadyToSendVoice = false;
			startSendVoiceReq();
		}
	}

	// 释放资源
	public void release() {
		// Queued messages are dropped without any result being posted.
		sendMessageList.clear();
		voiceMsgQueue.clear();
		isRelease = true;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}

	/**
	 * A null clip, or one whose file does not exist, posts UNKNOWN_ERROR. Otherwise the clip is
	 * marked as an own, read message, routed by its method, and MSG_START_VOICE is posted with it.
	 */
	public void onStartRecord(QPlusVoiceMessage mesg) {
		Message androidMsg = Message.obtain();
		if (mesg != null) {
			File voiceFile = mesg.getResFile();
			if (voiceFile != null && voiceFile.exists()) {
				androidMsg.obj = mesg;
				mesg.setCustomerServiceID(customerServiceID);
				mesg.setRead(true);
				mesg.setReceivedMsg(false);

				// Method UPLOAD is uploaded as a file. Other methods go through the voice request
				// stream.
				if (mesg.getMethod() == QPlusVoiceMessage.UPLOAD) {
					FileUploader.getInstance().enqueueUpload(mesg, this);
				} else {
					sendVoice(mesg);
				}
				androidMsg.what = MSG_START_VOICE;
			} else {
				androidMsg.what = MSG_RECORD_ERROR;
				androidMsg.obj = RecordError.UNKNOWN_ERROR;
			}
		} else {
			androidMsg.what = MSG_RECORD_ERROR;
			androidMsg.obj = RecordError.UNKNOWN_ERROR;
		}
		if (msgHandler != null) {
			msgHandler.sendMessage(androidMsg);
		}
	}

	/**
	 * net and time travel in arg1 and arg2.
	 */
	@Override
	public void onRecording(QPlusVoiceMessage mesg, int net, int time) {
		if (msgHandler != null) {
			Message msg = Message.obtain();
			msg.what = MSG_RECORDING;
			msg.obj = mesg;
			msg.arg1 = net;
			msg.arg2 = time;
			msgHandler.sendMessage(msg);
		}
	}

	public void onStopRecording(QPlusVoiceMessage mesg) {
		if (msgHandler != null) {
			Message msg = Message.obtain();
			msg.what = MSG_RECORD_STOP;
			msg.obj = mesg;
			msgHandler.sendMessage(msg);
		}
	}

	public void onShortVoice() {
		if (msgHandler != null) {
			Message msg = Message.obtain();
			msg.what = MSG_RECORD_ERROR;
			msg.obj = RecordError.VOICE_TOO_SHORT;
			msgHandler.sendMessage(msg);
		}
	}

	public void onRecordError() {
		if (msgHandler != null) {
			Message msg = Message.obtain();
			msg.what = MSG_RECORD_ERROR;
			msg.obj = RecordError.UNKNOWN_ERROR;
			msgHandler.sendMessage(msg);
		}
	}

	/**
	 * Each chunk from FileSender is passed straight to the transport, together with its order
	 * number.
	 */
	public void onBufferReady(byte[] buffer, int bufferSize, int order) {
		sendVoicePackage(buffer, bufferSize, order);
	}

	/**
	 * Closes the voice request once the file is fully sent; the end reply comes back through
	 * onSendVoiceEnd.
	 */
	public void onSendComplete() {
		stopSendVoiceReq();
	}

	/**
	 * Must run once for each sendMessageDirect call, because it removes the head whatever the
	 * result. preResult becomes arg1, and SingleChatHandler treats 0 as success.
	 */
	synchronized void onSendMessage(int preResult) {
		Log.d("", "发送消息结果 ： " + preResult);
		QPlusMessage msg = sendMessageList.poll();
		
		Message androidMsg = Message.obtain();
		androidMsg.what = MSG_SEND_MSG;
		assert msg != null;

		if (msgHandler != null) {
			androidMsg.obj = msg;
			androidMsg.arg1 = preResult;
			msgHandler.sendMessage(androidMsg);
		}

		triggerSendMessage();
	}

	/**
	 * Builds an incoming message from its type and raw bytes. A big image is split by ImageUtil
	 * into URL and thumbnail, and a voice file's bytes become its resource id. Any other type
	 * returns null.
	 */
	static synchronized QPlusMessage onReceiveMessage(QPlusMessageType type,
			long receiveTime, byte[] content) {
		QPlusMessage message = null;
		switch (type) {
		case TEXT:
			message = new QPlusTextMessage();
			message.setContent(content);
			break;
		case SMALL_IMAGE:
			message = new QPlusSmallPicMessage();
			message.setContent(content);
			break;
		case BIG_IMAGE:
			message = new QPlusBigImageMessage();
			String url = ImageUtil.getImageUrl(content);
			byte[] smallPic = ImageUtil.getSmallImage(content);
			((QPlusBigImageMessage) message).setThumbData(smallPic);
			((QPlusBigImageMessage) message).setResURL(url);
			break;
		case VOICE_FILE:
			message = new QPlusVoiceMessage();
			((QPlusVoiceMessage) message).setResID(StringUtil
					.getString(content));
			break;
		}
		if (message != null) {
			message.setType(type);
			message.setDate(receiveTime);
		}

		return message;
	}

	/**
	 * Results 0 and 2 start streaming the head clip with FileSender. If the start fails or the
	 * file is missing, the clip is dropped, the request is closed and a failure is posted. Any
	 * other result clears the head's sending flag and closes the request, leaving the clip queued.
	 */
	synchronized void onSendVoiceStart(int result, long sessionID) {
		assert this.sessionID == sessionID;

		QPlusVoiceMessage task = null;
		switch (result) {
		case 0:
		case 2:
			task = voiceMsgQueue.peek();
			if (task != null) {
				try {
					FileSender sender = new FileSender(task.getResFile(), this);
					if (sender.startSend()) {
						task.setSending(true);
					} else {
						// The failed clip leaves the queue here, so the end reply for the stopped
						// request reports nothing more for it.
						voiceMsgQueue.poll();
						stopSendVoiceReq();
						if (msgHandler != null) {
							Message msg = Message.obtain();
							msg.what = MSG_SEND_MSG;
							msg.obj = task;
							msg.arg1 = 1;
							msgHandler.sendMessage(msg);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					voiceMsgQueue.poll();
					stopSendVoiceReq();
					if (msgHandler != null) {
						Message msg = Message.obtain();
						msg.what = MSG_SEND_MSG;
						msg.obj = task;
						msg.arg1 = 1;
						msgHandler.sendMessage(msg);
					}
				}
			}
			break;
		default:
			task = voiceMsgQueue.peek();
			if (task != null) {
				task.setSending(false);
			}
			stopSendVoiceReq();
			break;
		}
	}

	/**
	 * Result 0 removes the head only if it was actually streaming, and reports success. Result 1
	 * does the same and reports failure. Either way, a remaining clip starts a new request.
	 */
	synchronized void onSendVoiceEnd(int result) {

		// Any other result removes nothing and only runs the restart step below. For example,
		// result 0 on [A sending, B] polls A, posts success, then reopens a request for B.
		switch (result) {
		case 0:
			QPlusVoiceMessage task = voiceMsgQueue.peek();
			if (task != null && task.isSending()) {
				task = voiceMsgQueue.poll();
				if (msgHandler != null) {
					Message msg = Message.obtain();
					msg.what = MSG_SEND_MSG;
					msg.obj = task;
					msg.arg1 = 0;
					msgHandler.sendMessage(msg);
				}
			}
			break;
		case 1:
			QPlusVoiceMessage voiceMessage = voiceMsgQueue.peek() != null && voiceMsgQueue.peek().isSending()
					? voiceMsgQueue.poll() : null;
			if (voiceMessage != null && msgHandler != null) {
				Message msg = Message.obtain();
				msg.what = MSG_SEND_MSG;
				msg.obj = voiceMessage;
				msg.arg1 = 1;
				msgHandler.sendMessage(msg);
			}

			isReadyToSendVoice = true;
			break;
		}

		QPlusVoiceMessage nextTask = voiceMsgQueue.peek();
		if (nextTask != null) {
			isReadyToSendVoice = false;
			startSendVoiceReq();
		} else {
			isReadyToSendVoice = true;
		}
	}

	/**
	 * An upload that succeeds while the session is not released sends the clip through the normal
	 * message queue as an offline message; otherwise a failure is posted.
	 */
	@Override
	public void onFileUpdateCompleted(boolean success, QPlusVoiceMessage msg) {
		if (isRelease || !success) {
			Message androidMsg = Message.obtain();
			androidMsg.what = MSG_SEND_MSG;
			assert msg != null;

			if (msgHandler != null) {
				androidMsg.obj = msg;
				androidMsg.arg1 = 1;
				msgHandler.sendMessage(androidMsg);
			}
		} else {
			sendOfflineMessage(msg);
		}
	}

}
