package cn.ixritia.mmi.online.framework.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 主要功能:屏幕尺寸换算
 */
public class DisplayManager {

	private static DisplayManager instance;
	private final DisplayMetrics metrics;

	private DisplayManager(Context context) {
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
	}

	public static synchronized DisplayManager getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayManager(context);
		}
		return instance;
	}

	public int convertDpToPx(int dp) {
		return (int) (dp * metrics.density + 0.5f);
	}
}
