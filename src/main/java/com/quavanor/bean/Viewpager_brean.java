package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of the home banner: data is the list of banner entries.
 */
public class Viewpager_brean {

	private String status;
	private String info;
	/**
	 * Banner entries have no type of their own; a field change in App_tuijianinfoBean reaches the
	 * banner too.
	 */
	private List<App_tuijianinfoBean> data;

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

	public List<App_tuijianinfoBean> getData() {
		return data;
	}

	public void setData(List<App_tuijianinfoBean> data) {
		this.data = data;
	}
}
