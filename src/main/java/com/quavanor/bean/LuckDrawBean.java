package com.quavanor.bean;

/**
 * Response envelope of a lucky draw.
 */
public class LuckDrawBean {

	private String status;
	private String info;
	private LuckDraw data;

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

	public LuckDraw getData() {
		return data;
	}

	public void setData(LuckDraw data) {
		this.data = data;
	}

	/**
	 * A draw result: type "4"/"5" spins the wheel, id is the stop place, ticket the draws left.
	 */
	public static class LuckDraw {

		/**
		 * Text, so compare with equals: only "4" and "5" spin the wheel.
		 */
		private String type;
		private String prize;
		/**
		 * Defaults to 0 when the response omits it.
		 */
		private int id;
		private int ticket;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPrize() {
			return prize;
		}

		public void setPrize(String prize) {
			this.prize = prize;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTicket() {
			return ticket;
		}

		public void setTicket(int ticket) {
			this.ticket = ticket;
		}
	}
}
