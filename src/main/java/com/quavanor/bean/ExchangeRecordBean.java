/*
 * Wraps a flat list of ledger lines, each with an id, time, amount, kind and state, all as text.
 * The last line's id is what a caller would send to request the next page.
 */
package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of a record list (exchanges, visits, income); id is the paging cursor.
 */
public class ExchangeRecordBean {

	private String status;
	private String info;
	private List<ExchangeRecord> data;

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

	public List<ExchangeRecord> getData() {
		return data;
	}

	public void setData(List<ExchangeRecord> data) {
		this.data = data;
	}

	/**
	 * One ledger line; every field is display text.
	 */
	public static class ExchangeRecord {

		/**
		 * Text cursor; an empty or null list means there is no further page to fetch.
		 */
		private String id;
		private String add_time;
		private String money;
		private String type;
		/**
		 * Separate from the envelope's status: this one describes a single line, while the outer
		 * one describes the whole response.
		 */
		private String status;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
