/*
 * Builds the app's folders and files under a root on external storage, creating missing folders on
 * demand, and records a cache path from the app context. Most getters join APP_ROOT with a fixed
 * subfolder and pass it through checkFolder, so the folder is made before its File is returned.
 * initAppLibPath must run before getCacheDir returns anything but null. It also checks free space
 * on external storage and deletes folder trees recursively.
 */
package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.UUID;

public final class FileUtil {
	/** 大小换算的单位 MB */
	static final long MB = 1024 * 1024;

	/** APP DB所在的文件夹 */
	public static final String DB_ROOT = "db";

	/**
	 * Computed once when the class loads, from the external storage directory at that time.
	 */
	public static final String APP_ROOT = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("QPlus/QPlusCS").toString();
	/** APP本地信息所在的文件夹 */
	public static final String ROOTDIR_APPINFO = "appinfo";
	/** APP用户ID信息所在的文件夹 */
	public static final String ROOTDIR_USERID = "infos";
	public static final String USERID_FNAME = "cfg.i";
	public static final String USER_HEAD_PATH = "user_head";
	/** 图片根目录 */
	public static final String IMAGE_ROOT = "image";
	/** 声音根目录 */
	public static final String VOICE_ROOT = "voice";

	/** 房间目录 */
	public static final String ROOM_ROOT = "room";

	/** 崩溃目录 */
	public static final String CRASH_ROOT = "crash";

	/** 拍照路径 */
	public static final String CAMERA_PATH = "camera/camera.jpg";

	public static final String RES_ROOT = "head_icon";
	private static String cachePath;
	/**
	 * Set together with cachePath under the class lock; once true, initAppLibPath does nothing.
	 */
	private static boolean isInit = false;

	/**
	 * 获取这个APP的缓存路径
	 * 
	 * @param context
	 */
	public static void initAppLibPath(Context context) {
		// The path is set under the same lock as the flag, so a second caller returns only after it.
		synchronized (FileUtil.class) {
			// A later call with another context keeps the first path.
			if (isInit) {
				return;
			}
			cachePath = context.getCacheDir().getAbsolutePath();
			isInit = true;
		}
	}

	/**
	 * 遍历文件夹,有则返回,无则创建,再返回
	 * 
	 * @param path
	 *            文件路径
	 * @return 文件
	 * */
	public static File checkFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// The File is returned whether or not mkdirs made the folder.
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 检测文件是否存在
	 * 
	 * @param path
	 *            file path
	 * @return boolean型(exists/notexist)
	 * */
	public static boolean checkFileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 检测判断SD卡内存是否充足
	 * */
	public static boolean checkSDcard() {
		// Returns false when storage is not mounted; otherwise true when at least 10 MB is free.
		boolean flag = false;
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// Free bytes are divided twice by 1024 with integer division: 5000 free blocks of 4096
			// bytes is 20,480,000 bytes, giving 19 MB, which passes the 10 MB test.
			long availableSize = availCount * blockSize / 1024 / 1024;
			Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount);
			Log.d("", "可用的block数:" + availCount + ",剩余空间:" + availableSize + "MB");
			if (availableSize >= 10) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 遍历文件夹,有则返回true,无则false
	 * 
	 * @param userID
	 *            用户ID
	 * @return boolean
	 * */
	public static boolean exists(long userID) {
		// Checks for a folder named by the user ID under APP_ROOT, for example APP_ROOT/42 for ID
		// 42.
		File file = new File(new StringBuilder(APP_ROOT).append("/").append(userID).toString());
		return file.exists();
	}

	/**
	 * 创建程序在SD上的文件夹
	 * */
	public static void createFolder() {
		checkFolder(APP_ROOT);
	}

	/**
	 * 获取info文件目录
	 * 
	 * @return info文件夹 {@link #ROOTDIR_USERID}
	 * */
	public static File getInfoFolder() {
		return checkFolder(new StringBuilder(APP_ROOT).append("/").append(ROOTDIR_USERID).toString());
	}

	/**
	 * 获取cfg.i文件
	 * 
	 * @return cfg.i文件 {@link #USERID_FNAME}
	 * */
	public static File getCfgFile() {
		// Creates the info folder but not the file itself.
		return new File(new StringBuilder(getInfoFolder().getAbsolutePath()).append("/").append(USERID_FNAME).toString());
	}

