package cn.ixritia.mmi.online.framework.util;

import android.content.Context;

public class ResourceUtil {

	/** 按名称取 drawable 资源ID (没有时为 0) */
	public static int getDrableResourceID(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
