package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of the monthly ranking reward.
 */
public class RewardBean {

	private String status;
	private String info;
	private Reward data;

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

	public Reward getData() {
		return data;
	}

	public void setData(Reward data) {
		this.data = data;
	}

	/**
	 * Last month's reward: status 1 claimable, 2 claimed, 3 not ranked, 4 next month;
	 * prize_type "1".."4" says which details the claim needs.
	 */
	public static class Reward {

		private int plac;
		/**
		 * status is an int and prize_type is text, so compare status with == and prize_type with
		 * equals.
		 */
		private int status;
		private String prize_type;
		/**
		 * One entry per tier, in the order sent. rank is display text for a range, not a number to
		 * parse.
		 */
		private List<Prize> prize;

		public int getPlac() {
			return plac;
		}

		public void setPlac(int plac) {
			this.plac = plac;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getPrize_type() {
			return prize_type;
		}

		public void setPrize_type(String prize_type) {
			this.prize_type = prize_type;
		}

		public List<Prize> getPrize() {
			return prize;
		}

		public void setPrize(List<Prize> prize) {
			this.prize = prize;
		}

		/**
		 * One prize tier: the rank range and the prize name.
		 */
		public static class Prize {

			private String rank;
			private String name;

			public String getRank() {
				return rank;
			}

			public void setRank(String rank) {
				this.rank = rank;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}
		}
	}
}
