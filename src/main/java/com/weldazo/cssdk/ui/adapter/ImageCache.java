package com.weldazo.cssdk.ui.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The images in memory, by path, up to an eighth of the heap; a recycled bitmap counts as a miss.
 */
public class ImageCache {
	/**
	 * Capacity in bytes: an eighth of the heap, capped at the int range that LruCache takes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public void putImage(String path, Bitmap bitmap) {
		if (path != null && bitmap != null)
			cache.put(path, bitmap);
	}

	public Bitmap getImage(String path) {
		Bitmap b = path == null ? null : cache.get(path);
		// A recycled bitmap cannot be drawn, so drop it and let the caller load it again.
		if (b != null && b.isRecycled()) {
			cache.remove(path);
			b = null;
		}
		return b;
	}
}
