/*
 * Holds one page of hot search tags, each naming an app by id and name with a paystatus text and a
 * genre int. The paging numbers sit beside the list, so a caller can tell whether another page
 * exists. Everything is exposed through plain getters and setters.
 */
package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of the hot search tags.
 */
public class SearchtabBean {

	private String status;
	private String info;
	private Data data;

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

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * One page of hot search tags.
	 */
	public static class Data {

		/**
		 * Null when never set; check it before iterating, because nowPages and totalPages may
		 * still be filled in.
		 */
		private List<Info> info;
		private int nowPages;
		private int totalPages;

		public List<Info> getInfo() {
			return info;
		}

		public void setInfo(List<Info> info) {
			this.info = info;
		}

		public int getNowPages() {
			return nowPages;
		}

		public void setNowPages(int nowPages) {
			this.nowPages = nowPages;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		/**
		 * A hot search tag pointing at one app.
		 */
		public static class Info {

			private String appid;
			private String appname;
			private String paystatus;
			/**
			 * An int rather than text, unlike paystatus above, so it defaults to 0 when absent and
			 * compares with ==.
			 */
			private int genre;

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

			public String getPaystatus() {
				return paystatus;
			}

			public void setPaystatus(String paystatus) {
				this.paystatus = paystatus;
			}

			public int getGenre() {
				return genre;
			}

			public void setGenre(int genre) {
				this.genre = genre;
			}
		}
	}
}
