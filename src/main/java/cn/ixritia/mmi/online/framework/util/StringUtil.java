package cn.ixritia.mmi.online.framework.util;

public class StringUtil {

	/** 非 null 且去空格后非空 */
	public static boolean notNullAndEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
