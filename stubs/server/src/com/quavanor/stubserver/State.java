// Part of the stand-in for the app's own server, written for this project: the server's state,
// loaded from the seed files in stubs/server/data and changed only by requests (or by a test).
package com.quavanor.stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. Handlers run one at a time while holding this object's lock, so
 * a test that reads or changes it from another thread synchronizes on it too.
 */
public class State {

	/** A catalogue entry; the fields named as in apps.json. */
	public static class App {
		public String appid;
		/** Numeric cursor for the add_ticket list (higher = newer). */
		public int id;
		public String appname;
		/** 1 = app, 2 = game. */
		public int genre;
		/** Sub-category id (a child id of categories.json). */
		public String sid;
		public String packagename;
		public int versionCode;
		public String versionName;
		public String tagline;
		public String description;
		public String tags;
		public String paystatus;
		/** Install count. */
		public int appnum;
		/** Ratings by stars: [5, 4, 3, 2, 1]. */
		public int[] ratings;
		public String update_time;
		public String tel_request;
		public String fromweb;
		public String seeauth;
		/** Number of screenshots. */
		public int shots;
		/** u_id of the user whose work this app is, or null. */
		public String author;
		/** The APK served for this entry (built at start). */
		public transient Path apk;
	}

	public static class Category {
		public String ids;
		/** 1 = apps, 2 = games. */
		public String pid;
		public String catenames;
		public String color;
		public List<Sub> applyscate;
	}

	public static class Sub {
		public String id;
		public String remark;
	}

	public static class Banner {
		public String appid;
		public String imgname;
	}

	/** An app review, newest first in {@link State#comments}. */
	public static class Comment {
		public String appid;
		public String author_name;
		public String content;
		/** 1..5 stars. */
		public int lever;
		public String time;
	}

	public static class Gift {
		public int giftid;
		public String appid;
		public String giftname;
		public int giftcate;
		public String details;
		public String payways;
		/** Seconds since the epoch, 0 = never. */
		public long end_time;
		/** Codes not yet claimed. */
		public List<String> codes;
		/** Pool size at start. */
		public transient int gift_num;
		/** Claimed code per device (phone_code). */
		public transient Map<String, String> claims = new HashMap<String, String>();
	}

	/** The app's own newest version, answered by register and update. */
	public static class Update {
		public String packagename;
		public String vnum;
		public String vcode;
		public String vmsg;
	}

	/** A device, by its phone_code (the app's device id). */
	public static class Device {
		public String phone_code;
		public String phone_sim;
		public String channel_code;
		public String mac;
		public String imei;
		public String uuid;
		public String serialnum;
		/** Installed packages and their version codes, from checkversion and install reports. */
		public Map<String, Integer> installed = new HashMap<String, Integer>();
	}

	/** A user; the non-transient fields are User_Bean's data as the app parses it. */
	public static class User {
		public String u_id;
		public String nickname;
		/** "1" male, "2" female. */
		public String sex;
		public String signature = "";
		public String headimg;
		public String dressimg;
		public String ticket = "0";
		public int plac;
		public String publish_status = "0";
		public String vote_status = "0";
		public String money = "0";
		public String money_status = "0";
		public String works_count = "0";
		public String b_salary = "0";
		public String bonus = "0";
		public String all_award = "0";
		/** WeChat unionid the user signed in with. */
		public transient String oauth_token;
		public transient String phone_code;
		/** Ticket and money balances the user started with (seed data); see {@link Accounts}. */
		public transient int openTickets, openMoney;
	}

	/** A user of the WeChat stand-in, made for one auth code. */
	public static class WxUser {
		public String openid;
		public String unionid;
		public String nickname;
		public int sex;
		public String headimgurl;
		public String access_token;
	}

	/** An install report (new_install or one entry of new_install_json). */
	public static class Install {
		public String appid;
		public String phone_code;
		public String time;
	}

