package cn.ixritia.mmi.online.apk4346.app;

import java.io.File;

/**
 * 主要功能:应用常量,由 app.cfg / sdk.cfg 读入 (AppContext.initCfg)
 */
public class Contact {

	/** 站点ID */
	public static String CID;
	public static int buildType;
	/** 界面风格: -1 退出, 0 文字按钮, 1 图片按钮 */
	public static int style;
	public static String sdkID;

	/** 列表图片的缓存目录 */
	public static String getListImgSavePath() {
		// The directory is created on every call if it is missing, so callers can write straight
		// into it.
		File dir = new File(AppContext.getInstance().app.getCacheDir(), "list_img");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
