package com.weldazo.sdk.qplus.utils;

import android.graphics.Bitmap;

public class ThumbnailUtils {

	/**
	 * The centre of src scaled to w x h, always a new bitmap (the caller recycles it).
	 */
	public static Bitmap extractThumbnail(Bitmap src, int w, int h) {
		Bitmap th = android.media.ThumbnailUtils.extractThumbnail(src, w, h);
		// The platform call can hand back src itself; the copy keeps the caller's recycle from
		// freeing src.
		if (th == src)
			th = src.copy(src.getConfig(), false);
		return th;
	}
}
