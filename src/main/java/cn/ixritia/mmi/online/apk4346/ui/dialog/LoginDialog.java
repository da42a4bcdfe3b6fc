/*
 * Collects a user name and password, rejects empty input, and logs in on a background task. On
 * success it saves the auto-login choice, marks the app as logged in, notifies an optional
 * listener and closes. login can also be called directly from other background code, and it stores
 * the session itself. A logging flag blocks a second request while one is running.
 */
package cn.ixritia.mmi.online.apk4346.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk4346.R;
import cn.ixritia.mmi.online.apk4346.app.AppContext;
import cn.ixritia.mmi.online.apk4346.app.Contact;
import cn.ixritia.mmi.online.apk4346.app.PropertyManager;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要功能:登录对话框 (用户名, 密码, 自动登录); 成功后保存 session, 自动登录信息, AppContext.setLogin(true)
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

	public interface OnLoginSuccessListener {
		void onLoginSuccess();
	}

	private final EditText nameInput;
	private final EditText pwdInput;
	private final CheckBox autoLogin;
	/**
	 * Optional; when null, nothing beyond the dialog's own steps runs after login.
	 */
	private OnLoginSuccessListener listener;
	/**
	 * Set when a task starts and cleared in onPostExecute. Both run on the main thread, so taps
	 * made while waiting start no second task.
	 */
	private boolean logging;

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_login);
		nameInput = (EditText) findViewById(R.id.login_name);
		pwdInput = (EditText) findViewById(R.id.login_pwd);
		autoLogin = (CheckBox) findViewById(R.id.login_auto);
		findViewById(R.id.login_ok).setOnClickListener(this);
		findViewById(R.id.login_cancel).setOnClickListener(this);
	}

	public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_cancel) {
			dismiss();
			return;
		}
		// The name is trimmed but the password is sent as typed, so spaces around a password are
		// kept.
		String name = nameInput.getText().toString().trim();
		String pwd = pwdInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getContext(), R.string.login_name_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(getContext(), R.string.login_pwd_empty, Toast.LENGTH_SHORT).show();
		} else if (!logging) {
			logging = true;
			// Passes the name first and the password second; LoginTask reads them by position.
			new LoginTask().execute(name, pwd);
		}
	}

	/**
	 * 向商城服务器登录 (在后台线程调用); 成功时保存 session, 返回 null; 失败返回服务器的说明
	 */
	public static String login(String name, String pwd) throws IOException, JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("site_id", Contact.CID);
		params.put("name", name);
		params.put("pwd", pwd);
		// Posts site_id, name and pwd to the login URL and parses the body. A non-JSON body throws
		// JSONException.
		JSONObject j = new JSONObject(new HttpProxy().httpPostContent(UrlHold.ROOT_URL + UrlHold.LOGIN, params));
		// getInt throws when result is missing, so such a reply surfaces as an exception rather
		// than a refusal message.
		if (j.getInt("result") != 1) {
			return j.optString("msg");
		}
		// All three getters run before storeSessionID is called. A missing session, nickname or
		// user_id throws, and nothing is stored.
		PropertyManager.getInstance().storeSessionID(j.getString("session"), j.getString("nickname"),
				j.getLong("user_id"));
		return null;
	}

	private class LoginTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept from doInBackground so onPostExecute can save them for auto-login.
		 */
		private String name;
		private String pwd;

		@Override
		protected String doInBackground(String... params) {
			name = params[0];
			pwd = params[1];
			try {
				return login(name, pwd);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from the network or from parsing, becomes the network error text.
				// onPostExecute then treats it like a server refusal.
				return getContext().getString(R.string.net_error);
			}
		}

		@Override
		protected void onPostExecute(String error) {
			// Cleared before the error check so the user can retry after a failure.
			logging = false;
			if (error != null) {
				Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
				return;
			}
			// Auto-login data is saved only after a successful login.
			PropertyManager.getInstance().saveAutoLogin(autoLogin.isChecked(), name, pwd);
			AppContext.getInstance().setLogin(true);
			Toast.makeText(getContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
			if (listener != null) {
				// The listener runs before dismiss, while the dialog is still showing.
				listener.onLoginSuccess();
			}
			dismiss();
		}
	}
}
