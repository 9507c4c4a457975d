/*
 * Holds a status/info response envelope whose data field is one AppInfo record. AppInfo carries an
 * app's description, version, package, download URL, screenshot lists and a list of recommended
 * App_brean entries. Every member is a plain field with a getter and setter, so whatever fills it
 * writes each property by name.
 */
package com.quavanor.bean;

import java.util.List;

/**
 * status and info are kept as raw Strings, so callers compare them as text, not as numbers.
 */
public class AppinfoBean {
	private String status;
	private String info;
	/**
	 * Null until setData is called; nothing here creates an AppInfo on its own.
	 */
	private AppInfo data;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public AppInfo getData() {
		return data;
	}
	public void setData(AppInfo data) {
		this.data = data;
	}
	
	
	
	
	/**
	 * AppInfo is an inner (non-static) class, so code outside AppinfoBean can only build one from
	 * an existing AppinfoBean, as outer.new AppInfo(). It is also not Serializable, unlike
	 * App_tuijianinfoBean.
	 */
	public class AppInfo{
		private String appid;
		private String tagline;
		private String applogo;
		private String appname;
		private String appnum;
		private String fromweb;
		private String seeauth;
		/**
		 * genre and is_update are ints, but paystatus, score and appsize further down are Strings,
		 * so numeric checks on those need parsing first.
		 */
		private int genre;
		private String  tel_request;
		private String version;
		private String update_time;
		private String packagename;
		private String appurl;
		private String description;
		/**
		 * An int, so an absent value reads as 0, not null.
		 */
		private int is_update;
		public int getIs_update() {
			return is_update;
		}
		public void setIs_update(int is_update) {
			this.is_update = is_update;
		}
		public String getAppid() {
			return appid;
		}
		public void setAppid(String appid) {
			this.appid = appid;
		}
		public String getAppname() {
			return appname;
		}
		public void setAppname(String appname) {
			this.appname = appname;
		}
		public String getTagline() {
			return tagline;
		}
		public void setTagline(String tagline) {
			this.tagline = tagline;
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
		/**
		 * appsize and the fields after it are declared at the bottom of the class. Java allows a
		 * field to be used anywhere in its class, so this getter compiles before the declaration.
		 */
		public String getAppsize() {
			return appsize;
		}
		public void setAppsize(String appsize) {
			this.appsize = appsize;
		}
		public String getFromweb() {
			return fromweb;
		}
		public void setFromweb(String fromweb) {
			this.fromweb = fromweb;
		}
		public String getSeeauth() {
			return seeauth;
		}
		public void setSeeauth(String seeauth) {
			this.seeauth = seeauth;
		}
		public String getTel_request() {
			return tel_request;
		}
		public void setTel_request(String tel_request) {
			this.tel_request = tel_request;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getUpdate_time() {
			return update_time;
		}
		public void setUpdate_time(String update_time) {
			this.update_time = update_time;
		}
		public String getPackagename() {
			return packagename;
		}
		public void setPackagename(String packagename) {
			this.packagename = packagename;
		}
		public String getAppurl() {
			return appurl;
		}
		public void setAppurl(String appurl) {
			this.appurl = appurl;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public int getGenre() {
			return genre;
		}
		public void setGenre(int genre) {
			this.genre = genre;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		public int getRenew_status() {
			return renew_status;
		}
		public void setRenew_status(int renew_status) {
			this.renew_status = renew_status;
		}
		public int getIs_install() {
			return is_install;
		}
		public void setIs_install(int is_install) {
			this.is_install = is_install;
		}
		/**
		 * paystatus is a String here, while App_tuijianinfoBean stores it as an int, so a value
		 * copied between the two needs converting.
		 */
		public String getPaystatus() {
			return paystatus;
		}
		public void setPaystatus(String paystatus) {
			this.paystatus = paystatus;
		}
		public String getTags() {
			return tags;
		}
		public void setTags(String tags) {
			this.tags = tags;
		}
		/**
		 * appimg and appimgs are two separate lists with independent setters; setting one leaves
		 * the other unchanged.
		 */
		public List<String> getAppimg() {
			return appimg;
		}
		public void setAppimg(List<String> appimg) {
			this.appimg = appimg;
		}
		public List<String> getAppimgs() {
			return appimgs;
		}
		public void setAppimgs(List<String> appimgs) {
			this.appimgs = appimgs;
		}
		/**
		 * Recommended entries use App_brean, the same type DownloadItemViewHolder binds rows from.
		 */
		public List<App_brean> getData_recom() {
			return data_recom;
		}
		public void setData_recom(List<App_brean> data_recom) {
			this.data_recom = data_recom;
		}
		/**
		 * These fields belong to AppInfo even though they are declared after its accessors; their
		 * defaults are null for Strings and Lists and 0 for ints.
		 */
		private String appsize;
		private String score;
		private int renew_status;
		private int is_install;
		private String paystatus;
		private String tags;
		private List<String> appimg;
		private List<String> appimgs;
		private List<App_brean> data_recom;
	}
}
