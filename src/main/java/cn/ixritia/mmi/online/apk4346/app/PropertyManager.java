/*
 * Reads and writes the app's persisted settings through private SharedPreferences files, one file
 * per concern: user session and auto-login, system config, the default address, the image prefix,
 * the notification setting and guide state. It is a lazily created singleton whose constructor,
 * run on the first getInstance(Context) call, clears any stored session and sets the QPlusSDK
 * first-entry flag to false, so each new process starts with no stored session. Readers return
 * fixed defaults when a key is missing, and canShowGuide also reads the AppContext singleton,
 * which must already exist.
 */
package cn.ixritia.mmi.online.apk4346.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.ixritia.mmi.online.apk4346.model.AddressModel;
import cn.ixritia.mmi.online.apk4346.model.SystemModel;

/**
 * 属性管理器,保存所有的应用属性
 * 
 */
public class PropertyManager {
	private Context context;
	private static PropertyManager property;

	private PropertyManager(Context context) {
		this.context = context;
		removeSessionID();
		setSdkNoSplish();
	}
	public static PropertyManager getInstance() {
		return property;
	}
	
	public static PropertyManager getInstance(Context context) {
		if (property == null) {
			property = new PropertyManager(context);
		}
		return property;
	}
	
	private void setSdkNoSplish()
	{
		// Mode 0 is Context.MODE_PRIVATE, as in every preferences file below.
		SharedPreferences shared = context.getSharedPreferences("QPlusSDK", 0);
		Editor editor = shared.edit();
		editor.putBoolean("isFirstEntry", false);
		editor.commit();
	}

	/** 存入sessionID */
	public synchronized void storeSessionID(String sessionID, String name,long user_id) {

		SharedPreferences shared = context.getSharedPreferences("user", 0);
		Editor editor = shared.edit();
		editor.putString("session", sessionID);
		editor.putString("nickname", name);
		editor.putLong("user_id", user_id);
		editor.commit();
	}

	/** 删除sessionID */
	public synchronized void removeSessionID() {

		SharedPreferences shared = context.getSharedPreferences("user", 0);
		Editor editor = shared.edit();

		editor.remove("session");
		editor.remove("nickname");
		editor.remove("user_id");
		editor.commit();
	}

	/** 获取sessionID */
	public synchronized String getSessionID() {

		SharedPreferences shared = context.getSharedPreferences("user", 0);
		// An empty string means no session is stored.
		return shared.getString("session", "");
	}

	/** 获取用户名称 */
	public synchronized String getNickname() {

		SharedPreferences shared = context.getSharedPreferences("user", 0);
		return shared.getString("nickname", "no name");
	}
	/** 获取用户 ID*/
	public synchronized long getUserID() {

		SharedPreferences shared = context.getSharedPreferences("user", 0);
		// -1 signals that no user id is stored.
		return shared.getLong("user_id", -1);
	}
	
	//自动登录
	public void saveAutoLogin(boolean isAutoLogin,String phone,String pwd){
		SharedPreferences shared = context.getSharedPreferences("user", 0);
		Editor editor = shared.edit();
		editor.putBoolean("autoLogin", isAutoLogin);
		// The phone number is kept under the key "name", separate from "nickname" used by the
		// session methods, and removeAutoLogin clears both it and "pwd".
		editor.putString("name", phone);
		editor.putString("pwd", pwd);
		editor.commit();
	}
	public void removeAutoLogin(){
		SharedPreferences shared = context.getSharedPreferences("user", 0);
		Editor editor = shared.edit();
		editor.putBoolean("autoLogin", false);
		editor.remove("name");
		editor.remove("pwd");
		editor.commit();
	}
	public boolean autoLogin(){
		SharedPreferences shared = context.getSharedPreferences("user", 0);
		return shared.getBoolean("autoLogin", false);
	}	
	/** 保存系统配置信息 */
	public synchronized void saveSystemConfig(SystemModel config) {
		SharedPreferences shared = context.getSharedPreferences("system_cfg", 0);
		Editor editor = shared.edit();
		editor.putBoolean("item_0", config.canComment);
		editor.putBoolean("item_1", config.canAsk);
		editor.putBoolean("item_2", config.canBuy);
		editor.putInt("item_3", config.buyType);
		// trafficPay is saved as its String.valueOf text, for example 1.5 becomes "1.5", and
		// getSystemConfig parses it back with Double.parseDouble.
		editor.putString("item_4", String.valueOf(config.trafficPay));

		// 使用"," 拼接
		editor.putString("item_5", config.storeItems == null ? "" : TextUtils.join(",", config.storeItems));
		editor.putString("item_6", config.searchItems == null ? "" : TextUtils.join(",", config.searchItems));
		editor.putString("item_7", config.img_pre);
		editor.commit();
	}

