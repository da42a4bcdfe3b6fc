package com.weldazo.cssdk.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.api.QPlusAPI;
import com.weldazo.sdk.qplus.api.ServiceUtil;
import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.db.DBManager;

import java.util.UUID;

/**
 * The host app's way in: getCSAPI().init(app, account) then startCS(app, theReturnedName).
 */
public class CSAPIFactory {
	private static final ICSAPI api = new CSAPI();

	public static ICSAPI getCSAPI() {
		return api;
	}

	static class CSAPI implements ICSAPI {
		private boolean inited = false;

		@Override
		public String init(Context context, String account) throws CSInitialException {
			QPlusLoginInfo.APP_KEY = ClientChatActivity.checkAppKey(context);
			QPlusAPI.getInstance().init(context);
			ServiceUtil.initContext(context);
			inited = true;
			return TextUtils.isEmpty(account) ? deviceAccount(context) : account;
		}

		/**
		 * This device's own chat account, made once and kept in the SDK's preferences.
		 */
		private static String deviceAccount(Context context) {
			SharedPreferences sp = context.getSharedPreferences("QPlusSDK", Context.MODE_PRIVATE);
			String name = sp.getString("deviceAccount", null);
			if (name == null) {
				name = "d" + UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("deviceAccount", name).commit();
			}
			return name;
		}

		@Override
		public void startCS(Context context, String token) throws CSUnValidateOperationException {
			if (!inited)
				throw new CSUnValidateOperationException("startCS before init");
			if (TextUtils.isEmpty(token))
				throw new CSUnValidateOperationException("empty user name");
			ServiceUtil.initSDK(context, token);
			DBManager.getInstance().init(context, QPlusLoginInfo.APP_KEY, token);
			Intent intent = new Intent(context, ClientChatActivity.class);
			intent.putExtra("CS_USER_NAME", token);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
