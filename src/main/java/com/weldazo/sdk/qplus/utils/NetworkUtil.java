/*
 * Thin wrappers over Android system services that check for any connected network, open the
 * wireless settings screen, and read the subscriber ID, device ID and Wi-Fi MAC address.
 */
package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context ctx) {
		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or network list counts as offline; otherwise the result
		// is true as soon as one listed network reports connected.
		if (cm == null)
			return false;

		NetworkInfo[] netinfo = cm.getAllNetworkInfo();
		if (netinfo == null)
			return false;

		for (int i = 0; i < netinfo.length; i++) {
			if (netinfo[i].isConnected()) {
				status = true;
				break;
			}
		}
		return status;
	}

	public static void startWirelessSettings(Context context) {
		try {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			// Names the Settings app's wireless screen explicitly, and any failure to start it is
			// printed and then ignored.
			intent.setClassName("com.android.settings",
					"com.android.settings.WirelessSettings");
			context.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns whatever TelephonyManager reports, which on Android needs the phone-state
	 * permission.
	 */
	public static String getPhoneIMSI(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSubscriberId();
	}
	
	public static String  getPhoneDeviceID(Context context){
	   TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDeviceId();
		
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
}
