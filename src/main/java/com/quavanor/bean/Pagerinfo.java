package com.quavanor.bean;

/**
 * An install report waiting to be sent: the installed app's id and the install time
 * ("yyyy-MM-dd HH:mm"). A list of them is posted as JSON [{appid, time}].
 */
public class Pagerinfo {

	/**
	 * There are no setters, so both values are fixed at construction.
	 */
	private String appid;
	private String time;

	public Pagerinfo(String appid, String time) {
		this.appid = appid;
		this.time = time;
	}

	public String getAppid() {
		return appid;
	}

	public String getTime() {
		return time;
	}
}
