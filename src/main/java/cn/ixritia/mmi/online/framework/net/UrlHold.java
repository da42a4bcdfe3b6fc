package cn.ixritia.mmi.online.framework.net;

/**
 * 主要功能:商城服务器地址。接口: POST ROOT_URL + "/<area>/<action>.view", 表单参数 site_id, session ...;
 * 返回 JSON, result 1 成功, -1 登录过期, 其它失败 (msg)
 */
public class UrlHold {

	/** 服务器根地址, 由 app.cfg 读入 */
	public static String ROOT_URL;

	/** 系统配置 (含图片前缀 img_pre) */
	public static final String SYSTEM_CONFIG = "/site/config.view";
	/** 登录: name, pwd */
	public static final String LOGIN = "/user/login.view";
	/** 新消息: session */
	public static final String NEW_MESSAGES = "/msg/list.view";
}
