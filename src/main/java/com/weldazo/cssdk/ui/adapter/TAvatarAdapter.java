/*
 * Feeds a grid of smiley images from SmileyUtil.SMILEYS, one cell per entry. Each cell is a square
 * ImageView built once and then reused whenever the grid hands back a recycled view.
 */
package com.weldazo.cssdk.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weldazo.sdk.qplus.utils.SmileyUtil;

/**
 * The smiley grid: position p shows the smiley of code "[s(p+1)]".
 */
public class TAvatarAdapter extends BaseAdapter {
	private final Context context;
	private final Resources res;

	public TAvatarAdapter(Context context, Resources res) {
		this.context = context;
		this.res = res;
	}

	@Override
	public int getCount() {
		return SmileyUtil.SMILEYS.length;
	}

	@Override
	public Object getItem(int position) {
		// Codes are one-based: position 0 gives "[s1]" and position 4 gives "[s5]".
		return "[s" + (position + 1) + "]";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while the grid passes back views made by this method.
		ImageView v = (ImageView) convertView;
		if (v == null) {
			v = new ImageView(context);
			// 32 dp turned into pixels: at density 2.0 the cell is 64 by 64 px.
			int size = (int) (32 * res.getDisplayMetrics().density);
			v.setLayoutParams(new AbsListView.LayoutParams(size, size));
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		v.setImageResource(SmileyUtil.SMILEYS[position]);
		return v;
	}
}
