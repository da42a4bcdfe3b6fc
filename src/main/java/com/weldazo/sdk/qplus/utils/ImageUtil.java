/*
 * Bitmap and byte-packet helpers for round-cornered thumbnails, proportional downscaling, JPEG
 * encoding and opaque colors. makeImagePacket writes a packet that pairs an image URL with a small
 * inline picture, and getImageUrl and getSmallImage read that layout starting at index 0.
 */
package com.weldazo.sdk.qplus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * Always returns a 150x150 ARGB_8888 bitmap: a rounded rectangle of radius cornerSize is
	 * painted as a mask, then SRC_IN keeps the scaled pixels only where the mask is opaque, so the
	 * corners stay transparent.
	 */
	public static  Bitmap getRoundCornerImage(Bitmap sourcebm,int cornerSize) {
		Bitmap bm = Bitmap.createScaledBitmap(sourcebm, 150, 150, true);
		Bitmap roundConcerImage = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundConcerImage);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, 150, 150);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectF, cornerSize, cornerSize, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, null, rect, paint);
		bm.recycle();

		return roundConcerImage;
	}
	
	/**
	 * After the first offset bytes, which stay zero, the layout is one URL-length byte, the URL
	 * bytes, two size bytes from DataUtil.twoToBytes, then smallPicLen picture bytes. For example,
	 * offset 0 with a 10-byte URL and a 100-byte picture gives a 113-byte packet whose picture
	 * starts at index 13.
	 */
	public static  byte[] makeImagePacket(int offset, String bigPicUrl, byte[] smallPic, int smallPicLen){
		 byte[] url = StringUtil.getBytes(bigPicUrl);
		 int packetLen = offset + url.length + 1 + 2 + smallPicLen;
		 byte[] packet = new byte[packetLen];
		 packet[offset++] =(byte)url.length;
		 System.arraycopy(url, 0, packet, offset, url.length);
		 offset += url.length;
		 byte[] shorBts = DataUtil.twoToBytes(smallPicLen);
		 packet[offset++] = shorBts[0];
		 packet[offset++] = shorBts[1];
		 System.arraycopy(smallPic, 0, packet, offset, smallPicLen);
		 return packet;
	}
	
	public static String getImageUrl(final byte[] packet){
		if (packet == null || packet.length < 1) {
			return null;
		}
		int len = packet[0] & 0xFF;
		if (len > packet.length - 1) {
			return null;
		}
		byte[] raw = new byte[len];
		System.arraycopy(packet, 1, raw, 0, len);
		return  StringUtil.getString(raw);
	}
	
	public static byte[] getSmallImage(byte[] packet){
		if (packet == null || packet.length < 1) {
			return null;
		}
		int len = packet[0] & 0xFF;
		// The length byte, the URL and the two size bytes take len + 3 bytes, and the next check
		// keeps the picture copy inside the packet.
		if (len + 3 > packet.length) {
			return null;
		}
		int picLen = DataUtil.byteToShort(packet[len+1], packet[len+2]);
		if (picLen < 0 || picLen > packet.length - (len + 3)) {
			return null;
		}
	    byte[] pic = new byte[picLen];
	    System.arraycopy(packet,  len+3, pic, 0, picLen);
	    return pic;
		
	}
	
	/**
	 * Encodes as JPEG at quality 100; width times height only sets the starting buffer size.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				bm.getHeight() * bm.getWidth());
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
       
	/**
	 * Drops the alpha byte and returns a fully opaque color with the same red, green and blue.
	 */
	public static int setColor(int color){
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        return Color.rgb(red, green, blue);
	}
	
	public static Bitmap scaleBitmap(Bitmap bm, int screenWidth,int screenHeight){
		int w, h;
		double rate1 = 0.0;
		double rate2 = 0.0;
		double rate;
		if (bm == null) {
			return null;
		}
		w = bm.getWidth();
		h = bm.getHeight();
		// Shrinks only when a side is over its bound, and one ratio scales both sides to keep the
		// aspect. For example, 1000x800 into 500x300 gives rate1 0.5 and height 400, which is over
		// 300, so rate1 becomes 0.5 * 300/400 = 0.375 and the result is 375x300.
		if (w > screenWidth || h > screenHeight) {
			if (w >= h) {
				rate1 = (double) screenWidth / w;
				rate2 = (int) (rate1 * h);
				if (rate2 > screenHeight) {
					rate2 = screenHeight / rate2;
					rate1 = rate1 * rate2;
				}
			} else {
				rate1 = (double) screenHeight / h;
				rate2 = (int) (rate1 * w);
				if (rate2 > screenWidth) {
					rate2 = screenWidth / rate2;
					rate1 = rate1 * rate2;
				}
			}
			rate = rate1;
			w = (int) (w * rate);
			h = (int) (h * rate);
			return Bitmap.createScaledBitmap(bm, w, h, true);
		}
		
		// The bitmap already fits, so the same object is returned, not a copy.
		return bm;
	}
}
