/*
 * Holds process-wide state as a lazily created singleton: the first getInstance(Application) reads
 * app.cfg and sdk.cfg from assets, and the argument-free getInstance returns null until then. The
 * public tab fields are set elsewhere, and getTab and startActivity route by tab index to them.
 * setLogin ties login to message polling by starting or stopping the TimerManager alarm and the
 * DynamicReceiver, both using MSG_ACTION, which initCfg must have built first.
 */
package cn.ixritia.mmi.online.apk4346.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.ixritia.mmi.online.apk4346.app.receiver.DynamicReceiver;
import cn.ixritia.mmi.online.apk4346.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk4346.model.SystemModel;
import cn.ixritia.mmi.online.apk4346.ui.main.MainActivity;
import cn.ixritia.mmi.online.apk4346.ui.main.TabFirst;
import cn.ixritia.mmi.online.apk4346.ui.main.TabForth;
import cn.ixritia.mmi.online.apk4346.ui.main.TabMore;
import cn.ixritia.mmi.online.apk4346.ui.main.TabSecond;
import cn.ixritia.mmi.online.apk4346.ui.main.TabThrid;
import cn.ixritia.mmi.online.framework.net.UrlHold;

import com.weldazo.cssdk.main.CSAPIFactory;
import com.weldazo.cssdk.main.ICSAPI;
import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 主要功能:保存应用程序用到的一些上下文信息
 * 
 */

public class AppContext {

	/** 应用Application */
	public Application				 app;

	private static AppContext        appContext;

	/** 邮箱 */
	public static final String		ERROR_REPORT_EMAIL										= "report1@mail.example";
	public static final String		ERROR_REPORT_EMAIL_2									= "report2@mail.example";

	/** 应用版本号, 从包信息中读取versionCode */
	public int                       appVersion;
	public boolean isAlwaysDisplayGuide                                                    = false;
	public int guideCount                                                                  = 0;

	/** 是否登陆 */
	private boolean                  isLogin;
	public static String             MSG_ACTION;
	private SystemModel              systemConfig;
	private DynamicReceiver          receiver;

	/** 设备大小信息 */
	public DisplayMetrics            metrics;

	private String	sdkId;

	private boolean	isSDKInit;

	private boolean isSdkInit;
	
	public TabFirst tabFirst;
	public TabSecond tabSecond;
	public TabThrid tabThrid;
	public TabForth tabForth;
	public TabMore tabMore;
	public MainActivity mainActivity;

	private AppContext(Application app) {
		this.app = app;
		try {
			initCfg();
		} catch (Exception e1) {
			// Any failure reading or parsing either config file ends the process, so both assets
			// must exist and be well formed.
			System.exit(-1);
		}
	}

	public static AppContext getInstance() {
		return appContext;
	}

	public static AppContext getInstance(Application app) {
		if (appContext == null) {
			appContext = new AppContext(app);
		}
		return appContext;
	}

	private void initCfg() throws IOException, PackageManager.NameNotFoundException {
		DataInputStream in = new DataInputStream(app.getAssets().open("app.cfg"));
		int availableLen = in.available();
		byte[] datas = new byte[availableLen];
		in.read(datas);
		in.close();
		String config = new String(datas);
		// app.cfg needs at least six '#'-separated fields in the order read below; fewer fields
		// throw and end the process.
		String[] items = config.split("#");
		Contact.CID = items[0].trim();
		Contact.buildType = Integer.parseInt(items[1].trim());
		Contact.style = Integer.parseInt(items[2].trim());
		guideCount = Integer.parseInt(items[3].trim());
		// A fifth field of 0 shows the guide on every launch; any other integer, such as 1, leaves
		// it to the saved flag checked in PropertyManager.canShowGuide.
		if (Integer.parseInt(items[4].trim()) == 0) {
			isAlwaysDisplayGuide = true;
		} else {
			isAlwaysDisplayGuide = false;
		}
		// The root URL, unlike the other fields, is not trimmed.
		UrlHold.ROOT_URL = items[5];
		this.appVersion = this.app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		in = new DataInputStream(app.getAssets().open("sdk.cfg"));
		availableLen = in.available();
		datas = new byte[availableLen];
		in.read(datas);
		in.close();
		config = new String(datas);
		sdkId = config.trim();
		Contact.sdkID = sdkId;
		MSG_ACTION = "com.android.intent.onlin.apk4346.getMessgae.for.id_" + Contact.CID;
	}

	public SystemModel getSystemConfig() {
		// Loaded once from PropertyManager and cached; later calls return the same object.
		if (systemConfig == null) {
			systemConfig = PropertyManager.getInstance(app).getSystemConfig();
		}
		if (null == systemConfig) {
			new RuntimeException("systemConfig is null at AppContext.java 161 line");
		}
		return systemConfig;
	}
	
	public BaseActivityGroup getTab(int index){
		// Indexes 0 to 3 pick the matching tab; any other value, negatives included, gives
		// tabMore.
		return index ==0?tabFirst:(index==1?tabSecond:(index==2?tabThrid:(index==3?tabForth:tabMore)));
	}
	/** 是否登陆 */
	public boolean isLogin() {
		return isLogin;
	}
	//获取SDK初始化的情况
	public boolean isSDKInit()
	{
		return isSDKInit;
	}

	/** 设置是否登陆 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
		// Logging in hides the More tab's login option if that tab exists, starts the repeating
		// alarm, registers the receiver and broadcasts MSG_ACTION once to request messages right
		// away.
		if (isLogin) {
			if(tabMore!=null)
			{
				tabMore.hideLoginOption();
			}
			TimerManager.getInstance(app).getMsgTask();
			if (receiver == null) {
				receiver = new DynamicReceiver();
			}
			receiver.register(app);

			//启动获取消息
				Intent msgIntent = new Intent(AppContext.MSG_ACTION);
				app.sendBroadcast(msgIntent);
		} else {
			// Logging out drops the receiver so the next login builds a new one, then cancels the
			// alarm.
			if (receiver != null) {
				receiver.unRegisterReceiver(app);
				receiver = null;
			}
			TimerManager.getInstance(app).cancelTimer();
		}
	}
	//设置sdk初始化的情况
	public void setSDKInit(boolean isSDKInit)
	{
		this.isSDKInit=isSDKInit;
	}

	public void startActivity(Class<?> clazz,int tabIndex){
		// An index outside 0 to 4 starts nothing; the chosen tab field must already be set.
		switch (tabIndex) {
		case 0:
			tabFirst.startActivityInLayout(clazz, tabIndex);
			break;
		case 1:
			tabSecond.startActivityInLayout(clazz, tabIndex);
			break;
		case 2:
			tabThrid.startActivityInLayout(clazz, tabIndex);
			break;
		case 3:
			tabForth.startActivityInLayout(clazz, tabIndex);
			break;
		case 4:
			tabMore.startActivityInLayout(clazz, tabIndex);
			break;
		}
	
	}
	
	public void startCs(){
		ICSAPI icsApi = CSAPIFactory.getCSAPI();   
		String token;
			try {
				// The token from init goes straight to startCS; either exception is printed and
				// swallowed, so callers get no failure signal.
				token=icsApi.init(app, null);
				icsApi.startCS(app, token);   
			} catch (CSInitialException e) {
				e.printStackTrace();
			} catch (CSUnValidateOperationException e) {
				e.printStackTrace();
			}   
	}
	
	
}
