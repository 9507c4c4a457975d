package com.quavanor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.Package_info;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Small helpers shared by the screens: units, toasts, app and device facts, dates, and (through
 * getSingleton()) the installed-app list, dialogs, WeChat sign-in and QR codes.
 */
public class ToolUtils {
	/** Channel reported when the manifest names none. */
	private static final String DEFAULT_CHANNEL = "official";
	private static ToolUtils singleton;
	/**
	 * Computed once per process by getImis and shared by every caller.
	 */
	private static String imis;

	private ToolUtils() {
	}

	public static synchronized ToolUtils getSingleton() {
		if (singleton == null) {
			singleton = new ToolUtils();
		}
		return singleton;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating: 11 dp at density 1.5 is
		// 16.5, giving 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity follows the user's font-size setting, unlike density.
		return (int) (spValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The inverse of dip2px: 15 px at density 1.5 gives 10.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The distribution channel: the manifest's UMENG_CHANNEL meta-data, or "official" without it.
	 */
	public static String getqudao(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Uses get() rather than getString(): a numeric meta-data value comes back as an
			// Integer, and String.valueOf reads either.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL;
	}

	/** This app's versionName, or "" when it cannot be read. */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// The manifest may give no versionName; "" spares callers a null check.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** This app's versionCode, or 0 when it cannot be read. */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** true when any network is connected. */
	public static boolean IsHaveInternet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// getActiveNetworkInfo() is null when there is no network at all, and a network that is
		// still connecting does not count.
		return info != null && info.isConnected();
	}

	/** true when the connected network is Wi-Fi. */
	public static boolean IsHaveWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Mobile data counts for IsHaveInternet but not here.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** The status bar's height in pixels, 0 when the system does not say. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Identifier 0 means this system has no such resource.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Formats epoch milliseconds with the pattern, e.g. "yyyy-MM-dd HH:mm". */
	public static String convertToTime(long time, String pattern) {
		// A new SimpleDateFormat on each call, since one instance must not be shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * Reads a month as the server sends it ("yyyy-MM", e.g. "2015-08") into a Calendar on the first
	 * day of that month; text it cannot read gives the current time.
	 */
	public static Calendar timeToConvert(String time) {
		Calendar calendar = Calendar.getInstance();
		try {
			// The pattern sets no day or time, so "2015-08" parses to 1 August 2015 at midnight;
			// on failure the current time stays.
			calendar.setTime(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * The weekday of the date as text, "0" for Sunday through "6" for Saturday: the number of
	 * blank cells before that day in a calendar row that starts on Sunday.
	 */
	public static String getWeekOfDate(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A month that starts on a Wednesday
		// gives "3".
		return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * Whether the start-up recommendation may show: it shows at most once a day.
	 */
	public static boolean gettuijian(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tuijian", Context.MODE_PRIVATE);
		// Compares day strings, so the limit resets at local midnight, not 24 hours after the last
		// showing; no stored date means never shown.
		return !convertToTime(System.currentTimeMillis(), "yyyy-MM-dd").equals(sp.getString("date", ""));
	}

	/** Records that the recommendation was shown today. */
	public static void settuijian(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tuijian", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the date is already stored if the app is killed right
		// after.
		sp.edit().putString("date", convertToTime(System.currentTimeMillis(), "yyyy-MM-dd")).commit();
	}

	/**
	 * This device's id, sent as userid and phone_code: ANDROID_ID, or when that is missing a
	 * random id kept in SharedPreferences. Letters and digits only, and the same on every call.
	 */
	public static synchronized String getImis(Context context) {
		if (imis != null) {
			return imis;
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Strips everything but letters and digits; an id left empty falls back to the stored
		// random one.
		id = id == null ? "" : id.replaceAll("[^0-9A-Za-z]", "");
		if (id.length() == 0) {
			SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = sp.getString("uuid", null);
			if (id == null) {
				// 32 hex digits once the four dashes are gone.
				id = UUID.randomUUID().toString().replace("-", "");
				// Stored at once so the same id comes back after a restart.
				sp.edit().putString("uuid", id).commit();
			}
		}
		imis = id;
		return imis;
	}

	/**
	 * Sets the text to the format with one %s filled by value in the colour (hex without '#',
	 * e.g. "ea6260").
	 */
	public static void setFontColorRED(TextView tv, String format, String value, String color) {
		// format must hold exactly one %s. value is HTML-escaped but format is not, so markup in
		// format stays markup.
		tv.setText(Html.fromHtml(String.format(format, setFontColorRED(value, color))));
	}

	/** The text wrapped in an HTML font tag of the colour (hex without '#'). */
	public static String setFontColorRED(String text, String color) {
		// htmlEncode keeps characters such as < and & in the text from breaking the tag.
		return "<font color=\"#" + color + "\">" + TextUtils.htmlEncode(text) + "</font>";
	}

	/**
	 * The installed apps that are not part of the system, with name, package and version.
	 */
	public List<Package_info> getApplictionList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<Package_info> list = new ArrayList<Package_info>();
		for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			// Updated system apps keep FLAG_SYSTEM, so they are left out too.
			if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			Package_info info = new Package_info();
			info.setPackagename(packageInfo.packageName);
			// loadLabel reads each app's resources, so with many apps this loop is slow.
			info.setAppname(appInfo.loadLabel(pm).toString());
			info.setVersionName(packageInfo.versionName);
			info.setVersionCode(packageInfo.versionCode);
			list.add(info);
		}
		return list;
	}

	/** Dismisses the dialog if it is showing; null is allowed. */
	public void dismiss_log(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Dismisses the popup if it is showing; null is allowed. */
	public void dismiss_pop(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Asks WeChat for sign-in; the answer arrives at WXEntryActivity. Returns true when the request
	 * went out, false (with a toast) when WeChat is missing or refused it.
	 */
	public boolean login(Activity activity) {
		if (App.wxapi == null || !App.wxapi.isWXAppInstalled()) {
			showToast(activity, R.string.weianzhuangzuixinban);
			return false;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The time makes the state differ on each request; the answer carries the state back.
		req.state = "assistant_" + System.currentTimeMillis();
		if (!App.wxapi.sendReq(req)) {
			showToast(activity, R.string.denglushibai);
			return false;
		}
		return true;
	}

	/**
	 * A QR code of the text, width x height pixels, black on white, with the logo (if not null)
	 * drawn small in the centre. Returns null when the text cannot be encoded.
	 */
	public Bitmap createImage(String text, int width, int height, Bitmap logo) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// A one-module quiet zone instead of the default four keeps the code large within the
		// bitmap.
		hints.put(EncodeHintType.MARGIN, 1);
		// The highest error correction lets the code still read with the logo covering its centre.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// One int per pixel: a 400 x 400 code takes 160,000 ints, about 640 KB.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// get() takes the column first; the array is row-major.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			// The logo's longer side is a fifth of the code's shorter side.
			float scale = Math.min(width, height) / 5.0f / Math.max(logo.getWidth(), logo.getHeight());
			int lw = Math.max(1, (int) (logo.getWidth() * scale));
			int lh = Math.max(1, (int) (logo.getHeight() * scale));
			Bitmap small = Bitmap.createScaledBitmap(logo, lw, lh, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(small, (width - lw) / 2.0f, (height - lh) / 2.0f, null);
			// createScaledBitmap can return the logo itself when the size is unchanged, and the
			// logo belongs to the caller.
			if (small != logo) {
				small.recycle();
			}
		}
		return bitmap;
	}
}
