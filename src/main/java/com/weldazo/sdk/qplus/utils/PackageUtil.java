package com.weldazo.sdk.qplus.utils;

public class PackageUtil {
	public static Package getPackageName(Class clz){
		Package p = clz.getPackage();
		return p;
	}
}