	/** A share reported by callback. */
	public static class Share {
		public String phone_code;
		public String type;
		public String appid;
		public String form;
		public String time;
	}

	/** An uploaded image, served at /upload/{name}. */
	public static class Upload {
		public String type;
		public byte[] bytes;
	}

	/** A community post; a deleted one is kept (marked) so the day's task history stays. */
	public static class Post {
		public long id;
		public String u_id;
		public String content;
		/** Image address, "" for none. */
		public String img = "";
		public int width, height;
		/** Epoch milliseconds. */
		public long add_time;
		public String forum_status = "1";
		public String type = "1";
		public Set<String> likes = new HashSet<String>();
		public boolean deleted;
	}

	/** A comment on a post. */
	public static class PostComment {
		public long id;
		public long c_id;
		public String u_id;
		public String content;
		public long add_time;
		public Set<String> likes = new HashSet<String>();
	}

	/** One vote: a ticket of the voter for the target's monthly count. */
	public static class Vote {
		public String voter;
		public String target;
		public long time;
	}

	/** One user's day (key u_id|yyyy-MM-dd): the three tasks of the day's base salary. */
	public static class Day {
		/** Epoch seconds of the first start that day, 0 if none. */
		public long start;
		public boolean publish;
		public int votes;
	}

	/** A place of the lucky-draw wheel (1..6) and what it gives. */
	public static class Prize {
		public int place;
		public String name;
		public String prize;
		public int weight;
		public int money;
		public int tickets;
	}

	/** A draw: the place the wheel stopped at. */
	public static class Draw {
		public long id;
		public String u_id;
		public int place;
		public long time;
	}

	/** An exchange of usable money: type 1 Alipay, 2 phone top-up. */
	public static class Exchange {
		public long id;
		public String u_id;
		public String type;
		public int money;
		public String account;
		public String truename;
		public long time;
	}

	/** A claimed attendance reward: type 2 (7 days), 3 (15 days), 4 (the whole month). */
	public static class WageClaim {
		public String u_id;
		public String month;
		public int type;
		public int money;
		public long time;
	}

	/** A tier of the monthly ranking reward (places from..to). */
	public static class Tier {
		public int from, to;
		public String rank;
		public String name;
		/** 1 goods, 2 Alipay, 3 phone credit, 4 nothing to fill in. */
		public String prize_type;
		public int tickets;
	}

	/** A claimed monthly ranking reward, for the month ranked. */
	public static class MonthClaim {
		public long id;
		public String u_id;
		public String month;
		public int plac;
		public String prize_type;
		public String prize;
		public int tickets;
		public Map<String, String> details = new HashMap<String, String>();
		public long time;
	}

	/** A hit on a works page of the user. */
	public static class Visit {
		public String u_id;
		public String appid;
		public String phone_code;
		public long time;
	}

	/** A message: type 1 reply to feedback, 2 notice, 3 exchange, 4 rewards; u_id null = everyone. */
	public static class Message {
		public long id;
		public String u_id;
		public String type;
		public String info;
		public long time;
		public Set<String> readBy = new HashSet<String>();
	}

	public static class Feedback {
		public String u_id;
		public String phone_code;
		public String type;
		public String content;
		public long time;
	}

	public final Map<String, App> apps = new LinkedHashMap<String, App>();
	public List<Category> categories;
	/** Home, ranking and other lists by key (rm, qxw, nan, nv, yytj, yxtj, yy, yx, authrecommend, add_ticket, hot). */
	public Map<String, List<String>> lists;
	public List<Banner> banners;
	/** Newest first. */
	public List<Comment> comments;
	public final Map<Integer, Gift> gifts = new LinkedHashMap<Integer, Gift>();
	public Update update;
	/** The APK of {@link #update}, rebuilt when the version changes. */
	public transient Path updateApk;

