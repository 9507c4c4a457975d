/*
 * Builds request URLs as plain strings from static methods that keep no mutable state, for the
 * /index.php market actions, the /v3 user and wap paths, and two WeChat OAuth endpoints. Each
 * method prepends a base host to a fixed path and appends its arguments by string concatenation,
 * without URL encoding. Some methods also read global values at call time: a device value from
 * ToolUtils.getImis, a channel value from ToolUtils.getqudao, App.sign, and login state through
 * App.islog(false) and App.getUserinfo_Bean().
 */
package com.quavanor.util;

import android.content.Context;

import com.quavanor.assistant.App;

public class UrlUtils {

	/**
	 * Read once when the class loads, from the system property assistant.server or else the
	 * default host; every builder except the two WeChat ones prepends it, so setting the property
	 * after class load changes nothing here.
	 */
	public static final String URL = System.getProperty("assistant.server", "http://api.appmarket.example");

	/**
	 * 首页列表流
	 */
	public static String getHomelist(Context context,int page, String key) {
		// Arguments are concatenated as given, so a null key becomes the text null; for example,
		// page 2 and key "abc" yield ...&page=2&size=20&keys=abc&userid= followed by the
		// ToolUtils.getImis value.
		return URL + "/index.php?m=gc&c=market&a=advert&page=" + page+ "&size=20&keys="+key+"&userid="+ToolUtils.getImis(context);
	}

	/**
	 * 作品流
	 */
	public static String getAppWorks(String u_id, String id, boolean isNormalLogin) {
		String urls = "";
		// A null or empty id is sent as 0; for example, getAppWorks("5", null, true) yields
		// .../v3/user/works?u_id=5&id=0&size=10&type=1&newstatus=1.
		if (id == null || "".equals(id)) {
			id = "0";
		}

		// The login flag only decides whether type=1 is added; the other parameters match in both
		// branches.
		if (isNormalLogin) {
			urls = URL + "/v3/user/works?u_id=" + u_id + "&id=" + id+ "&size=10&type=1&newstatus=1";
		} else {
			urls = URL + "/v3/user/works?u_id=" + u_id + "&id=" + id+ "&size=10&newstatus=1";
		}
		return urls;
	}

	/**
	 * 动态流
	 */
	public static String getNewslist(String u_id, String id,String forum_status, boolean isNormalLogin) {
		String urls = "";
		if (id == null || "".equals(id)) {
			id = "0";
		}

		if (isNormalLogin) {
			// l_id is added only when App.islog(false) is true, taken from the current user bean
			// at call time.
			urls = URL + "/v3/user/newslist?u_id=" + u_id + "&id=" + id+ "&size=10"+(App.islog(false)?"&l_id="+App.getUserinfo_Bean().getU_id():"");
		} else {
			// In this branch the u_id argument is sent as forum_status, and the forum_status
			// argument is sent as type.
			urls =URL + "/v3/user/newslist?forum_status=" + u_id + "&id=" + id+ "&size=10"+(App.islog(false)?"&l_id="+App.getUserinfo_Bean().getU_id():"")+"&type="+forum_status;
		}
		return urls;
	}

	/**
	 * 应用互推
	 */
	public static String getApp(Context context) {
		return URL + "/index.php?m=gc&c=market&a=authrecommend&userid="+ToolUtils.getImis(context);
	}
	
	/**
	 * 应用详情
	 */
	public static String getAppInfo(Context context,String applyid) {
		return URL + "/index.php?m=gc&c=market&a=applysdetail&applyid="+applyid+"&userid="+ToolUtils.getImis(context);
	}

	/**
	 * 关于我们
	 */
	public static String getAbout() {
		return URL + "/v3/wap/about";
	}

	public static String getSc_notice(){
		return URL + "/v3/user/sc_notice";
	}
	
	/**
	 * 自由投票
	 */
	public static String getAdd_ticket(Context context,String u_id,String appid,String sign){
		// appid is sent as id, and the ToolUtils.getImis value is sent as phone_code rather than
		// userid.
		return URL + "/index.php?m=gc&c=market&a=add_ticket&u_id="+u_id+"&id="+appid+"&size=10&sign="+sign+"&phone_code="+ToolUtils.getImis(context);
	}
	
	/**
	 * 应用评论
	 */
	public static String getSubcomment(){
		return URL + "/index.php?m=gc&c=market&a=subcomment";
	}
	
	/**
	 * 意见反馈
	 */
	public static String getFeedback(){
		return URL + "/v3/user/feedback";
	}
	
