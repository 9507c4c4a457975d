/*
 * Holds a status/info response envelope whose data field is one BasicTask. BasicTask stores five
 * status and time values as Strings with plain accessors, so callers compare raw text and do no
 * parsing here.
 */
package com.quavanor.bean;

public class BasicTaskBean {

	private String status;

	private String info;

	/**
	 * Stays null unless setData is given a BasicTask.
	 */
	private BasicTask data;

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return this.info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public BasicTask getData() {
		return this.data;
	}

	public void setData(BasicTask data) {
		this.data = data;
	}

	/**
	 * BasicTask is an inner (non-static) class, so it can only be created from an existing
	 * BasicTaskBean instance.
	 */
	public class BasicTask {

		private String b_salary_status;

		private String start_status;

		/**
		 * start_time is a String, not a number, so ordering or arithmetic on it needs parsing by
		 * the caller.
		 */
		private String start_time;

		private String publish_status;

		private String vote_status;

		public String getB_salary_status() {
			return this.b_salary_status;
		}

		public void setB_salary_status(String b_salary_status) {
			this.b_salary_status = b_salary_status;
		}

		public String getStart_status() {
			return this.start_status;
		}

		public void setStart_status(String start_status) {
			this.start_status = start_status;
		}

		public String getPublish_status() {
			return this.publish_status;
		}

		public void setPublish_status(String publish_status) {
			this.publish_status = publish_status;
		}

		public String getVote_status() {
			return this.vote_status;
		}

		public void setVote_status(String vote_status) {
			this.vote_status = vote_status;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

	}

}
