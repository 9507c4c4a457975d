package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of a paged app list: data holds the page's apps and the page numbers.
 */
public class App_listBean {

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
	 * One page of apps with its page numbers (1-based).
	 */
	public static class Data {

		/**
		 * Holds only the apps of the current page, not of all pages loaded so far.
		 */
		private List<App_brean> info;
		private int totalPages;
		/**
		 * Both are 1-based, so the last page is reached when nowPages equals totalPages. With 3
		 * pages, the third load has nowPages 3.
		 */
		private int nowPages;

		public List<App_brean> getInfo() {
			return info;
		}

		public void setInfo(List<App_brean> info) {
			this.info = info;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		public int getNowPages() {
			return nowPages;
		}

		public void setNowPages(int nowPages) {
			this.nowPages = nowPages;
		}
	}
}
