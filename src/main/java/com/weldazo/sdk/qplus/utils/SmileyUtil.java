package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.weldazo.sdk.qplus.api.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smiley codes "[s1]".."[sN]" in chat text: the code n is shown as drawable SMILEYS[n-1].
 */
public class SmileyUtil {
	public static final int[] SMILEYS = { R.drawable.sdk_s1, R.drawable.sdk_s2, R.drawable.sdk_s3, R.drawable.sdk_s4,
			R.drawable.sdk_s5, R.drawable.sdk_s6, R.drawable.sdk_s7, R.drawable.sdk_s8, R.drawable.sdk_s9,
			R.drawable.sdk_s10, R.drawable.sdk_s11, R.drawable.sdk_s12, R.drawable.sdk_s13, R.drawable.sdk_s14 };

	/**
	 * One to three digits, so [s0] or [s999] match but fall outside the table and stay as text.
	 */
	private static final Pattern CODE = Pattern.compile("\\[s(\\d{1,3})\\]");

	/**
	 * Returns the text with every known code replaced by its image; unknown numbers stay as text.
	 */
	public static CharSequence replace(Context context, Resources res, CharSequence text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		// the image is as high as one line of 16sp text, e.g. 24 px at density 1.5
		int size = (int) (16 * res.getDisplayMetrics().scaledDensity + 0.5f);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			// Numbers outside 1..14 keep their text.
			if (n < 1 || n > SMILEYS.length)
				continue;
			Drawable d = res.getDrawable(SMILEYS[n - 1]);
			d.setBounds(0, 0, size, size);
			// The span covers the whole code, e.g. the five characters of [s12]; text typed next
			// to it does not join the image.
			sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
