package com.weldazo.sdk.qplus.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.Log;

/**
 * The SDK's context and the chat user, kept for the parts that work while the chat screen is
 * closed.
 */
public class ServiceUtil {
	static Context appContext;
	static String userName;

	public static void initContext(Context ctx) {
		appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		FileUtil.initAppLibPath(appContext);
	}

	public static void initSDK(Context ctx, String name) {
		// Only the first call sets the context; later calls only change the user.
		if (appContext == null)
			initContext(ctx);
		userName = name;
	}

	/** The floating entry into the chat while the chat screen is closed; null when not shown. */
	private static View popEnter;

	/**
	 * Shows a small "客服" button floating over the app (an overlay window); a tap hides it and
	 * opens the chat again for the same user.
	 */
	public static void showPopEnter(Context ctx) {
		if (popEnter != null)
			return;
		final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		TextView v = new TextView(app);
		v.setText("客服");
		v.setTextColor(Color.WHITE);
		v.setGravity(Gravity.CENTER);
		v.setBackgroundResource(R.drawable.sdk_pop_enter_bg);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hidden first, so popEnter is null again and showPopEnter can add the button
				// anew.
				hidePopEnter(app);
				Intent intent = new Intent(app, ClientChatActivity.class);
				intent.putExtra("CS_USER_NAME", userName);
				// Started from the application context, outside any activity, so the activity
				// needs a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(intent);
			}
		});
		int size = (int) (56 * app.getResources().getDisplayMetrics().density);
		// TYPE_PHONE is not allowed for overlays from Android O on, hence TYPE_APPLICATION_OVERLAY
		// there.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		try {
			((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(v, lp);
			// Set only once addView succeeds, so a refused window leaves nothing to hide.
			popEnter = v;
		} catch (RuntimeException e) {
			// no overlay permission: the app's own customer-service entry still opens the chat
			Log.e("ServiceUtil", "pop enter: " + e);
		}
	}

	public static void hidePopEnter(Context ctx) {
		View v = popEnter;
		if (v == null)
			return;
		// Cleared before removeView, so a failed removal still lets the button be shown again.
		popEnter = null;
		try {
			((WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(v);
		} catch (RuntimeException e) {
			Log.e("ServiceUtil", "pop enter: " + e);
		}
	}
}
