/*
 * Plain data holder for one app entry, with a getter and setter for each of its nineteen fields
 * and a constructor that fills all of them by position. Counts, size and score are kept as text,
 * while kinds and flags are ints or booleans, so callers must parse the text before doing
 * arithmetic. Instances are Serializable, so they can be written out whole and read back.
 */
package com.quavanor.bean;

import java.io.Serializable;

/**
 * One app as it appears in every app list (recommendations, rankings, search, works, updates).
 * Serializable so it can travel in an Intent; typeb is the "selected" mark of the recommendation
 * screens.
 */
public class App_brean implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization accepts older stored forms. If fields are added or
	 * removed without changing it, those forms still load, with the missing fields left at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String appid;
	private String id; // 列表分页游标
	private String appname;
	private String applogo;
	private String appnum; // 安装量
	private String appsize; // 字节数
	private String appurl; // 下载地址
	private String tagline;
	private String packagename;
	private String paystatus; // "0"/"1"/"2"，"2"表示有礼包
	private String catename;
	/**
	 * Kept as text, unlike the int flags below, so a rating must be parsed before it is compared
	 * or averaged.
	 */
	private String score;
	private int genre; // 1应用，2游戏
	private int is_update; // 1表示可升级
	private int is_install;
	private int renew_status;
	private int type; // 2表示不刷新列表项的下载状态
	private boolean typea;
	private boolean typeb; // 推荐页中是否勾选下载

	/**
	 * Leaves every field at its default: null strings, zero ints and false booleans. An entry that
	 * is only partly filled reads those defaults.
	 */
	public App_brean() {
	}

	/**
	 * Builds an entry by hand (an app's detail page, or this app's own update with appid "-1").
	 */
	public App_brean(String appid, int is_update, String appname, String applogo, String appnum,
			String appsize, String appurl, String tagline, String catename, int type,
			int genre, String id, String paystatus, String packagename, String score,
			int renew_status, int is_install, boolean typea, boolean typeb) {
		// The parameter order does not follow the field order (is_update is second, type is tenth,
		// id is twelfth), and many neighboring parameters share a type, so swapped String or int
		// arguments still compile; check positions when calling.
		this.appid = appid;
		this.is_update = is_update;
		this.appname = appname;
		this.applogo = applogo;
		this.appnum = appnum;
		this.appsize = appsize;
		this.appurl = appurl;
		this.tagline = tagline;
		this.catename = catename;
		this.type = type;
		this.genre = genre;
		this.id = id;
		this.paystatus = paystatus;
		this.packagename = packagename;
		this.score = score;
		this.renew_status = renew_status;
		this.is_install = is_install;
		this.typea = typea;
		this.typeb = typeb;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getApplogo() {
		return applogo;
	}

	public void setApplogo(String applogo) {
		this.applogo = applogo;
	}

	public String getAppnum() {
		return appnum;
	}

	public void setAppnum(String appnum) {
		this.appnum = appnum;
	}

	public String getAppsize() {
		return appsize;
	}

	public void setAppsize(String appsize) {
		this.appsize = appsize;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getTagline() {
		return tagline;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getGenre() {
		return genre;
	}

	public void setGenre(int genre) {
		this.genre = genre;
	}

	public int getIs_update() {
		return is_update;
	}

	public void setIs_update(int is_update) {
		this.is_update = is_update;
	}

	public int getIs_install() {
		return is_install;
	}

	public void setIs_install(int is_install) {
		this.is_install = is_install;
	}

	public int getRenew_status() {
		return renew_status;
	}

	public void setRenew_status(int renew_status) {
		this.renew_status = renew_status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Boolean accessors use the is prefix, so bean-style tools see the two flags as properties
	 * typea and typeb.
	 */
	public boolean isTypea() {
		return typea;
	}

	public void setTypea(boolean typea) {
		this.typea = typea;
	}

	public boolean isTypeb() {
		return typeb;
	}

	public void setTypeb(boolean typeb) {
		this.typeb = typeb;
	}
}
