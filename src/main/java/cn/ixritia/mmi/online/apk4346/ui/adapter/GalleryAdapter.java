/*
 * Feeds an image gallery from an array of image URLs. Each position gets a full-size MyImageView,
 * filled with the bitmap the ImageLoader returns or with a loading drawable when it returns none.
 * The array is empty until setData is called, and each setData call redraws the gallery.
 */
package cn.ixritia.mmi.online.apk4346.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.apk4346.ui.view.MyImageView;
import cn.ixritia.mmi.online.framework.cache.ImageLoader;

/**
 * @Description:画廊适配器
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private String[] mItems;

	private ImageLoader imgLoader;

	public GalleryAdapter(Context context) {
		this.context = context;
		String imgPrePath = PropertyManager.getInstance().getImagePre();
		imgLoader = new ImageLoader(imgPrePath, Contact.getListImgSavePath());
	}

	public int getCount() {
		// With no array set, the gallery has zero items, so getItem is never reached with a null
		// array.
		return mItems != null ? mItems.length : 0;
	}

	public String getItem(int position) {
		return mItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call; convertView is never reused.
		MyImageView image = new MyImageView(context);
		Gallery.LayoutParams param = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
		image.setLayoutParams(param);
		String url = getItem(position);
		// A null result leaves the loading drawable showing.
		Bitmap b = imgLoader.loadImage(url, this);
		if (b != null) {
			image.setImageBitmap(b);
		} else {
			image.setImageResource(R.drawable.loading);
		}
		return image;
	}

	public void setData(String[] strs) {
		this.mItems = strs;
		notifyDataSetChanged();
	}
}
