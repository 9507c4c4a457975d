/*
 * Models the category list as two levels: top categories, each with a display name, image, color
 * text and a list of sub-categories. Every value is a string, so ids and colors reach callers
 * unparsed.
 */
package com.quavanor.bean;

import java.util.List;

/**
 * Response envelope of the category list (apps or games).
 */
public class Classification_Bean {

	private String status;
	private String info;
	private List<Classification_Data> data;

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

	public List<Classification_Data> getData() {
		return data;
	}

	public void setData(List<Classification_Data> data) {
		this.data = data;
	}

	/**
	 * A top category: ids is its sid, color a "#RRGGBB" text for Color.parseColor.
	 */
	public static class Classification_Data {

		/**
		 * Kept as text even though it serves as an identifier, so comparisons must use equals
		 * rather than ==.
		 */
		private String ids;
		private String catenames;
		private String cateimg;
		/**
		 * Color.parseColor throws IllegalArgumentException on malformed text, so a bad or null
		 * value here fails wherever it is parsed.
		 */
		private String color;
		/**
		 * Null when never set; an empty list means a top category with no sub-categories.
		 */
		private List<Classification_Applyscate> applyscate;

		public String getIds() {
			return ids;
		}

		public void setIds(String ids) {
			this.ids = ids;
		}

		public String getCatenames() {
			return catenames;
		}

		public void setCatenames(String catenames) {
			this.catenames = catenames;
		}

		public String getCateimg() {
			return cateimg;
		}

		public void setCateimg(String cateimg) {
			this.cateimg = cateimg;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public List<Classification_Applyscate> getApplyscate() {
			return applyscate;
		}

		public void setApplyscate(List<Classification_Applyscate> applyscate) {
			this.applyscate = applyscate;
		}

		/**
		 * A sub-category: id is the sid to list, remark its name.
		 */
		public static class Classification_Applyscate {

			/**
			 * Text rather than a number, so it is passed on as is when listing that sub-category.
			 */
			private String id;
			private String remark;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getRemark() {
				return remark;
			}

			public void setRemark(String remark) {
				this.remark = remark;
			}
		}
	}
}
