/*
 * Loads the shopping cart, optionally behind a progress dialog, and always hands a list, possibly
 * empty, to the cart screen. It prompts for login on an expired session only when the cart's tab
 * is the page currently shown. It toasts network errors.
 */
package cn.ixritia.mmi.online.apk4346.module.task;

import android.app.Activity;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk4346.ui.activity.ShoppingCartActivity;
import cn.ixritia.mmi.online.apk4346.ui.dialog.ModuleLoginDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 读取购物车; 登录过期时自己请用户重新登录(购物车页没有这个回调)
 */
public class ShoppingCartTask extends ShopTask {

	private final ShoppingCartActivity activity;
	private final boolean showProgress;

	public ShoppingCartTask(ShoppingCartActivity activity, boolean showProgress) {
		this.activity = activity;
		this.showProgress = showProgress;
	}

	/** 标签页里的页面以其所在的 tab 作为对话框的 Context */
	static Activity host(Activity a) {
		return a.getParent() != null ? a.getParent() : a;
	}

	@Override
	protected void onPreExecute() {
		// onPreExecute runs on the main thread before the request, so the dialog is up before the
		// network call starts.
		if (showProgress) {
			activity.showProgressDialog();
		}
	}

	@Override
	protected String[] request(String... args) {
		return new String[] { "/cart/list.view" };
	}

	@Override
	protected void onResult(JSONObject result) {
		// Called on every result, even when no progress dialog was shown.
		activity.dismiss();
		ArrayList<ShoppingCarModel> list = new ArrayList<ShoppingCarModel>();
		JSONArray a = result == null ? null : result.optJSONArray("list");
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(new ShoppingCarModel(a.optJSONObject(i)));
		}
		// If the main activity is unknown, shown stays null and the login prompt is still offered.
		Activity shown = AppContext.getInstance().mainActivity == null ? null
				: AppContext.getInstance().mainActivity.getCurrentActivity();
		// The cart activity's parent is its hosting tab, so this matches when the cart tab is in
		// front.
		if (code(result) == -1 && (shown == null || shown == activity.getParent())) {
			// 只在购物车所在的 Tab 正显示时请用户登录
			Toast.makeText(activity, activity.getString(R.string.relogin), Toast.LENGTH_LONG).show();
			new ModuleLoginDialog(host(activity), R.style.DialogTheme).show();
		} else if (result == null) {
			Toast.makeText(activity, activity.getString(R.string.net_error), Toast.LENGTH_LONG).show();
		}
		// The list is reported in every case, empty on any failure, so the screen always receives
		// the current state.
		activity.initDataResult(list);
	}
}