	/** 获取系统配置信息 */
	public synchronized SystemModel getSystemConfig() {
		SharedPreferences shared = context.getSharedPreferences("system_cfg", 0);
		SystemModel config = new SystemModel();
		// Missing keys give the permissive defaults: comments, asking and buying enabled, buy type
		// 0 and traffic pay 0.0.
		config.canComment = shared.getBoolean("item_0", true);
		config.canAsk = shared.getBoolean("item_1", true);
		config.canBuy = shared.getBoolean("item_2", true);
		config.buyType = shared.getInt("item_3", 0);
		config.trafficPay = Double.parseDouble(shared.getString("item_4", "0.0"));

		// 使用"," 拼接
		config.storeItems = TextUtils.split(shared.getString("item_5", ""), ",");
		config.searchItems = TextUtils.split(shared.getString("item_6", ""), ",");
		config.img_pre = shared.getString("item_7", "");
		return config;
	}
	
	/** 存储用户设置的默认地址 */
	public boolean storeDefaultAddress(AddressModel address){
		SharedPreferences shared = context.getSharedPreferences("address_", 0);
		Editor editor = shared.edit();
		// Clearing first keeps only one address in the file, so storing a new default replaces the
		// old one entirely.
		editor.clear();
		
		editor.putInt("id", address.id);
		editor.putInt("is_default", address.is_default);
		editor.putInt("user_id", address.user_id);
		editor.putString("address", address.address);
		editor.putString("area", address.area);
		editor.putString("linker", address.linker);
		editor.putString("phone", address.phone);
		editor.putString("postcode", address.postcode);
		// Returns whether the commit reached storage.
		return editor.commit();
	}

	/** 从缓存读取用户设置的默认地址 */
	public AddressModel getDefaultAddressModel(long user_id) {

		AddressModel address = new AddressModel();
		SharedPreferences shared = context.getSharedPreferences("address_", 0);

		address.id = shared.getInt("id", -1);
		// An id of -1 means no address has been stored.
		if (address.id == -1) {
			return null;
		}
		address.is_default = shared.getInt("is_default", -1);
		address.user_id = shared.getInt("user_id", -1);

		// The stored address belongs to one user only: with a stored user id of 7, a call with 8
		// returns null and a call with 7 returns the address.
		if (address.user_id == user_id) {
			address.address = shared.getString("address", "");
			address.area = shared.getString("area", "");
			address.linker = shared.getString("linker", "");
			address.phone = shared.getString("phone", "");
			address.postcode = shared.getString("postcode", "");
		} else {
			return null;
		}
		return address;
	}

	/** 保存图片所加前缀 */
	public synchronized void saveImagePre(String prefix) {
		SharedPreferences shared = context.getSharedPreferences("img_pre", 0);
		Editor editor = shared.edit();
		editor.putString("url", prefix);
		editor.commit();
	}

	/** 获取图片所加前缀 */
	public synchronized String getImagePre() {
		SharedPreferences shared = context.getSharedPreferences("img_pre", 0);
		// Null rather than an empty string when no prefix has been saved.
		return shared.getString("url", null);
	}
	
	/*是否显示新消息通知*/
	public void saveShowMsgNotification(boolean isShow){
		SharedPreferences shared = context.getSharedPreferences("setting", 0);
		Editor editor = shared.edit();
		editor.putBoolean("showMsgNotification", isShow);
		editor.commit();
	}
	public boolean showMsgNotification(){
		SharedPreferences shared = context.getSharedPreferences("setting", 0);
		return shared.getBoolean("showMsgNotification", true);
	}
	public boolean canShowGuide(){
		SharedPreferences shared = context.getSharedPreferences("guide", 0);
		boolean alreadyGuide=shared.getBoolean("already_guide", false);
		// True when app.cfg forces the guide on every launch or saveGuideinit has not yet run.
		return AppContext.getInstance().isAlwaysDisplayGuide||!alreadyGuide;
	}
	
	public void saveGuideinit(){
		SharedPreferences shared = context.getSharedPreferences("guide", 0);
		Editor editor = shared.edit();
		editor.putBoolean("already_guide", true);
		editor.commit();
	}
}
