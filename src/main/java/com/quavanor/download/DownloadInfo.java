package com.quavanor.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One download, kept in the "assistant" database by DbUtils so the lists survive a restart.
 * id is the row key that DbUtils fills in on save; handler is the live request and, being
 * transient, is not stored (it is null after a reload until the download is resumed).
 */
public class DownloadInfo {

	/**
	 * 0 until DbUtils saves the row; later saves and deletes find the row by this id.
	 */
	private long id;

	/**
	 * Stored, so after a restart the list shows the last known state even though no request is
	 * running.
	 */
	private HttpHandler.State state;

	/**
	 * Check for null before cancelling or asking it anything, since a reloaded entry has none.
	 */
	private transient HttpHandler<File> handler;

	private String downloadUrl;

	private String fileName; // 显示的应用名

	private String fileSavePath;

	/**
	 * progress and fileLength are byte counts. A percentage is progress * 100 / fileLength, e.g.
	 * 512 of 2048 gives 25, and needs fileLength > 0 first.
	 */
	private long progress;

	private long fileLength;

	private boolean autoResume;

	private boolean autoRename;

	private String appid; // "-1" 表示本应用的更新包

	private String packagename;

	private String logimg;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getLogimg() {
		return logimg;
	}

	public void setLogimg(String logimg) {
		this.logimg = logimg;
	}
}
