package cn.ixritia.mmi.online.apk4346.ui.dialog;

import android.content.Context;

/**
 * 主要功能:Tab 内页面用的登录对话框 (context 为所在的 BaseActivityGroup, 子页面不能自己弹出窗口)
 */
public class ModuleLoginDialog extends LoginDialog {

	/**
	 * Behaves like LoginDialog. Callers pass the tab host as context; see ShoppingCartTask.host.
	 */
	public ModuleLoginDialog(Context context, int theme) {
		super(context, theme);
	}
}
