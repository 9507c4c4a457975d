/*
 * Wraps a list of community posts, each carrying its author's id, nickname, avatar and sex, the
 * post text, an optional image with its pixel size, and like and comment counts. Posts are
 * Serializable, so one can be handed between screens whole. Counts and times are text, so callers
 * convert them before any arithmetic or date formatting.
 */
package com.quavanor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response envelope of a list of community posts.
 */
public class DeveloperStateBean {

	private String status;
	private String info;
	private List<DeveloperState> data;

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

	public List<DeveloperState> getData() {
		return data;
	}

	public void setData(List<DeveloperState> data) {
		this.data = data;
	}

	/**
	 * One community post. Serializable so it can be passed to the detail screen; add_time is
	 * epoch milliseconds as text, total and comment_total are the like and comment counts.
	 */
	public static class DeveloperState implements Serializable {

		/**
		 * Fixed at 1L, so Java serialization accepts stored posts whose field set has changed. Any
		 * missing fields come back at their defaults.
		 */
		private static final long serialVersionUID = 1L;

		private String id;
		private String u_id;
		private String nickname;
		private String sex;
		private String headimg;
		private String content;
		private String img;
		/**
		 * Image dimensions as ints, so a post without an image reads 0 for both; guard against
		 * dividing by them when computing an aspect ratio.
		 */
		private int width;
		private int height;
		/**
		 * Must be parsed to a long before building a date; non-numeric text makes Long.parseLong
		 * throw NumberFormatException.
		 */
		private String add_time;
		/**
		 * Kept as text, so raising the like count locally means parsing it, adding one and writing
		 * the text back.
		 */
		private String total;
		private String iflike;
		private String comment_total;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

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

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getHeadimg() {
			return headimg;
		}

		public void setHeadimg(String headimg) {
			this.headimg = headimg;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public String getIflike() {
			return iflike;
		}

		public void setIflike(String iflike) {
			this.iflike = iflike;
		}

		public String getComment_total() {
			return comment_total;
		}

		public void setComment_total(String comment_total) {
			this.comment_total = comment_total;
		}
	}
}
