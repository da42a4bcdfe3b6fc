/*
 * Base class for pages hosted inside a Tab's BaseActivityGroup. On create it reads the tab index,
 * the back-button visibility and the page model from the launching intent. When the parent is such
 * a group, it sends the back key to the group's page stack. It also provides a way to hide the
 * soft keyboard and a loading dialog, created on first use, that is shown with showProgressDialog
 * and closed with dismiss.
 */
package cn.ixritia.mmi.online.apk4346.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.model.BaseModel;

/**
 * 主要功能:Tab 内页面的基类。由 BaseActivityGroup 启动, 从 intent 读取
 * "tab_index" (所在 Tab), "show_back_btn" (返回按钮 View.VISIBLE/GONE) 和 "baseModel" (模块, name 为标题)
 */
public class BaseActivity extends Activity {

	public static final String EXTRA_TAB_INDEX = "tab_index";
	public static final String EXTRA_SHOW_BACK = "show_back_btn";
	public static final String EXTRA_MODEL = "baseModel";

	/** 模块信息, name 为页面标题 */
	protected BaseModel model;
	/** 返回按钮: View.VISIBLE 显示 */
	protected int showBackBtn;
	/** 所在 Tab 的序号 */
	protected int TAB_INDEX;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TAB_INDEX = intent.getIntExtra(EXTRA_TAB_INDEX, 0);
		// BaseActivityGroup normally sets this extra; an intent without it shows the back button.
		showBackBtn = intent.getIntExtra(EXTRA_SHOW_BACK, View.VISIBLE);
		// Null when the extra is absent, so subclasses must check it before reading name.
		model = (BaseModel) intent.getSerializableExtra(EXTRA_MODEL);
	}

	/** 在 Tab 中时返回上一页, 否则关闭 */
	@Override
	public void onBackPressed() {
		// backProgress does nothing on the group's first page, so Back there is consumed instead
		// of closing the activity.
		if (getParent() instanceof BaseActivityGroup) {
			((BaseActivityGroup) getParent()).backProgress();
		} else {
			super.onBackPressed();
		}
	}

	public void closeSoftKeyboard() {
		// With no focused view there is no window token, so the keyboard is left alone.
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 显示"加载中"对话框 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			// The dialog is created once and reused by later calls; its context is the hosting
			// group when there is one.
			progressDialog = new ProgressDialog(getParent() != null ? getParent() : this);
			progressDialog.setMessage(getString(R.string.loading));
		}
		progressDialog.show();
	}

	/** 关闭"加载中"对话框 */
	public void dismiss() {
		// Can be called whether or not the dialog was ever created or shown.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
