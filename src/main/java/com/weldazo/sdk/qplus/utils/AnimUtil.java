/*
 * Builds the looping "speaking" drawable from three frames: 300 ms each, so one cycle lasts 900
 * ms. A new drawable is built on each call, so two views never share animation state.
 */
package com.weldazo.sdk.qplus.utils;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;

import com.weldazo.sdk.qplus.api.R;

public class AnimUtil {
	private static final int[] SPEAK_FRAMES = { R.drawable.sdk_speak_1, R.drawable.sdk_speak_2, R.drawable.sdk_speak_3 };

	/**
	 * A new looping "speaking" animation each call, 300 ms a frame.
	 */
	public static AnimationDrawable getSpeakBgAnim(Resources res) {
		AnimationDrawable anim = new AnimationDrawable();
		for (int id : SPEAK_FRAMES)
			anim.addFrame(res.getDrawable(id), 300);
		anim.setOneShot(false);
		return anim;
	}
}
