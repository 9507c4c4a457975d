/*
 * Carries the data for an exchange form: the usable balance, two per-channel values and three
 * preset amounts, all held only through getters and setters.
 */
package com.quavanor.bean;

/**
 * Response envelope of the exchange form data.
 */
public class ExchangeBean {

	private String status;
	private String info;
	private Exchange data;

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

	public Exchange getData() {
		return data;
	}

	public void setData(Exchange data) {
		this.data = data;
	}

	/**
	 * The redeemable balance, the counts per channel and the three preset amounts in yuan.
	 */
	public static class Exchange {

		/**
		 * A double, so amounts like 0.1 are not exact; round for display and avoid comparing for
		 * equality.
		 */
		private double usable_money;
		private String zfb_num;
		private String hf_num;
		/**
		 * Three preset amounts as ints, so any amount left unset reads 0.
		 */
		private int term_one;
		private int term_two;
		private int term_three;

		public double getUsable_money() {
			return usable_money;
		}

		public void setUsable_money(double usable_money) {
			this.usable_money = usable_money;
		}

		public String getZfb_num() {
			return zfb_num;
		}

		public void setZfb_num(String zfb_num) {
			this.zfb_num = zfb_num;
		}

		public String getHf_num() {
			return hf_num;
		}

		public void setHf_num(String hf_num) {
			this.hf_num = hf_num;
		}

		public int getTerm_one() {
			return term_one;
		}

		public void setTerm_one(int term_one) {
			this.term_one = term_one;
		}

		public int getTerm_two() {
			return term_two;
		}

		public void setTerm_two(int term_two) {
			this.term_two = term_two;
		}

		public int getTerm_three() {
			return term_three;
		}

		public void setTerm_three(int term_three) {
			this.term_three = term_three;
		}
	}
}
