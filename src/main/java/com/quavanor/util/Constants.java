/*
 * Builds the fixed tab lists the app's paged screens show, each as a fresh ArrayList of
 * NewsClassify items whose id and title are set by hand. Every method is static, takes no state
 * and returns a new list on each call, so a caller may change its copy without affecting other
 * callers. List order is insertion order, and ids mostly follow it. The exceptions are gettab2,
 * which skips id 2, and getAppinfo, whose optional third entry reuses id 1.
 */
package com.quavanor.util;

import com.quavanor.assistant.NewsClassify;

import java.util.ArrayList;

public class Constants {
	/**
	 * Returns four entries with ids 0 to 3 in that order.
	 */
	public static ArrayList<NewsClassify> getData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("最热门");
		newsClassify.add(classify);

		// Each entry must be a new NewsClassify because the list stores references; reusing the
		// old object would overwrite the entry already added.
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("抢先玩");
		newsClassify.add(classify);

		classify = new NewsClassify();
		classify.setId(2);
		classify.setTitle("男屌丝");
		newsClassify.add(classify);

		classify = new NewsClassify();
		classify.setId(3);
		classify.setTitle("女神经");
		newsClassify.add(classify);

		return newsClassify;
	}

	/**
	 * Returns three entries with ids 0, 1 and 2.
	 */
	public static ArrayList<NewsClassify> getDownload() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("下载中");
		newsClassify.add(classify);

		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("待安装");
		newsClassify.add(classify);

		classify = new NewsClassify();
		classify.setId(2);
		classify.setTitle("可更新");
		newsClassify.add(classify);

		return newsClassify;
	}

	/**
	 * Returns three entries, but the ids run 0, 1, 3, so the third tab's id is not its list index.
	 */
	public static ArrayList<NewsClassify> gettab2() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("推荐");
		newsClassify.add(classify);

		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("分类");
		newsClassify.add(classify);

		classify = new NewsClassify();
		classify.setId(3);
		classify.setTitle("排行");
		newsClassify.add(classify);

		return newsClassify;
	}

	/**
	 * Returns two entries, ids 0 and 1; its first title is the same as getStatistics' first and
	 * its second is the same as getExchange's second.
	 */
	public static ArrayList<NewsClassify> getGongzi() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("工资");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("记录");
		newsClassify.add(classify);
		return newsClassify;
	}

	/**
	 * Returns two entries, ids 0 and 1.
	 */
	public static ArrayList<NewsClassify> getMxbang() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("拉票");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("领奖");
		newsClassify.add(classify);
		return newsClassify;
	}

	/**
	 * Returns two entries, ids 0 and 1.
	 */
	public static ArrayList<NewsClassify> getStatistics() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("工资");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("得票");
		newsClassify.add(classify);
		return newsClassify;
	}

	/**
	 * Always returns the two base entries and adds a third only when type is exactly "2"; null,
	 * "1" or any other text gives two entries.
	 */
	public static ArrayList<NewsClassify> getAppinfo(String type) {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("详情");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("评论");
		newsClassify.add(classify);
		// "2".equals(type) is already false for null, so the null test only skips the call.
		if (type != null && "2".equals(type)) {
			classify = new NewsClassify();
			// This entry carries id 1, the same as the second entry, so only its position (index
			// 2) tells it apart.
			classify.setId(1);
			classify.setTitle("礼包");
			newsClassify.add(classify);
		}
		return newsClassify;
	}

	/**
	 * Returns four entries with ids 0 to 3 in order.
	 */
	public static ArrayList<NewsClassify> getdeveloperinfo() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("社区1");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("社区2");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(2);
		classify.setTitle("社区3");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(3);
		classify.setTitle("社区4");
		newsClassify.add(classify);
		return newsClassify;
	}

	/**
	 * Returns two entries, ids 0 and 1.
	 */
	public static ArrayList<NewsClassify> getdeveloper() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("排名");
		newsClassify.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		// The title holds a trailing space.
		classify.setTitle("奖励 ");
		newsClassify.add(classify);
		return newsClassify;
	}
	/**
	 * Returns two entries, ids 0 and 1.
	 */
	public static ArrayList<NewsClassify> getExchange() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("兑换");
		newsClassify.add(classify);

		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("记录");
		newsClassify.add(classify);
		return newsClassify;
	}
}
