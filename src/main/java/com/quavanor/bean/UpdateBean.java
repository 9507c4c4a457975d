package com.quavanor.bean;

/**
 * Response envelope of the update check.
 */
public class UpdateBean {

	private String status;
	private String info;
	private UpdateInfo data;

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

	public UpdateInfo getData() {
		return data;
	}

	public void setData(UpdateInfo data) {
		this.data = data;
	}

	/**
	 * The newest version: vnum its versionName, vcode its versionCode as text, vmsg the notes,
	 * vurl the download address.
	 */
	public static class UpdateInfo {

		private String vnum;
		/**
		 * Text, so parse it before comparing with getAppVersionCode(): as text "10" sorts before
		 * "9".
		 */
		private String vcode;
		private String vmsg;
		/**
		 * vnum is only for display; vcode is the value to compare.
		 */
		private String vurl;

		public String getVnum() {
			return vnum;
		}

		public void setVnum(String vnum) {
			this.vnum = vnum;
		}

		public String getVcode() {
			return vcode;
		}

		public void setVcode(String vcode) {
			this.vcode = vcode;
		}

		public String getVmsg() {
			return vmsg;
		}

		public void setVmsg(String vmsg) {
			this.vmsg = vmsg;
		}

		public String getVurl() {
			return vurl;
		}

		public void setVurl(String vurl) {
			this.vurl = vurl;
		}
	}
}