	public final Map<String, Device> devices = new HashMap<String, Device>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public int nextUid = 10001;
	public final List<Install> installs = new ArrayList<Install>();
	public final List<Share> shares = new ArrayList<Share>();
	public final Map<String, Upload> uploads = new HashMap<String, Upload>();
	/** WeChat codes already exchanged, and the users by access token. */
	public final Set<String> usedCodes = new HashSet<String>();
	public final Map<String, WxUser> wxTokens = new HashMap<String, WxUser>();

	/** Next id of posts, comments, draws, exchanges, claims and messages (one sequence). */
	public long nextId = 1;
	/** Newest first, as are the other lists below. */
	public final List<Post> posts = new ArrayList<Post>();
	public final List<PostComment> postComments = new ArrayList<PostComment>();
	public final List<Vote> votes = new ArrayList<Vote>();
	/** By u_id|yyyy-MM-dd. */
	public final Map<String, Day> days = new HashMap<String, Day>();
	public List<Prize> wheel;
	public List<Tier> tiers;
	public final List<Draw> draws = new ArrayList<Draw>();
	public final List<Exchange> exchanges = new ArrayList<Exchange>();
	public final List<WageClaim> wageClaims = new ArrayList<WageClaim>();
	public final List<MonthClaim> monthClaims = new ArrayList<MonthClaim>();
	public final List<Visit> visits = new ArrayList<Visit>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	/** Search keys per user, newest first. */
	public final Map<String, List<String>> searches = new HashMap<String, List<String>>();

	/** Reads the seed files of {@code dir} and builds each app's APK. */
	static State load(Path dir) throws IOException {
		Gson gson = new Gson();
		State s = new State();
		for (App a : gson.<List<App>>fromJson(read(dir, "apps.json"), listOf(App.class))) {
			s.apps.put(a.appid, a);
		}
		s.categories = gson.fromJson(read(dir, "categories.json"), listOf(Category.class));
		s.lists = gson.fromJson(read(dir, "lists.json"),
				new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());
		s.banners = gson.fromJson(read(dir, "banners.json"), listOf(Banner.class));
		s.comments = gson.fromJson(read(dir, "comments.json"), listOf(Comment.class));
		for (Gift g : gson.<List<Gift>>fromJson(read(dir, "gifts.json"), listOf(Gift.class))) {
			g.gift_num = g.codes.size();
			g.claims = new HashMap<String, String>();
			s.gifts.put(g.giftid, g);
		}
		s.update = gson.fromJson(read(dir, "update.json"), Update.class);
		Seed.load(dir, s);
		for (App a : s.apps.values()) {
			a.apk = Apks.get(a.packagename, a.versionCode, a.versionName, a.appname);
		}
		return s;
	}

	/** The APK of the configured update, built again if {@link #update} was changed. */
	Path updateApk() throws IOException {
		int code = update.vcode == null || update.vcode.isEmpty() ? 0 : Integer.parseInt(update.vcode);
		return Apks.get(update.packagename, code, update.vnum, null);
	}

	/** The device of {@code phone_code}, created on first sight; null for a missing id. */
	Device device(String phone_code) {
		if (Req.none(phone_code)) {
			return null;
		}
		Device d = devices.get(phone_code);
		if (d == null) {
			d = new Device();
			d.phone_code = phone_code;
			devices.put(phone_code, d);
		}
		return d;
	}

	/** The parent category of a sub-category id, or null. */
	Category parentOf(String subId) {
		for (Category c : categories) {
			for (Sub s : c.applyscate) {
				if (s.id.equals(subId)) {
					return c;
				}
			}
		}
		return null;
	}

	String catename(String subId) {
		Category c = parentOf(subId);
		if (c != null) {
			for (Sub s : c.applyscate) {
				if (s.id.equals(subId)) {
					return s.remark;
				}
			}
		}
		return "";
	}

	private static String read(Path dir, String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	private static Type listOf(Class<?> c) {
		return TypeToken.getParameterized(List.class, c).getType();
	}
}