	/**
	 * app更新
	 */
	public static String getUpdate(){
		// App.sign is read on each call, so the URL carries whatever value it holds at that
		// moment.
		return URL + "/v3/user/update&terrace_type=2&sign="+App.sign;
	}
	
	/**
	 * 注册
	 */
	public static String getRegister(Context context){
		// Combines three device-derived values with App.sign, each read when the method runs;
		// terrace_type is fixed at 2.
		return URL + "/v3/user/register?phone_code="+ToolUtils.getImis(context)+"&phone_sim="+DeviceInfoUtils.getSIMCardInfo(context)+"&channel_code="+ToolUtils.getqudao(context)+"&terrace_type=2&sign="+App.sign;
	}
	
	
	/**
	 * 热搜查询
	 */
	public static String getByname(String type,int page){
		return URL + "/index.php?m=gc&c=market&a=getbyname&type="+type+"&page="+page;
	}
	
	
	/**
	 * 搜索
	 */
	public static String getSearch(){
		return URL + "/gc/market/search";
	}
	
	/**
	 * 创客搜索
	 */
	public static String getSearchzp(){
		return URL + "/v3/user/search";
	}
	
	/**
	 * 创客搜索历史
	 */
	public static String getSearchlist(String uid,String sign){
		return URL + "/v3/user/searchlist&u_id="+uid+"&sign="+sign;
	}
	
	/**
	 * 清空搜索历史
	 */
	public static String getDeletesearch(String uid,String sign){
		return URL + "/v3/user/deletesearch&u_id="+uid+"&sign="+sign;
	}

	/**
	 * 应用流
	 */
	public static String getApplictionList(int page, String cateid) {
		// A null or empty cateid falls back to 1; getGameList below calls the same applylist
		// action but falls back to 2.
		return URL + "/index.php?m=gc&c=market&a=applylist&page=" + page+ "&cateid=" + (cateid == null || "".equals(cateid) ? "1" : cateid);
	}

	/**
	 * 游戏流
	 */
	public static String getGameList(int page, String cateid) {
		return URL + "/index.php?m=gc&c=market&a=applylist&page=" + page+ "&cateid="+ (cateid == null || "".equals(cateid) ? "2" : cateid);
	}

	/**
	 * 应用制作流 
	 * 
	 * cateid=1应用，cateid=2游戏
	 */
	public static String getAppmakeList(int page, String cateid, int type) {
		// The cateid decides the action; for example, getAppmakeList(3, "", 1) yields
		// ...a=appmake&page=3&type=1 with no cateid, while getAppmakeList(3, "2", 1) yields
		// ...a=applylist&page=3&cateid=2&type=1.
		return cateid == null || "".equals(cateid) ? URL+ "/index.php?m=gc&c=market&a=appmake&page=" + page + "&type="+ type : URL + "/index.php?m=gc&c=market&a=applylist&page="+ page + "&cateid=" + cateid + "&type=" + type;
	}

	/**
	 * 安装
	 */
	public static String getInstall(Context context,String appid) {
		return URL + "/v3/user/new_install";
	}
	
	public static String getExit(Context context,String position) {
		// position is sent as type, alongside the device value as userid and the channel value.
		return URL + "/index.php?m=gc&c=market&a=getpop&userid="+ToolUtils.getImis(context)+"&channel="+ToolUtils.getqudao(context)+"&type="+position;
	}
	
	/**
	 * 广告大图
	 */
	public static String getAdvertimg() {
		return URL+ "/index.php?m=gc&c=market&a=advertimg";
	}

	
	/**
	 * 分类
	 */
	public static String getClassification(String pid) {
		return URL + "/index.php?m=gc&c=market&a=applyscate&pid=" + pid;
	}

	/**
	 * 二级分类列表
	 */
	public static String getSecondcateList(Context context, String sid, int page) {
		return URL + "/index.php?m=gc&c=market&a=secondcate&sid=" + sid+ "&size=10&page=" + page+"&userid="+ToolUtils.getImis(context);
	}

	/**
	 * 版本更新
	 */
	public static String getApplictionList() {
		return URL + "/index.php?m=gc&c=market&a=checkversion";
	}
	
	/**
	 * 评论流
	 */
	public static String getCommentlist(Context context,String applyid,int genre,int page) {
		return URL + "/index.php?m=gc&c=market&a=commentlist&applyid="+applyid+"&genre="+genre+"&page=" + page+"&size=10&userid="+ToolUtils.getImis(context);
	}
	
	
	

