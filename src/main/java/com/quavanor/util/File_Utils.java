/*
 * Manages the app's folders under external storage and the small files kept in them, and holds
 * helpers for size text and installed-package checks. Every folder getter goes through
 * get_Assistant and creates missing directories on demand. getuser and setuser read and write
 * user.user, and getappid reads user.uid once and then deletes it. tanchu sends a GET request
 * through HttpManager without a callback.
 */
package com.quavanor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

public class File_Utils {
	/**
	 * Set once when the class loads from the external storage root, so any storage change after
	 * that point is not seen.
	 */
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * mkdirs' return value is ignored, so the returned File may point to a directory that could
	 * not be created.
	 */
	public static File get_Assistant() {
		File file = new File(path + "/Assistant/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static boolean existSDCard() {
		return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static File get_img() {
		get_Assistant();
		File file = new File(path + "/Assistant/img/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File get_huancun_img() {
		get_Assistant();
		File file = new File(path + "/Assistant/huancun_img/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File get_apk() {
		get_Assistant();
		File file = new File(path + "/Assistant/apk/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File get_user() {
		get_Assistant();
		File file = new File(path + "/Assistant/user/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * type is a DecimalFormat pattern. DecimalFormat.format(Object) accepts only Number values and
	 * throws IllegalArgumentException for anything else.
	 */
	public static String getFormat(String type, Object date) {
		DecimalFormat df = new DecimalFormat(type);
		return df.format(date);
	}

	/**
	 * Uses 1024-based units with one decimal. For example 500 gives "500B", 1536 gives "1.5KB" and
	 * 1048576 gives "1.0MB". Negative values fall through to the byte branch.
	 */
	public static String bytetoKb(long mbyte) {
		DecimalFormat df = new DecimalFormat("##0.0");
		if (mbyte >= 1024 && mbyte < 1048576) {
			return df.format(mbyte / 1024.0) + "KB";
		} else if (mbyte >= 1048576) {
			return df.format(mbyte / 1048576.0) + "MB";
		} else {
			return mbyte + "B";
		}
	}

	/**
	 * Gives mbyte2 as a percentage of mbyte1, since ×1000 then ÷10 equals ×100. For example 250 of
	 * 1000 gives 25.0. Zero or negative ratios, and the NaN from 0 of 0, fail the > 0 test and
	 * give "0.0%".
	 */
	public static String bytesize(long mbyte1, long mbyte2) {
		DecimalFormat df = new DecimalFormat("##0.0");
		double blv = mbyte2 * 1000.0 / mbyte1 / 10.0;
		if (blv > 0) {
			return df.format(blv) + "%";
		} else {
			return "0.0%";
		}
	}

	/**
	 * Returns false when the file does not exist, when delete fails or when an exception occurs.
	 */
	public static boolean deletefile(String delpath) {
		try {
			File file = new File(delpath);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the package name from an APK file that is not installed. Returns null when the file
	 * cannot be parsed as a package.
	 */
	public static String apkname(Context context, String filePath) {
		String pagename = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			pagename = appInfo.packageName; // 得到应用的包名
		}
		return pagename;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and the
	 * catch turns that into false.
	 */
	public static boolean isanzhuang(Context context, String pagenname) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pagenname, 0);
		} catch (Exception e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Returns null both when user.user is absent and when reading fails. The file size comes from
	 * available(), and the bytes are decoded as UTF-8.
	 */
	public static String getuser() {
		String s = get_user().getAbsoluteFile() + "/" + "user.user";
		File file = new File(s);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(s);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * FileOutputStream truncates, so each call replaces the whole previous content. getBytes()
	 * uses the platform default charset, which is UTF-8 on Android. A null res throws inside the
	 * try and is only logged.
	 */
	public static void setuser(String res) {
		String s = get_user().getAbsoluteFile() + "/" + "user.user";
		File file = new File(s);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fout = new FileOutputStream(s);
			byte[] bytes = res.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns user.uid's trimmed first line and deletes the file, so a stored value can be read
	 * only once. An empty file makes readLine return null; trim then throws, which is caught and
	 * gives null.
	 */
	public static String getappid() {

		String s = get_user().getAbsoluteFile() + "/" + "user.uid";
		File file = new File(s);
		if (file.exists()) {
			InputStream inputStream = null;
			InputStreamReader ir = null;
			BufferedReader b = null;
			try {
				inputStream = new FileInputStream(file);
				ir = new InputStreamReader(inputStream);
				b = new BufferedReader(ir);
				String canshu = b.readLine().trim();
				if (canshu == null || "".equals(canshu)) {
					return null;
				}else {
					deletefile(s);
					return canshu;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (b != null) {
						b.close();
					}
					if (ir != null) {
						ir.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Sends a GET with no params and no callback, so the response and any error are not handled.
	 */
	public static void tanchu(Context context, String appid) {
		String url = UrlUtils.getExit(context, appid);
		HttpManager.get(null, url, null);
	}

}
