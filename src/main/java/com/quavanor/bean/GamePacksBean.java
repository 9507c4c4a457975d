/*
 * Holds a status/info response envelope with one App_brean app entry and a list of GamePacksInfo
 * records. GamePacksInfo stores one pack's ids, text, code and counts, and its end-time getter
 * returns the stored value scaled by 1000. The outer bean is not Serializable, but the nested
 * records are, so they can be passed on their own.
 */
package com.quavanor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Not Serializable, unlike its nested GamePacksInfo.
 */
public class GamePacksBean {

	private String status;

	private String info;

	/**
	 * appinfo is the single app entry the pack list belongs to, separate from data.
	 */
	private App_brean appinfo;

	/**
	 * Null until setData is called, so callers must handle a missing list.
	 */
	private List<GamePacksInfo> data;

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

	public App_brean getAppinfo() {
		return this.appinfo;
	}

	public void setAppinfo(App_brean appinfo) {
		this.appinfo = appinfo;
	}

	public List<GamePacksInfo> getData() {
		return this.data;
	}

	public void setData(List<GamePacksInfo> data) {
		this.data = data;
	}

	/**
	 * Serializable on its own: a static nested class, holding no reference to the non-serializable
	 * GamePacksBean.
	 */
	public static class GamePacksInfo implements Serializable{

		private int giftid;

		private int giftcate;

		private String details;

		private String payways;

		/**
		 * Stored exactly as passed to setEnd_time; only the getter scales it.
		 */
		private long end_time;

		private String code;

		private int lastnum;

        private String giftname;

        private int gift_num;
        
        private int is_get;

		public int getIs_get() {
			return is_get;
		}

		public void setIs_get(int is_get) {
			this.is_get = is_get;
		}

		public int getGiftid() {
			return giftid;
		}

		public void setGiftid(int giftid) {
			this.giftid = giftid;
		}

		public int getGiftcate() {
			return giftcate;
		}

		public void setGiftcate(int giftcate) {
			this.giftcate = giftcate;
		}

		public String getDetails() {
			return details;
		}

		public void setDetails(String details) {
			this.details = details;
		}

		public String getPayways() {
			return payways;
		}

		public void setPayways(String payways) {
			this.payways = payways;
		}

		public long getEnd_time() {
			// Returns the stored value times 1000, so setEnd_time(1700000000) reads back as
			// 1700000000000L. Passing a getter result back into the setter multiplies it again,
			// and values above Long.MAX_VALUE / 1000 overflow.
			return end_time*1000;
		}

		public void setEnd_time(long end_time) {
			this.end_time = end_time;
		}

		public int getLastnum() {
			return lastnum;
		}

		public void setLastnum(int lastnum) {
			this.lastnum = lastnum;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getGiftname() {
			return giftname;
		}

		public void setGiftname(String giftname) {
			this.giftname = giftname;
		}

		public int getGift_num() {
			return gift_num;
		}

		public void setGift_num(int gift_num) {
			this.gift_num = gift_num;
		}

		@Override
		public String toString() {
			// Only is_get, giftid, giftcate, details and payways appear in the text; code,
			// end_time, lastnum, giftname and gift_num are left out.
			return "GamePacksInfo [is_get=" + is_get + ", giftid=" + giftid
					+ ", giftcate=" + giftcate + ", details=" + details
					+ ", payways=" + payways + "]";
		}

		
		
	}

}