	/**
	 * 根据用户ID获取用户信息
	 */
	public static String getUserinfo(String uid, String sigin) {
		// The sigin argument is sent as the sign parameter.
		return URL + "/v3/user/userinfo&u_id=" + uid + "&sign=" + sigin;
	}

	/**
	 * 动态流详情
	 */
	public static String getNewsdetails(String u_id, String l_id, String c_id,String id) {
		return URL + "/v3/user/newsdetails?u_id=" + u_id+ "&l_id=" + l_id+ "&c_id="+c_id+ "&id="+id+"&size=20";
	}

	/**
	 * 评论
	 */
	public static String getComment() {
		return URL + "/v3/user/comment";
	}

	/**
	 * 发布动态
	 */
	public static String getPublish() {
		return URL + "/v3/user/publish";
	}

	/**
	 * 点赞
	 */
	public static String getLike(String u_id, String appid, String sign,int type) {
		// appid is sent as p_id, and type is an int added as the last parameter.
		return URL + "/v3/user/like?u_id=" + u_id + "&p_id=" + appid+ "&sign=" + sign+"&type="+type;
	}

	/**
	 * 更新用户信息
	 */
	public static String getUpdateinfo() {
		return URL + "/v3/user/updateinfo";
	}

	/**
	 * 删除作品
	 */
	public static String deleteWorks(String u_id, String appid, String sign) {
		return URL + "/v3/user/deleteworks?u_id=" + u_id + "&appid=" + appid+ "&sign=" + sign;
	}

	/**
	 * 删除动态
	 */
	public static String deleteNews(String u_id, String c_id, String sign) {
		return URL + "/v3/user/deletenews?u_id=" + u_id + "&c_id=" + c_id+ "&sign=" + sign;
	}

	/**
	 * 排行
	 */
	public static String getRanking(String idticket) {
		// When App.islog(false) is true, u_id from the user bean comes before sign; otherwise only
		// sign and idticket are sent.
		return App.islog(false)? URL + "/v3/user/new_ranking&u_id=" + App.getUserinfo_Bean().getU_id()+ "&sign=" + App.sign+ "&idticket="+idticket
				:	URL + "/v3/user/new_ranking&sign=" + App.sign+ "&idticket="+idticket;
	}

	/**
	 * 获取我的收益
	 */
	public static String getMygain(String u_id, String type, String sign) {
		return URL + "/v3/user/gain&u_id=" + u_id + "&type=" + type+ "&sign=" + sign;
	}

