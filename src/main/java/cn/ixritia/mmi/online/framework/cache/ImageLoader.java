package cn.ixritia.mmi.online.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主要功能:列表图片异步加载, 内存 + 磁盘缓存; 加载完成后通知适配器刷新
 */
public class ImageLoader {

	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private static final Map<String, Bitmap> MEMORY = new HashMap<String, Bitmap>();

	private final String urlPrefix;
	private final String savePath;
	private final Set<String> loading = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(String urlPrefix, String savePath) {
		this.urlPrefix = urlPrefix;
		this.savePath = savePath;
	}

	/** 已缓存则返回图片; 否则开始加载, 返回 null, 加载完成后 adapter.notifyDataSetChanged() */
	public Bitmap loadImage(String url, final BaseAdapter adapter) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		final String full = url.startsWith("http") || urlPrefix == null ? url : urlPrefix + url;
		synchronized (MEMORY) {
			Bitmap b = MEMORY.get(full);
			if (b != null || !loading.add(full)) {
				return b;
			}
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = load(full);
				synchronized (MEMORY) {
					if (b != null) {
						MEMORY.put(full, b);
					}
				}
				if (b != null && adapter != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		return null;
	}

	private Bitmap load(String url) {
		File file = new File(savePath, Integer.toHexString(url.hashCode()));
		try {
			if (file.exists()) {
				Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (b != null) {
					return b;
				}
			}
			byte[] data = new HttpProxy().httpGetBytes(url);
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
