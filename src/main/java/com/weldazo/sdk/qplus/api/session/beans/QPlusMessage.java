/*
 * Base chat message holding type, content bytes, date, customer-service id, direction, read and
 * sending flags, and the database row id. cursorToMessage rebuilds one message from a row of
 * tbl_history: it picks a subclass by comparing the stored type integer with QPlusMessageType
 * ordinals and fills that type's extra columns. It then sets the shared columns on whichever
 * object was built. Subclasses preset their type in their constructors and may override
 * getContent.
 */
package com.weldazo.sdk.qplus.api.session.beans;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;

/**
 * 消息结构体
 *
 */
public class QPlusMessage {
	private QPlusMessageType type;
	private byte[] content;
	private long date;
	private long customerServiceID;
	private boolean isReceivedMsg;
	private boolean isRead;
	protected boolean isSending = false;
	private boolean isPrivateMsg = false;
	private boolean isAnim = false;
	/**
	 * 数据库中为当前消息保存的唯一标识。
	 */
	private long id;

	public QPlusMessageType getType() {
		return type;
	}

	public void setType(QPlusMessageType type) {
		this.type = type;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * 判断当前消息是否正在发送
	 * 
	 * @return
	 */
	public boolean isSending() {
		return isSending;
	}

	/**
	 * 设置当前消息是否正在发送
	 * 
	 * @param isSending
	 */
	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}


	public boolean isPrivateMsg() {
		return isPrivateMsg;
	}

	public void setPrivateMsg(boolean isPrivateMsg) {
		this.isPrivateMsg = isPrivateMsg;
	}

	public long getCustomerServiceID() {
		return customerServiceID;
	}

	public void setCustomerServiceID(long CustomerServiceID) {
		this.customerServiceID = CustomerServiceID;
	}

	public boolean isReceivedMsg() {
		return isReceivedMsg;
	}

	public void setReceivedMsg(boolean isReceivedMsg) {
		this.isReceivedMsg = isReceivedMsg;
	}
	
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	@Override
	public String toString() {
		return "Message [type=" + type + ", date=" + date
				+ ", customer service=" + customerServiceID + "]";
	}

	/**
	 * Expects the cursor to sit on a tbl_history row. The type column holds an enum ordinal, so
	 * reordering QPlusMessageType would remap stored rows.
	 */
	public static QPlusMessage cursorToMessage(Cursor cursor) throws Exception {
		QPlusMessage message;
		QPlusMessageType msgType = QPlusMessageType.UNKNOWN;
		int index = cursor.getColumnIndex("type");
		int type = cursor.getInt(index);
		index = cursor.getColumnIndex("content");
		byte[] content = cursor.getBlob(index);
		// A null blob becomes a one-byte array, so every branch that stores content gets a
		// non-null array.
		if (content == null) {
			content = new byte[1];
		}
		if (type == QPlusMessageType.SMALL_IMAGE.ordinal()) {
			message = new QPlusSmallPicMessage();
			message.setContent(content);
			msgType = QPlusMessageType.SMALL_IMAGE;
		} else if (type == QPlusMessageType.BIG_IMAGE.ordinal()) {
			QPlusBigImageMessage tmpMessage = new QPlusBigImageMessage();
			message = tmpMessage;
			index = cursor.getColumnIndex("res_url");
			String url = cursor.getString(index);
			index = cursor.getColumnIndex("filepath");
			String resFile = cursor.getString(index);
			tmpMessage.setResURL(url);
			// Big-image rows keep the thumbnail in the content column, not the image itself.
			tmpMessage.setThumbData(content);			
			if (!TextUtils.isEmpty(resFile)) {
				tmpMessage.setResFile(new File(resFile));
			}
			msgType = QPlusMessageType.BIG_IMAGE;
		} else if (type == QPlusMessageType.TEXT.ordinal()) {
			QPlusTextMessage tmpMessage = new QPlusTextMessage();
			tmpMessage.setContent(content);
			message = tmpMessage;
			msgType = QPlusMessageType.TEXT;
		}else if (type == QPlusMessageType.VOICE_FILE.ordinal()) {
			QPlusVoiceMessage tmpMessage = new QPlusVoiceMessage();
			message = tmpMessage;
			tmpMessage.setContent(content);
			index = cursor.getColumnIndex("res_url");
			String url = cursor.getString(index);
			tmpMessage.setResID(url);
			index = cursor.getColumnIndex("pro");
			int progress = cursor.getInt(index);
			tmpMessage.setDownProgress(progress);
			index = cursor.getColumnIndex("time");
			long duration = cursor.getLong(index);
			tmpMessage.setDuration(duration);
			index = cursor.getColumnIndex("filepath");
			String resFile = cursor.getString(index);
			if (!TextUtils.isEmpty(resFile)) {
				tmpMessage.setResFile(new File(resFile));
			}
			msgType = QPlusMessageType.VOICE_FILE;
		}else if(type == QPlusMessageType.VOICE.ordinal()){
			QPlusVoiceMessage tmpMessage = new QPlusVoiceMessage();
			message = tmpMessage;
			index = cursor.getColumnIndex("res_url");
			String url = cursor.getString(index);
			tmpMessage.setResID(url);
			
			index = cursor.getColumnIndex("time");
			long duration = cursor.getLong(index);
			tmpMessage.setDuration(duration);
			
			//恢复后的路径，可能为空
			index = cursor.getColumnIndex("filepath");
			String resFile = cursor.getString(index);
			if (!TextUtils.isEmpty(resFile)) {
				tmpMessage.setResFile(new File(resFile));
			}
			msgType = QPlusMessageType.VOICE;
		}
		else {
			// msgType stays UNKNOWN here, so the later setType keeps UNKNOWN.
			message = new QPlusMessage();
			message.setType(QPlusMessageType.UNKNOWN);
			message.setContent(content);
		}
		index = cursor.getColumnIndex("customerServiceID");
		long CustomerServiceID = cursor.getLong(index);
		index = cursor.getColumnIndex("date");
		long date = cursor.getLong(index);
		index = cursor.getColumnIndex("is_received_msg");
		int isReceivedMsg = cursor.getInt(index);
		index = cursor.getColumnIndex("is_read");
		int isRead = cursor.getInt(index);
		index = cursor.getColumnIndex("_id");
		// The row id is read as an int and widened to long by setId.
		int id = cursor.getInt(index);

		// Runs after the branches, so the type each constructor set is overwritten with msgType.
		message.setType(msgType);
		message.setId(id);
		message.setCustomerServiceID(CustomerServiceID);
		message.setDate(date);
		// Only a stored 1 counts as true; 0 or any other integer gives false.
		message.setReceivedMsg(isReceivedMsg == 1 ? true : false);
		message.setRead(isRead == 1 ? true : false);

		return message;

	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isAnim() {
		return isAnim;
	}

	public void setAnim(boolean isAnim) {
		this.isAnim = isAnim;
	}
}
