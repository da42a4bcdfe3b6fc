package cn.ixritia.mmi.online.framework.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

/**
 * 主要功能:把一张网络图片载入一个 ImageView; loadingView (可为 null) 在加载时显示
 */
public class SimlpeImageLoader extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;
	private final View loadingView;

	public SimlpeImageLoader(ImageView imageView, View loadingView) {
		this.imageView = imageView;
		this.loadingView = loadingView;
	}

	@Override
	protected void onPreExecute() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			byte[] data = new HttpProxy().httpGetBytes(params[0]);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
