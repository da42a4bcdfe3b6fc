/*
 * Starts the app. It sets up the shared AppContext and PropertyManager singletons, lets the
 * "shop.url" system property replace the server root, stores the display metrics, and then runs
 * StartTask off the main thread. StartTask posts the site id to the system-config endpoint and
 * saves the parsed config and its image prefix through PropertyManager. When auto-login is on, it
 * logs in again with the stored name and password. Only a successful login puts AppContext into
 * the logged-in state, and that happens on the main thread.
 */
package cn.ixritia.mmi.online.apk4346.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import cn.ixritia.mmi.online.apk4346.model.SystemModel;
import cn.ixritia.mmi.online.apk4346.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主要功能:应用启动: 创建 AppContext (读 app.cfg, sdk.cfg) 和 PropertyManager, 取商城系统配置与图片前缀,
 * 保存过自动登录时重新登录。系统属性 "shop.url" (若有) 代替 app.cfg 中的服务器地址 (测试用)
 */
public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext context = AppContext.getInstance(this);
		// The override is applied before StartTask builds any request, so every later request
		// reads the replaced ROOT_URL.
		String url = System.getProperty("shop.url");
		if (url != null) {
			UrlHold.ROOT_URL = url;
		}
		// Initialised before StartTask is constructed, because the task's field calls the
		// no-argument getInstance().
		PropertyManager.getInstance(this);
		context.metrics = getResources().getDisplayMetrics();
		new StartTask().execute();
	}

	/** 取系统配置; 需要时自动登录, 成功则 setLogin(true) */
	private class StartTask extends AsyncTask<Void, Void, Boolean> {

		private final PropertyManager pm = PropertyManager.getInstance();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Map<String, String> form = new HashMap<String, String>();
				form.put("site_id", Contact.CID);
				// A network or JSON failure is only logged here, so the auto-login step still runs
				// when the config fetch fails.
				JSONObject j = new JSONObject(new HttpProxy().httpPostContent(UrlHold.ROOT_URL + UrlHold.SYSTEM_CONFIG, form));
				// Any result other than 1 leaves the saved config and image prefix as they were.
				if (j.getInt("result") == 1) {
					SystemModel config = SystemModel.jsonToModel(j.getJSONObject("config"));
					pm.saveSystemConfig(config);
					pm.saveImagePre(config.img_pre);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!pm.autoLogin()) {
				return false;
			}
			try {
				// 用户名和密码由 PropertyManager.saveAutoLogin 存在 "user" 中
				SharedPreferences user = getSharedPreferences("user", 0);
				// A null return from login counts as success; any other value, or an exception,
				// returns false and the app stays logged out.
				return LoginDialog.login(user.getString("name", ""), user.getString("pwd", "")) == null;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean login) {
			// onPostExecute runs on the main thread, so setLogin is never called from the
			// background worker.
			if (login) {
				AppContext.getInstance().setLogin(true);
			}
		}
	}
}
