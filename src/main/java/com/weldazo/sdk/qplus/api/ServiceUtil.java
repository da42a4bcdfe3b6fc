package com.weldazo.sdk.qplus.api;

import android.content.Context;

import com.weldazo.sdk.qplus.utils.FileUtil;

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
		if (appContext == null)
			initContext(ctx);
		userName = name;
	}
}
