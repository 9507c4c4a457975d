/*
 * Mutable record of one user's profile, contest state and earnings, reached through getter/setter
 * pairs that store and return values unchanged. Every field except plac is a String, so flags such
 * as sex and the status fields, and amounts such as money, are compared or parsed by callers.
 * Unset Strings read as null, while plac reads as 0.
 */
package com.quavanor.bean;

public class Userinfo_Bean {
	private String u_id; // 表示当前用户u_id
	private String nickname; // 表示当前用户昵称
	private String sex; // 表示当前用户性别（0表示女，1表示男）
	private String signature; // 表示当前用户个性签名
	private String headimg; // 表示当前用户头像
	private String dressimg; // 表示当前用户装扮图片
	private String ticket; // 表示当前用户获得的得票数
	/**
	 * The only primitive field, so a rank of 0 cannot be told apart from a rank that was never
	 * set.
	 */
	private int plac; // 表示作者作品当前范围的名次
	/**
	 * The flag is the String "0" or "1", so compare it with equals rather than ==.
	 */
	private String publish_status; // 表示当前用户是否报名参赛(0表示没有报名,1表示报名参赛)
	private String vote_status; // 表示当前用户是否认购股票(0表示没有认购,1表示认购)
	/**
	 * Kept as a String: parse it before any arithmetic, and expect a parse failure on a
	 * non-numeric or null value.
	 */
	private String money; // 表示当前用户的余额
	private String money_status; // 表示当前用户的提现状态（0表示无法提现,1表示可以提现）
	private String works_count; // 表示当前用户的作品总数
	/**
	 * These three earnings fields share their names and String type with StatisticsToday in
	 * StatisticsBean.
	 */
	private String b_salary; // 当前用户的基本工资
	private String bonus; // 当前用户的点赞奖励
	private String all_award; // 当前用户的取得总奖励
	
	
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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getDressimg() {
		return dressimg;
	}

	public void setDressimg(String dressimg) {
		this.dressimg = dressimg;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * Returns 0 when setPlac was never called.
	 */
	public int getPlac() {
		return plac;
	}

	public void setPlac(int plac) {
		this.plac = plac;
	}

	public String getPublish_status() {
		return publish_status;
	}

	public void setPublish_status(String publish_status) {
		this.publish_status = publish_status;
	}

	public String getVote_status() {
		return vote_status;
	}

	public void setVote_status(String vote_status) {
		this.vote_status = vote_status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoney_status() {
		return money_status;
	}

	public void setMoney_status(String money_status) {
		this.money_status = money_status;
	}

	public String getWorks_count() {
		return works_count;
	}

	public void setWorks_count(String works_count) {
		this.works_count = works_count;
	}
	
	public String getB_salary() {
		return b_salary;
	}

	public void setB_salary(String b_salary) {
		this.b_salary = b_salary;
	}

	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}

	public String getAll_award() {
		return all_award;
	}

	public void setAll_award(String all_award) {
		this.all_award = all_award;
	}
}
