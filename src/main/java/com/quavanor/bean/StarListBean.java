package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of the developer ranking and of the developer search.
 */
public class StarListBean {

	private String status;
	private String info;
	private StarListData data;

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

	public StarListData getData() {
		return data;
	}

	public void setData(StarListData data) {
		this.data = data;
	}

	/**
	 * A page of the ranking; ticket is the user's votes left, ifticket 1 when the user voted before.
	 */
	public static class StarListData {

		private List<StarListInfo> list;
		/**
		 * An int here, while StarListInfo keeps ticket as text. This one counts the votes the user
		 * has left, not a developer's votes.
		 */
		private int ticket;
		/**
		 * Defaults to 0 when absent, which reads the same as not having voted.
		 */
		private int ifticket;

		public List<StarListInfo> getList() {
			return list;
		}

		public void setList(List<StarListInfo> list) {
			this.list = list;
		}

		public int getTicket() {
			return ticket;
		}

		public void setTicket(int ticket) {
			this.ticket = ticket;
		}

		public int getIfticket() {
			return ifticket;
		}

		public void setIfticket(int ifticket) {
			this.ifticket = ifticket;
		}

		/**
		 * One ranked developer; ticket is this month's vote count as integer text, iflike "1" once
		 * the user has voted for this developer.
		 */
		public static class StarListInfo {

			private String u_id;
			private String nickname;
			private String headimg;
			private int plac;
			private String works;
			private String money;
			/**
			 * Parse before adding a vote: "12" becomes 13, while "12" + 1 gives "121".
			 */
			private String ticket;
			/**
			 * Text, so test with "1".equals(iflike), which is also false when iflike is null.
			 */
			private String iflike;

			public String getU_id() {
				return u_id;
			}

			public void setU_id(String u_id) {
				this.u_id = u_id;
			}

			public String getNickname() {
				return nickname;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getHeadimg() {
				return headimg;
			}

			public void setHeadimg(String headimg) {
				this.headimg = headimg;
			}

			public int getPlac() {
				return plac;
			}

			public void setPlac(int plac) {
				this.plac = plac;
			}

			public String getWorks() {
				return works;
			}

			public void setWorks(String works) {
				this.works = works;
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

			public String getIflike() {
				return iflike;
			}

			public void setIflike(String iflike) {
				this.iflike = iflike;
			}
		}
	}
}
