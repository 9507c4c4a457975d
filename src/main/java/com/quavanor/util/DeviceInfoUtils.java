/*
 * Gathers device identifiers and SIM state for an Android app, mostly by asking system services
 * and falling back when they give nothing. getDeviceIniquenessCode chains the others: the Wi-Fi
 * MAC (itself falling back to parsing busybox ifconfig output through callCmd), then the IMEI,
 * then a random time-based string from getChannel. Failures are caught inside each method and
 * turned into empty, null or default values instead of thrown exceptions, so callers must check
 * the result rather than catch errors.
 */
package com.quavanor.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceInfoUtils {
	/**
	 * Tries three sources in order: the Wi-Fi MAC, then the IMEI, then a generated value. A MAC
	 * that is empty or all twelve zeros counts as missing. The generated value changes on every
	 * call, so the result is not stable when both hardware ids are missing.
	 */
	public static String getDeviceIniquenessCode(Context context) {
		String deviceid = getMacAddress(context);
		if (TextUtils.isEmpty(deviceid) || "000000000000".equals(deviceid)) {
			deviceid = getDeviceIMEI(context);
			if (TextUtils.isEmpty(deviceid)) {
				deviceid = getChannel();
			}
		}
		return deviceid;
	}

	/**
	 * Returns "" instead of null when the context is null, when the service returns no id, or when
	 * the call throws, which includes a SecurityException if the phone-state permission is
	 * missing.
	 */
	public static String getDeviceIMEI(Context context) {
		String deviceId = "";
		try {
			if (context != null) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = "";
				}
			}
		} catch (Exception ex) {
		}

		return deviceId;
	}

	/**
	 * Strips the colons so the result is twelve hex characters. A null service, null connection
	 * info or null MAC throws inside the try, is caught and leaves "" in place.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
			macAddress = macAddress.replace(":", "");
			macAddress = macAddress.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or all-zero MAC triggers the shell fallback, which can itself return "".
		if (TextUtils.isEmpty(macAddress) || "000000000000".equals(macAddress)){
			macAddress = getMacAddress();
		}
		if (!TextUtils.isEmpty(macAddress) && "000000000000".equals(macAddress)) {
		}
		return macAddress;
	}

	public static String getAndroid(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Reads the hidden android.os.SystemProperties.get through reflection with the key ro.serialno
	 * and the default "unknown". The result is null only when the reflection itself fails.
	 */
	public static String getSerialnum() {
		String ret = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			ret = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return ret;
	}

	/**
	 * 另一中取得MAC地址的方法
	 */
	private static String getMacAddress() {
		String str = "";
		String macSerial = "";
		// callCmd returns null when no output line contains "HWaddr" and "" when the command
		// cannot run, so the two cases take different branches below.
		str = callCmd("busybox ifconfig", "HWaddr");
		if (str == null) {
			Log.e(TAG, "没有开启wlan无法获取，请打开wlan");
			str = "";
		} else if (str.length() > 0 && str.contains("HWaddr")) {
			// Takes the text after "HWaddr" up to, but not including, the line's last character.
			macSerial = str.substring(
					str.indexOf("HWaddr") + "HWaddr".length(),
					str.length() - 1);
			Log.i(TAG, "Mac:" + macSerial + " Mac.length: " + macSerial.length());

			if (macSerial.length() > 1) {
				// For example " AA:BB:CC:DD:EE:FF" loses its spaces and its colons and becomes
				// "AABBCCDDEEFF". When the cut text has one character or fewer, str keeps the
				// whole raw line.
				macSerial = macSerial.replaceAll(" ", "");
				str = "";
				String[] tmp = macSerial.split(":");
				for (int i = 0; i < tmp.length; ++i) {
					str += tmp[i];
				}
			}
			Log.i(TAG, str + " result.length: " + str.length());
		}
		return str;
	}

	private final static String TAG = "DeviceInfoUtils.class";

	/**
	 * Runs cmd and returns the first output line that contains filter. Lines before it are only
	 * logged. If the output ends with no match, readLine's null becomes the result.
	 */
	private static String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);

			while ((line = br.readLine()) != null && line.contains(filter) == false) {
				Log.i(TAG, "line: " + line);
			}
			result = line;
			br.close();
			proc.destroy();
			Log.i(TAG, "result: " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns "1" whenever the SIM state is READY, because both branches set the same code whether
	 * or not a phone number is readable. Every other state and any exception gives "2".
	 */
	public static String getSIMCardInfo(Context context) {
		String code = "2";
		try {
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
				String phone = telMgr.getLine1Number();
				if (!TextUtils.isEmpty(phone)) {
					code = "1";
				} else {
					code = "1";
				}
			} else if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				code = "2";
			}
		} catch (Exception ex) {
		}
		return code;
	}

	/**
	 * Joins the current time in milliseconds with the first 7 hex characters of a dash-free random
	 * UUID. A 13-digit timestamp gives 20 characters, and two calls almost never match.
	 */
	public static String getChannel() {
		String channel = String.valueOf(System.currentTimeMillis());
		channel += UUID.randomUUID().toString().replaceAll("-", "")
				.substring(0, 7);
		if (TextUtils.isEmpty(channel)) {
			channel = "weishengcheng" + System.currentTimeMillis();
		}
		return channel;
	}
}
