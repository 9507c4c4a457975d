package com.quavanor.bean;

/**
 * One installed package, sent to the server as part of the JSON "appinfo" list so it can tell
 * which apps have an update. The field names are the JSON keys.
 */
public class Package_info {

	private String packagename;
	private String appname;
	/**
	 * Display text such as "1.2.3". Only versionCode orders versions.
	 */
	private String versionName;
	/**
	 * Renaming any field changes its JSON key, and the server would no longer find it.
	 */
	private int versionCode;

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
