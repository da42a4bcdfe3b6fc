/*
 * Static session values that the upload requests read for their headers and URL.
 */
package com.weldazo.sdk.qplus.api.login;

/**
 * @brief login info
 */
public class QPlusLoginInfo
{
	public static long UID;
	public static String UKEY;
	public static String API_URL;
	public static String APP_KEY;
}
