/*
 * Holds one comment-list response: a status and info text, and a nested page of comments with
 * paging numbers, the overall score and the star breakdown. Nested static classes mirror the
 * nesting of the payload, and every level is reached only through plain getters and setters.
 * Nothing is computed here, so any parsing of the score, percentages or star text happens in
 * callers.
 */
package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of an app's comment list.
 */
public class App_info_pinglun {

	private String status;
	private String info;
	/**
	 * Stays null until it is set, so callers reading the page should check it before going deeper.
	 */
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
	 * One page of comments plus the rating summary; lever holds the share of each star
	 * level as five comma-separated percentages, e.g. "45%,30%,15%,5%,5%".
	 */
	public static class Data {

		/**
		 * The four paging numbers are ints, so any of them that is never set reads 0 rather than
		 * null.
		 */
		private int count;
		private int listRows;
		private int nowPages;
		/**
		 * Compared with nowPages, it tells whether more pages remain. For example, nowPages 2 with
		 * totalPages 3 leaves one more page to request.
		 */
		private int totalPages;
		private Info info;
		/**
		 * The text must be split on commas and each part stripped of its percent sign before it
		 * can be used as a number.
		 */
		private String lever;
		private List<Comment> comment;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getListRows() {
			return listRows;
		}

		public void setListRows(int listRows) {
			this.listRows = listRows;
		}

		public int getNowPages() {
			return nowPages;
		}

		public void setNowPages(int nowPages) {
			this.nowPages = nowPages;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		public Info getInfo() {
			return info;
		}

		public void setInfo(Info info) {
			this.info = info;
		}

		public String getLever() {
			return lever;
		}

		public void setLever(String lever) {
			this.lever = lever;
		}

		public List<Comment> getComment() {
			return comment;
		}

		public void setComment(List<Comment> comment) {
			this.comment = comment;
		}

		/**
		 * The app's overall rating as text, e.g. "4.5".
		 */
		public static class Info {

			/**
			 * Kept as text, so it must be parsed before it can be used as a number.
			 */
			private String score;

			public String getScore() {
				return score;
			}

			public void setScore(String score) {
				this.score = score;
			}
		}

		/**
		 * One user comment; comment_lever is the star rating as text, e.g. "4.0".
		 */
		public static class Comment {

			private String content;
			private String author_name;
			private String time;
			/**
			 * Like the overall score, this is text; parse it before feeding a numeric rating view.
			 */
			private String comment_lever;

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getAuthor_name() {
				return author_name;
			}

			public void setAuthor_name(String author_name) {
				this.author_name = author_name;
			}

			public String getTime() {
				return time;
			}

			public void setTime(String time) {
				this.time = time;
			}

			public String getComment_lever() {
				return comment_lever;
			}

			public void setComment_lever(String comment_lever) {
				this.comment_lever = comment_lever;
			}
		}
	}
}
