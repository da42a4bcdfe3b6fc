package cn.ixritia.mmi.online.framework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtil {

	/** 按状态选择背景; -1 表示该状态没有图片 */
	public static Drawable newSelector(Context context, int normalId, int pressedId, int focusedId, int unableId) {
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = get(context, normalId);
		Drawable pressed = get(context, pressedId);
		Drawable focused = get(context, focusedId);
		Drawable unable = get(context, unableId);
		if (pressed != null) {
			bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		}
		if (focused != null) {
			bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		}
		if (normal != null) {
			bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		}
		if (unable != null) {
			bg.addState(new int[] {}, unable);
		} else if (normal != null) {
			bg.addState(new int[] {}, normal);
		}
		return bg;
	}

	private static Drawable get(Context context, int id) {
		return id == -1 ? null : context.getResources().getDrawable(id);
	}
}