	/**
	 * 获取图片缓存目录
	 * 
	 * @return 图片缓存文件夹 {@link #IMAGE_ROOT}
	 * */
	public static File getPicFolder() {
		return checkFolder(new StringBuilder(APP_ROOT).append("/").append(IMAGE_ROOT).toString());
	}

	public static File getUserHeadFile() {
		// Creates the user_head folder and returns headicon.jpg inside it without creating the
		// file.
		return new File(new StringBuilder(checkFolder(new StringBuilder(APP_ROOT).append("/").append(USER_HEAD_PATH).toString()).getAbsolutePath())
				.append("/headicon.jpg").toString());
	}

	/**
	 * 获取声音缓存目录
	 * 
	 * @return 声音缓存文件夹 {@link #VOICE_ROOT}
	 * */
	public static File getVoiceFolder() {
		return checkFolder(new StringBuilder(APP_ROOT).append("/").append(VOICE_ROOT).toString());
	}

	/**
	 * 获取房间根目录
	 * 
	 * @return 房间缓存文件夹 {@link #ROOM_ROOT}
	 * */
	public static File getRoomFolder() {
		return checkFolder(new StringBuilder(APP_ROOT).append("/").append(ROOM_ROOT).toString());
	}

	/**
	 * 获取DB所在的根目录
	 * 
	 * @return db所在缓存文件夹 {@link #DB_ROOT}
	 * */
	public static File getDBFolder() {
		return checkFolder(new StringBuilder(APP_ROOT).append("/").append(DB_ROOT).toString());
	}

	/**
	 * 获取崩溃日志目录
	 * 
	 * @return 崩溃文件夹 {@link #CRASH_ROOT}
	 * */
	public static File getCrashFolder() {
		return checkFolder(new StringBuilder(APP_ROOT).append("/").append(CRASH_ROOT).toString());
	}

	/**
	 * 获取定死的camera文件
	 * 
	 * @return File
	 * */
	public static File getCameraFile() {
		// Only its folder is created; the file itself is left for the camera to write.
		File file = new File(new StringBuilder(APP_ROOT).append("/").append(CAMERA_PATH).toString());
		checkFolder(file.getParent());
		return file;
	}

	// 清房间文件夹
	public static void clearRoomFolder() {
		File rooms = getRoomFolder();
		deleteFolder(rooms);
	}

	public static void deleteFolder(File folder) {
		// A null or missing folder is ignored.
		if (folder != null && folder.exists()) {
			delFolder(folder.getAbsolutePath());
		}
	}

	/**
	 * 删除指定文件夹及其下所有文件
	 * 
	 * @param folderPath
	 *            文件夹路径
	 */
	public static void delFolder(String folderPath) {
		// Contents go first because File.delete only removes an empty directory; any exception is
		// printed and swallowed.
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			File myFilePath = new File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if at least one subfolder was found; a missing path, a plain file or a
	 * folder holding only files gives false.
	 */
	public static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Adds a separator only when the path lacks a trailing one, so both "a/" and "a" give
			// "a/x".
			if (path.endsWith(File.separator)) {
				temp = new File(new StringBuilder(path).append(tempList[i]).toString());
			} else {
				temp = new File(new StringBuilder(path).append(File.separator).append(tempList[i])
						.toString());
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subfolders are emptied here and again inside delFolder, which then removes the
				// emptied folder.
				delAllFile(new StringBuilder(path).append("/").append(tempList[i]).toString());// 先删除文件夹里面的文件
				delFolder(new StringBuilder(path).append("/").append(tempList[i]).toString());// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 得到lib的缓存路径
	 * 
	 * @return
	 */
	public static String getCacheDir() {
		// Null until initAppLibPath has run.
		return cachePath;
	}

	public static File getVoiceFile(String resID) {
		// Without a resource ID each call gets a fresh random name, so repeated calls give
		// different files.
		String s = resID == null ? UUID.randomUUID().toString() : resID;
		return new File(new StringBuilder(getVoiceFolder().getAbsolutePath()).append("/").append(s).toString());
	}
}