	/**
	 * 微信，通过code获取access_token
	 */
	public static String getAccess_token(String code) {
		// Unlike URL, this host comes from the system property assistant.wechat.api, read on every
		// call; the code argument goes into an authorization_code grant request for an access
		// token.
		return System.getProperty("assistant.wechat.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+ code + "&grant_type=authorization_code";
	}

	/**
	 * 微信获取用户信息
	 */
	public static String getAccess_token(String access_token, String openid) {
		// Overloads the one-argument method by arity only; it builds the userinfo request from a
		// token and openid, on the same host property.
		return System.getProperty("assistant.wechat.api", "https://api.weixin.qq.com") + "/sns/userinfo?access_token="+ access_token+"&openid="+openid;
	}

	/**
	 * 微信登录
	 */
	public static String getWxLogin() {
		return URL + "/v3/user/login";
	}

	/**
	 * 投票: t_id is the voter, u_id the developer voted for.
	 */
	public static String getTcast_ticket(String t_id, String u_id,String sign) {
		return URL + "/v3/user/new_cast_ticket&t_id="+t_id+"&u_id="+u_id+"&sign="+sign;
	}

	/**
	 * 基本任务接口
	 */
	public static String getBasic_task(String uid, String sign) {
		return URL + "/v3/user/basic_task&u_id="+uid+"&sign="+sign;
	}
	
	/**
	 * 我的钱包信息接口
	 */
	public static String getWages() {
		return URL + "/v3/user/new_wages";
	}
	
	
	public static String getIfwages() {
		return URL + "/v3/user/new_ifwages";
	}

	/**
	 * 领取抽奖券
	 */
	public static String getNew_prize(String uid, String sign) {
		return URL + "/v3/user/new_prize?u_id="+uid+"&sign="+sign;
	}

	/**
	 * 剩余抽奖券
	 */
	public static String getSurplus_ticket(String uid, String sign) {
		return URL + "/v3/user/surplus_ticket?u_id="+uid+"&sign="+sign;
	}

	/**
	 * 获取排名奖励
	 */
	public static String getRanking_prize(String uid, String sign) {
		return URL + "/v3/user/ranking_prize?u_id="+uid+"&sign="+sign;
	}

	/**
	 * 获取月赛奖励
	 */
	public static String getMonth_prize() {
		return URL + "/v3/user/month_prize";
	}

	/**
	 * 系统信息
	 */
	public static String getSystem(String uid, String sign, String page) {
		// u_id is included only when uid is non-null and non-empty; the page argument is sent as
		// id with a page size of 10.
		return uid!=null && !"".equals(uid) ?URL + "/v3/user/systemlist?u_id="+uid+"&sign="+sign+"&size=10&id="+page 
				:URL + "/v3/user/systemlist?sign="+sign+"&size=10&id="+page ;
	}

	/**
	 * 兑换
	 */
	public static String getConvert() {
		return URL + "/v3/user/convert";
	}

	/**
	 * 拿奖记录
	 */
	public static String getPrize_record(String uid, String page, String signKey) {
		// The page argument is sent as id with size 30; the three record builders below use the
		// same shape with a different path.
		return URL + "/v3/user/prize_record&u_id="+uid+"&id="+page+"&size=30&sign="+signKey;
	}

	/**
	 * 访问记录
	 */
	public static String getVisit_record(String uid, String page, String signKey) {
		return URL + "/v3/user/visit_record&u_id="+uid+"&id="+page+"&size=30&sign="+signKey;
	}

	/**
	 * 抽奖券收益记录
	 */
	public static String getIncome_ticket(String uid, String page, String signKey) {
		return URL + "/v3/user/income_ticket&u_id="+uid+"&id="+page+"&size=30&sign="+signKey;
	}
	
	/**
	 * 现金券收益记录
	 */
	public static String getIncome_money(String uid, String page, String signKey) {
		return URL + "/v3/user/income_money&u_id="+uid+"&id="+page+"&size=30&sign="+signKey;
	}

	/**
	 * 我的消息
	 */
	public static String getUser_msg(String uid, String signKey) {
		return URL + "/v3/user/user_msg&u_id="+uid+"&sign="+signKey;
	}

	/**
	 * 作品分享
	 */
	public static String getWorks_show(Context context, String uid, String appid) {
		// The uid parameter is left out when uid is null or empty; appid and the device value as
		// phone_code are always sent.
		return uid!=null && !"".equals(uid)?URL + "/v3/wap/works_show?uid=" + uid+ "&appid="+appid+"&phone_code="+ToolUtils.getImis(context)
				:URL + "/v3/wap/works_show?appid="+appid+"&phone_code="+ToolUtils.getImis(context);
				
	}
	
	/**
	 * 分享回调
	 */
	public static String getShare(Context context, String type,String appid, String form){
		// Both getShare overloads go to different paths: this one to /v3/user/callback, and the
		// two-argument one to /v3/wap/works_list.
		return URL + "/v3/user/callback?phone_code="+ToolUtils.getImis(context)+"&type="+type+"&appid="+appid+"&form="+form;
	}
	
	/**
	 * 我的作品列表分享
	 */
	public static String getShare(Context context,String uid){
		return URL + "/v3/wap/works_list?uid="+uid+"&phone_code="+ToolUtils.getImis(context);
	}
	
	
	/**
	 * 应用详情
	 */
	public static String getApplys(Context context,String appid){
		return URL + "/gc/market/getapplysinfo?applyid="+appid+"&userid="+ToolUtils.getImis(context);
	}

	/**
	 * 礼品
	 */
	public static String getSelectgift(Context context,String appid){
		return URL + "/gc/market/selectgift?applyid="+appid+"&userid="+ToolUtils.getImis(context);
	}
	
	/**
	 * 礼品获取码
	 */
	public static String getGiftcode(Context context,int giftid){
		return URL + "/gc/market/getgiftcode?giftid="+giftid+"&userid="+ToolUtils.getImis(context);
	}
	
	/**
	 * 一键安装
	 */
	public static String getNew_install_json() {
		return URL + "/v3/user/new_install_json";
	}
	
	/**
	 * 抽奖
	 */
	public static String getLuck_draw() {
		return URL + "/v3/user/luck_draw";
	}
	
	/**
	 * 收藏
	 */
	public static String getCollect() {
		return URL + "/v3/user/collect";
	}
	
	/**
	 * 作品数量
	 */
	public static String getWorkscount(String uid) {
		// The sign value comes from App.sign at call time, not from an argument.
		return URL + "/v3/user/workscount&u_id="+uid+"&sign="+App.sign;
	}
}
