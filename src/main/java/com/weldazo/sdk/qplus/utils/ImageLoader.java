/*
 * Loads bitmaps for resource paths from memory, then from a file in the cache directory, then from
 * the network on a pool of three threads. A load that misses both caches returns null at once;
 * after a download succeeds, the caller's Handler receives MSG_IMAGE_LOAD so it can ask again and
 * find the file. The requests list keeps one load per path in flight, and blackReqs stops paths
 * whose downloads keep failing. FileUtil.initAppLibPath must run first to set the cache directory.
 */
package com.weldazo.sdk.qplus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.weldazo.cssdk.ui.adapter.ImageCache;
import com.weldazo.sdk.qplus.net.http.command.NewGetResCommand;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	public static final int MSG_IMAGE_LOAD = 0x15BE;

	private static ImageLoader instance = new ImageLoader();

	/**
	 * Paths being loaded now; checked and added under its own lock, and removed when the load ends
	 * either way.
	 */
	private Vector<String> requests = new Vector<String>();

	private ImageCache mMemCache = new ImageCache();

	public static ImageLoader getInstance() {
		return instance;
	}

	private static final int RUNNING_THREAD_COUNT = 3;

	private ExecutorService threadPool = Executors
			.newFixedThreadPool(RUNNING_THREAD_COUNT);

	/**
	 * Failure counts per path: the first failure stores 3 and each later one subtracts 1, so after
	 * five failures the count is -1 and the path is refused until resetBlack.
	 */
	private Hashtable<String, Counter> blackReqs = new Hashtable<String, Counter>();

	private ImageLoader() {
	}

	public Bitmap loadImage(final String paramPath, final Handler handler) {

		synchronized (requests) {

			if (TextUtils.isEmpty(paramPath)) {
				return null;
			}

			// "0" is treated as no image.
			if ("0".equals(paramPath)) {
				return null;
			}

			Counter co = blackReqs.get(paramPath);

			if (co != null && co.count < 0) {
				return null;
			}

			// A load for this path is already running, so return null and wait for its Handler
			// message.
			if (requests.contains(paramPath)) {
				return null;
			}
			requests.add(paramPath);
		}

		final String newPath = new StringBuilder(FileUtil.getCacheDir())
				.append("/").append(paramPath).toString();
		Bitmap bitmap = loadImageFromMem(newPath);
		if (bitmap != null) {
			requests.remove(paramPath);
		} else {
			bitmap = loadImageFromFile(newPath);
			if (bitmap != null) {
				mMemCache.putImage(newPath, bitmap);
				requests.remove(paramPath);
			} else {
				// The path stays in requests until the download callback removes it.
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						Log.d("", "开始下载");
						loadImageFromNet(paramPath, newPath, handler);
					}
				});
				bitmap = null;
			}
		}
		return bitmap;
	}

	// round为true时返回圆角图片，并以单独的键缓存
	public Bitmap loadImage(final String paramPath, final boolean round,
			final Handler handler) {

		synchronized (requests) {

			if (TextUtils.isEmpty(paramPath)) {
				return null;
			}

			if ("0".equals(paramPath)) {
				return null;
			}

			Counter co = blackReqs.get(paramPath);

			if (co != null && co.count < 0) {
				return null;
			}

			if (requests.contains(paramPath)) {
				return null;
			}
			requests.add(paramPath);
		}

		final String newPath = new StringBuilder(FileUtil.getCacheDir())
				.append("/").append(paramPath).toString();
		Bitmap bitmap = null;
		// Rounded images are cached under the path plus "-true", apart from the plain image; both
		// come from the same file.
		if (round) {
			bitmap = loadImageFromMem(new StringBuilder(newPath).append("-")
					.append(round).toString());
		} else {
			bitmap = loadImageFromMem(newPath);
		}

		if (bitmap != null) {
			requests.remove(paramPath);
		} else {
			bitmap = loadImageFromFile(newPath);
			if (bitmap != null) {
				if (round) {
					Bitmap tmp = bitmap;
					bitmap = ImageUtil.getRoundCornerImage(tmp, 10);
					mMemCache
							.putImage(new StringBuilder(newPath).append("-")
									.append(round).toString(), bitmap);
					// Only the rounded copy is cached, so the decoded original is freed.
					tmp.recycle();
					tmp = null;
					System.gc();
				} else {
					mMemCache.putImage(newPath, bitmap);
				}

				requests.remove(paramPath);
			} else {
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						loadImageFromNet(paramPath, newPath, handler);
					}
				});
				bitmap = null;
			}
		}

		return bitmap;
	}

	// 从文件获取图片
	private Bitmap loadImageFromFile(final String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			Log.d("", "路径不存在");
			return null;
		}

		Bitmap bitmap = null;

		File file = new File(imagePath);
		if (!file.exists()) {
			Log.d("", "文件不存在");
			return null;
		}

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), option);
		float mWidth = option.outWidth;
		float mHeigth = option.outHeight;
		int s = 1;
		float sWidth = 200;
		float sHeight = 200;
		// Doubles the sample size while both scaled sides exceed 200: 1600x900 goes 2, 4, 8 and
		// stops at 200x112.5, decoding to about 200x112.
		while (mWidth / s > sWidth && mHeigth / s > sHeight) {
			s *= 2;
			Log.d("", "调整大小4");
		}

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = s;
		op.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), op);
		return bitmap;
	}

	// 从内存中获取
	private Bitmap loadImageFromMem(final String path) {
		return mMemCache.getImage(path);
	}

	// 从网络获取
	private Bitmap loadImageFromNet(final String paramPath,
			final String filePath, final Handler handle) {
		NewGetResCommand command = new NewGetResCommand(filePath) {
			@Override
			public void onSuccess(int statusCode) {
				super.onSuccess(statusCode);
				synchronized (requests) {
					requests.remove(paramPath);
					if (handle != null) {
						// 已有待发送的刷新消息时不再重复发送
						if (!handle.hasMessages(MSG_IMAGE_LOAD)) {
							// The 1500 ms delay together with the pending check lets downloads
							// finishing within that window trigger a single refresh.
							handle.sendEmptyMessageDelayed(MSG_IMAGE_LOAD, 1500);
						}
					}
				}
				Log.d("", "开始成功" + filePath);
			}

			@Override
			public void onFailed(int failType, String reason) {
				super.onFailed(failType, reason);
				synchronized (requests) {

					Counter c = blackReqs.get(paramPath);
					if (c != null) {
						c.count--;
					} else {
						blackReqs.put(paramPath, new Counter());
					}

					requests.remove(paramPath);
				}
				// 下载失败删除文件
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
					file = null;
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		};
		try {
			// The command gets only the last path segment, so "<cache>/a/b.jpg" requests "b.jpg".
			String[] pat = filePath.split("/");
			String newPath = pat[pat.length - 1];
			command.set(newPath);
			command.executeInBlock(command);
		} catch (Exception e) {
			// Removing the path lets a later call retry; this failure is not counted in blackReqs.
			requests.remove(paramPath);
		}
		return null;
	}

	private class Counter {
		int count = 3;
	}

	/**
	 * 重置黑名单
	 * 
	 */
	public void resetBlack() {
		// Lets every previously refused path be loaded again.
		blackReqs.clear();
	}

}
