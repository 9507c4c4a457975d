package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of a month's attendance; data is also read as a public field.
 */
public class DayMoney {

	private String status;
	private String info;
	/**
	 * The public field and the getter read the same reference, so a value set either way is seen
	 * by both.
	 */
	public DayMoneyInfo data;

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

	public DayMoneyInfo getData() {
		return data;
	}

	public void setData(DayMoneyInfo data) {
		this.data = data;
	}

	/**
	 * One month of attendance: the month's reward states and one entry per day.
	 */
	public static class DayMoneyInfo {

		private DayMoneyMonthInfo monthinfo;
		private List<DayMoneyDayList> info;

		public DayMoneyMonthInfo getMonthinfo() {
			return monthinfo;
		}

		public void setMonthinfo(DayMoneyMonthInfo monthinfo) {
			this.monthinfo = monthinfo;
		}

		public List<DayMoneyDayList> getInfo() {
			return info;
		}

		public void setInfo(List<DayMoneyDayList> info) {
			this.info = info;
		}

		/**
		 * The month ("yyyy-MM") and its three rewards: "0" claimable, "1" claimed.
		 */
		public static class DayMoneyMonthInfo {

			private String time;
			private String qi_info;
			private String shisi_info;
			/**
			 * Each of the three rewards is the text "0" or "1", so compare them with equals.
			 */
			private String quan_info;

			public String getTime() {
				return time;
			}

			public void setTime(String time) {
				this.time = time;
			}

			public String getQi_info() {
				return qi_info;
			}

			public void setQi_info(String qi_info) {
				this.qi_info = qi_info;
			}

			public String getShisi_info() {
				return shisi_info;
			}

			public void setShisi_info(String shisi_info) {
				this.shisi_info = shisi_info;
			}

			public String getQuan_info() {
				return quan_info;
			}

			public void setQuan_info(String quan_info) {
				this.quan_info = quan_info;
			}
		}

		/**
		 * One day of the month: status 1 when the day's tasks were done; start_time is the day in
		 * epoch seconds (the calendar adapter replaces it in place by the day of month).
		 */
		public static class DayMoneyDayList {

			/**
			 * Defaults to 0 when absent, which reads as not done.
			 */
			public int status;
			/**
			 * Epoch seconds: multiply by 1000L before new Date(...), which takes milliseconds. For
			 * example, 86400 is one day. Once the adapter rewrites it, the field holds 1..31 and
			 * is no longer a time.
			 */
			public long start_time;
		}
	}
}
