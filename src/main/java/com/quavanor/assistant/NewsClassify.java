package com.quavanor.assistant;

/**
 * One column (tab) of a column strip: its id and the title shown on it.
 */
public class NewsClassify {

	/**
	 * CollarWagesActivity sets 0 and 1, the same as the pager positions.
	 */
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
