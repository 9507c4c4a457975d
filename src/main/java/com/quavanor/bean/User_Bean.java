package com.quavanor.bean;

/**
 * Response envelope of a user profile (login, profile edits, a developer's page).
 */
public class User_Bean {

	private String status;
	private String info;
	/**
	 * data holds the profile; status and info follow the same envelope shape as the other
	 * responses.
	 */
	private Userinfo_Bean data;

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

	public Userinfo_Bean getData() {
		return data;
	}

	public void setData(Userinfo_Bean data) {
		this.data = data;
	}
}
