package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of the system messages; id is the paging cursor.
 */
public class SystemBean {

	/**
	 * status and info are kept as the server's text; nothing in this class converts or checks
	 * them.
	 */
	private String status;
	private String info;
	private List<Systemb> data;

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

	public List<Systemb> getData() {
		return data;
	}

	public void setData(List<Systemb> data) {
		this.data = data;
	}

	/**
	 * One system message; type "1".."4" picks its icon and what a tap opens.
	 */
	public static class Systemb {

		/**
		 * Kept as text; being the paging cursor, the id of the last message on a page is what the
		 * next page asks after.
		 */
		private String id;
		/**
		 * A string, so compare it with equals("1") and not ==.
		 */
		private String type;
		private String info;
		private String add_time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
	}
}
