/*
 * Notification kinds, each marked in byte 0 of a packet by its ordinal. ENT_ROOM_INVITE overrides
 * the defaults to build and parse the invite layout: type byte, four-byte room id, one-byte title
 * length, title, two-byte text length, text. ENT_NOTICE keeps the defaults, which return 0 or
 * null. getNotifyType maps the first byte back to a constant.
 */
package com.weldazo.sdk.qplus.enums;

import com.weldazo.sdk.qplus.utils.DataUtil;
import com.weldazo.sdk.qplus.utils.StringUtil;

public enum E_NOTIFY_TYPE {
	ENT_ROOM_INVITE {
		/*
		 * <1Byte> 类型 <4Byte> 房间ID <1Byte> 标题长度 <标题长度> 
		 * <2Byte> 文本长度 <文本长度>
		 */
		@Override
		public long getRoomID(byte[] data) {
			long roomID = -1;
			try{
			// Bytes 1 to 4 hold the room id; an array shorter than five bytes throws here and -1
			// is returned.
			roomID = DataUtil.byteToInt(data[1],data[2],data[3],data[4]);
			}catch(Exception e){
				
			}
			return roomID;
		}

		@Override
		public String getRoomName(byte[] data) {
			String name = null;
			try{
			// The length byte is read unsigned, so titles of 128 to 255 bytes read right.
			int len = data[5] & 0xFF;
			name = StringUtil.getString(data, 6, len);
			}catch(Exception e){
				
			}
			return name;
		}

		@Override
		public String getRoomText(byte[] data) {
			String text = null;
			try{
			// With a 3-byte title, data[5] is 3, the title spans 6 to 8, the text length is read
			// from 9 and 10, and the text starts at 11.
			int textLenPos = 6 + (data[5] & 0xFF);
			int len = DataUtil.byteToShort(data[textLenPos++],data[textLenPos]);
			text = StringUtil.getString(data, ++textLenPos, len);
			}catch(Exception e){
				
			}
			return text;
		}

		@Override
		public byte[] makeRoomInvitePackeage(long roomID, String roomName,
				String extraString) {
			byte[] roomIDs = DataUtil.fourToBytes(roomID);
			byte[] roomNames = StringUtil.getBytes(roomName);
			byte[] extra = StringUtil.getBytes(extraString);
			// Eight header bytes plus both strings; the title must fit the one-byte length field,
			// at most 255 bytes.
			byte[] bs = new byte[1+4+1+roomNames.length+2+extra.length];
			int pos = 0;
			bs[pos++] = (byte) ENT_ROOM_INVITE.ordinal();
			System.arraycopy(roomIDs, 0, bs, pos, 4);
			pos +=4;
			bs[pos++] = (byte) roomNames.length;
			System.arraycopy(roomNames,0,bs,pos,roomNames.length);
			pos +=roomNames.length;
			roomIDs = DataUtil.twoToBytes(extra.length);
			bs[pos++] = roomIDs[0];
			bs[pos++] = roomIDs[1];
			System.arraycopy(extra,0,bs,pos,extra.length);
			pos +=extra.length;
			return bs;
		}
	},
	/**
	 * 一般性公告
	 */
	ENT_NOTICE;

	public long getRoomID(byte[] data)
	{
		return 0;
	}
	public String getRoomName(byte[] data)
	{
		return null;
	}
	public String getRoomText(byte[] data)
	{
		return null;
	}
	public static E_NOTIFY_TYPE getNotifyType(byte[] data)
	{
		// data[0] is signed, and only 0 or 1 match one of the two constants; any other value
		// returns null.
		int type = data[0];
		E_NOTIFY_TYPE[] values = values();
		for (E_NOTIFY_TYPE notifyType : values) {
			if (type == notifyType.ordinal())
			{
				return notifyType;
			}
		}
		return null;
	}
	public byte[] makeRoomInvitePackeage(long roomID, String roomName,
			String extraString) {
				return null;
	}
}
