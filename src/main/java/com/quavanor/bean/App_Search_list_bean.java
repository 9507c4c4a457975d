package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of a search: data is the list of matching apps.
 */
public class App_Search_list_bean {

	private String status;
	private String info;
	/**
	 * Matching apps in the order sent, with no page numbers. Null until set.
	 */
	private List<App_brean> data;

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

	public List<App_brean> getData() {
		return data;
	}

	public void setData(List<App_brean> data) {
		this.data = data;
	}
}
