/*
 * Adds nothing to LoginDialog; it only passes the context and theme through.
 */
package cn.ixritia.mmi.online.apk4346.ui.dialog;

import android.content.Context;

/**
 * 主要功能:全屏页面 (BaseActivityFull) 用的登录对话框; 登录成功后用户在原页面再提交
 */
public class LoginDialogFull extends LoginDialog {

	public LoginDialogFull(Context context, int theme) {
		super(context, theme);
	}
}
