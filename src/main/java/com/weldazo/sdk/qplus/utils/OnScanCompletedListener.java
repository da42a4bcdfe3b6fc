/*
 * Callback that receives a path and its Uri when a scan completes.
 */
package com.weldazo.sdk.qplus.utils;

import android.net.Uri;

public interface OnScanCompletedListener {
	public void onScanCompleted(String path, Uri uri);
}
