/*
 * Returns the given class's Package object rather than a name string.
 */
package com.weldazo.sdk.qplus.utils;

public class PackageUtil {
	public static Package getPackageName(Class clz){
		return clz.getPackage();
	}
}
