/*
 * Mutable holder for a status/info/data response about earnings statistics. The outer bean holds a
 * StatisticsInfo, which holds a list of per-time entries plus two summary records of one shared
 * type. Every value is stored and returned unchanged; nothing here parses or checks it.
 */
package com.quavanor.bean;

import java.util.List;

public class StatisticsBean {
	
	private String status;
	private String info;
	/**
	 * Stays null until setData is called, so callers should check it before reaching into the
	 * nested records.
	 */
	private StatisticsInfo data;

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

	public StatisticsInfo getData() {
		return data;
	}

	public void setData(StatisticsInfo data) {
		this.data = data;
	}

	/**
	 * Inner (non-static) class: each instance needs an enclosing StatisticsBean, so it is created
	 * as outer.new StatisticsInfo(), and anything building it reflectively must supply that outer
	 * object.
	 */
	public class StatisticsInfo{
		/**
		 * Null until set; check it before iterating.
		 */
		private List<StatisticsList> list;
		private StatisticsToday today;
		/**
		 * Uses the same StatisticsToday type as today, so the overall figures come in the same
		 * five fields.
		 */
		private StatisticsToday all;
		
		public List<StatisticsList> getList() {
			return list;
		}
		public void setList(List<StatisticsList> list) {
			this.list = list;
		}
		public StatisticsToday getToday() {
			return today;
		}
		public void setToday(StatisticsToday today) {
			this.today = today;
		}
		public StatisticsToday getAll() {
			return all;
		}
		public void setAll(StatisticsToday all) {
			this.all = all;
		}

		public class StatisticsList{
			/**
			 * The only numeric field; its unit and epoch are not fixed by this code.
			 */
			private long time;
			private String money;
			private String ticket;
			
			public long getTime() {
				return time;
			}
			public void setTime(long time) {
				this.time = time;
			}
			public String getMoney() {
				return money;
			}
			public void setMoney(String money) {
				this.money = money;
			}
			public String getTicket() {
				return ticket;
			}
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}
		}
		
		public class StatisticsToday{
			/**
			 * All five amounts are Strings, so any sum or comparison needs parsing by the caller,
			 * and a non-numeric value would make that parsing throw.
			 */
			private String b_salary;
			private String bonus;
			private String all_award;
			private String like_ticket;
			private String change_money;

			public String getB_salary() {
				return b_salary;
			}
			public void setB_salary(String b_salary) {
				this.b_salary = b_salary;
			}
			public String getBonus() {
				return bonus;
			}
			public void setBonus(String bonus) {
				this.bonus = bonus;
			}
			public String getAll_award() {
				return all_award;
			}
			public void setAll_award(String all_award) {
				this.all_award = all_award;
			}
			public String getLike_ticket() {
				return like_ticket;
			}
			public void setLike_ticket(String like_ticket) {
				this.like_ticket = like_ticket;
			}
			public String getChange_money() {
				return change_money;
			}
			public void setChange_money(String change_money) {
				this.change_money = change_money;
			}
		}
	}
	
	}
