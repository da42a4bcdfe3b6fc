package com.weldazo.sdk.qplus.api.codec;

/**
 * FilePlayer's callbacks, on the looper of the thread that first loaded FilePlayer.
 */
public interface PlayListener {
	void onPlayStart();

	void onPlaying(float seconds);

	void onPlayStop();

	void onError();
}
