/*
 * Shows the launch splash, animates it, then sends the user on and finishes. onCreate binds views,
 * works out the two label slides from the icon size, records whether this app version is starting
 * for the first time, and starts an update check that writes App.updateInfo. When the window first
 * gains focus, the icon's drop animation is built from measured positions and a 500 ms timer
 * starts. The timer's first tick goes through the handler to the main thread, stops the timer and
 * starts all four animations. When the icon animation ends, or the skip label is tapped, tiaozhuan
 * picks the next screens from the launching intent or from File_Utils.getappid.
 */
package com.quavanor.assistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quavanor.bean.UpdateBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎页面
 * 
 */
@SuppressLint("HandlerLeak")
public class Welcome_Activity extends Activity {

	private TextView welc_tgtv;
	private TextView welc_tv1;
	private TextView welc_tv2;
	private ImageView welc_iv2;
	private View welc_v;
	private TranslateAnimation welc_tv1t;
	private TranslateAnimation welc_tv2t;
	private AnimationSet set;
	private Drawable drawable;
	private Animation welcome1;
	private Animation welcome2;
	/**
	 * True when zhiyin() found this app version starting for the first time; sousuotiaozhuan reads
	 * it.
	 */
	private boolean zhiyin;
	// 开启程序动画效果
	public static final int STARTAPPINFO = 1;
	public static final int STARTUSER = 3;
	public static final int STARTTOUPIAO = 4;

	/**
	 * Runs on the main thread, so the timer thread posts messages here instead of touching views.
	 * Message 0 counts down the skip label: starting from index 3 it shows 3s, 2s and 1s on
	 * successive messages, then shows 0s, stops the timer and navigates. STARTAPPINFO stops the
	 * timer and starts the animations.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (index < 1) {
					index = 3;
					welc_tgtv.setText("跳过0s");
					welc_tgtv.setVisibility(View.VISIBLE);
					timer.purge();
					timer.cancel();
					tiaozhuan();
				} else {
					welc_tgtv.setText("跳过" + index + "s");
					welc_tgtv.setVisibility(View.VISIBLE);
					index--;
				}
				break;
			case STARTAPPINFO:
				timer.purge();
				timer.cancel();
				setanim();
				break;
			default:
				break;
			}
		};
	};
	private int index = 3;

	/**
	 * 根据icon进行缩放
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		welc_v = findViewById(R.id.welc_v);
		welc_iv2 = (ImageView) findViewById(R.id.welc_iv2);
		welc_tv1 = (TextView) findViewById(R.id.welc_tv1);
		welc_tv2 = (TextView) findViewById(R.id.welc_tv2);
		welc_tgtv = (TextView) findViewById(R.id.welc_tgtv);
		welc_tgtv.setVisibility(View.GONE);
		// 引用动画
		welcome1 = AnimationUtils.loadAnimation(this, R.anim.welcome1);
		welcome2 = AnimationUtils.loadAnimation(this, R.anim.welcome2);
		// 根据大小计算位置
		drawable = getResources().getDrawable(R.drawable.ic300);
		// The labels slide apart over 2000 ms, each by a quarter of the icon width plus 5 dp; a
		// 300 px wide icon at a density of 2 gives 75 + 10 = 85 px to each side.
		welc_tv1t = scale(0, -(drawable.getIntrinsicWidth() / 4 + ToolUtils.dip2px(this, 5)), 0, 0, 2000);
		welc_tv2t = scale(0, drawable.getIntrinsicWidth() / 4 + ToolUtils.dip2px(this, 5), 0, 0, 2000);
		// Height of the bottom container: 50 dp, plus one 14 sp line of text, plus half the icon
		// height.
		int yi = ToolUtils.dip2px(this, 50) + ToolUtils.sp2px(this, 14) + drawable.getIntrinsicHeight() / 2;
		LayoutParams leparams = new LayoutParams(LayoutParams.MATCH_PARENT, yi);
		leparams.gravity = Gravity.BOTTOM;
		findViewById(R.id.welc_ll).setLayoutParams(leparams);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.bottomMargin = ToolUtils.px2dip(this, yi);
		welc_iv2.setLayoutParams(layoutParams);

		zhiyin = zhiyin();
		gengxin();
	}

	/**
	 * 版本更新
	 */
	private void gengxin() {
		String register = UrlUtils.getRegister(this);
		// The app does not wait for this request before navigating, so App.updateInfo may not be
		// written yet when the next screen opens.
		HttpManager.get(null, register, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("update:" + msg);
				App.updateInfo = null;
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("update:" + responseInfo.result);
				UpdateBean updateBean = JsonUtils.getObject(responseInfo.result, UpdateBean.class);
				// Only a parsed response with status "200" keeps its data; a parse failure, any
				// other status or a network failure leaves App.updateInfo null.
				if (updateBean != null && "200".equals(updateBean.getStatus())) {
					App.updateInfo = updateBean.getData();
				} else {
					App.updateInfo = null;
				}
			}
		});
	}

	/**
	 * Called only from the STARTAPPINFO message, after onWindowFocusChanged has built set.
	 */
	private void setanim() {
		welc_iv2.startAnimation(set);
		welc_tv1.startAnimation(welc_tv1t);
		welc_tv2.startAnimation(welc_tv2t);
		welc_v.startAnimation(welcome2);
	}

	/**
	 * 设置指引的展示
	 */
	private boolean zhiyin() {
		boolean firstLaunch = false;
		// 引导
		SharedPreferences preferences = getSharedPreferences("assistant" + ToolUtils.getAppVersionName(this), MODE_PRIVATE);

		boolean zhiyin = preferences.getBoolean("assistant", false);
		if (!zhiyin) {
			firstLaunch = true;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("assistant", true);
			edit.commit();
		}
		return firstLaunch;
	}

	private TimerTask task;
	private Timer timer;
	/**
	 * False until the first timer tick; that tick sets it and starts the animations, and later
	 * ticks drive the countdown.
	 */
	boolean zhixing;

	/**
	 * The task runs after time ms and then every time ms on the Timer's own thread, which is why
	 * it only posts messages to handler.
	 */
	private void starttime(int time) {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				if (zhixing) {
					handler.sendEmptyMessage(0);
				} else {
					zhixing = true;
					handler.sendEmptyMessage(STARTAPPINFO);
				}
			}
		};
		timer.schedule(task, time, time);
	}

	/**
	 * Calling finish at the end removes the splash from the back stack, whichever route is taken.
	 */
	public void tiaozhuan() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String t = intent.getType();
		Intent intent3 = new Intent(this, MainActivity.class);
		String getappid = File_Utils.getappid();
		// Every share intent gives MainActivity the extra type 2. For MIME type text/assistant,
		// the integer extra type picks the route: 1 opens app info for the appid in EXTRA_TEXT,
		// with genre defaulting to 2.
		if (Intent.ACTION_SEND.equals(action) && t != null) {
			intent3.putExtra("type", 2);
			if ("text/assistant".equals(t)) {
				String appid = intent.getStringExtra(Intent.EXTRA_TEXT);
				int type = intent.getIntExtra("type", 0);
				if (type == 1) {
					int genre = intent.getIntExtra("genre", 2);
					startActivity(intent3);
					IntentUtils.getApp_info(this, "0", genre, appid, intent.getBooleanExtra("xiazai", false));
				} else if (type == 2) {
					startActivity(intent3);
					Intent intent2 = new Intent(this, SystemMessagActivity.class);
					startActivity(intent2);
				} else if (type == 3) {
					intent3.putExtra("type", 2);
					startActivity(intent3);
				} else if (type == STARTTOUPIAO) {
					startActivity(intent3);
				}
			} else {
				startActivity(intent3);
			}
		} else if (Intent.ACTION_VIEW.equals(action)) {
			startActivity(intent3);
			Uri uri = intent.getData();
			// A link without data, or whose "genre" query parameter is missing or not numeric,
			// opens only the main screen.
			if (uri != null && uri.getQueryParameter("genre") != null && uri.getQueryParameter("genre").matches("\\d+")) {
				String appid = uri.getQueryParameter("applyid");
				int genre = Integer.parseInt(uri.getQueryParameter("genre"));
				IntentUtils.getApp_info(this, "0", genre, appid, false);
			}
		} else if (getappid != null && !"".equals(getappid)) {
			String[] split = getappid.split(":");
			if (split[0] != null && !"".equals(split[0])) {
				int type = Integer.parseInt(split[0]);
				if (type == 1) {
					startActivity(intent3);
					IntentUtils.getApp_info(this, "0", 2, split[1], false);
				} else if (type == STARTTOUPIAO) {
					startActivity(intent3);
				} else if (type == STARTUSER) {
					intent3.putExtra("type", STARTUSER - 1);
					startActivity(intent3);
				}
			} else {
				startActivity(intent3);
			}
		} else {
			startActivity(intent3);
		}
		finish();
	}

	/**
	 * The countdown is stopped before navigating so that no later tick runs tiaozhuan a second
	 * time.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.welc_tgtv:
			timer.purge();
			timer.cancel();
			tiaozhuan();
			break;

		default:
			break;
		}
	}

	/**
	 * 首次启动时重新打开欢迎页
	 */
	public void sousuotiaozhuan() {
		if (zhiyin) {
			Intent intent2 = new Intent(this, Welcome_Activity.class);
			startActivity(intent2);
		}
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the back key skips the default handling, so the back key cannot
		// leave the splash.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取坐标，动画缩放
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Positions are known only after layout, so the icon animation is built on the first focus
		// gain. The null check stops later focus changes from rebuilding it or starting another
		// timer.
		if (hasFocus && set == null) {
			int[] location = new int[2];
			welc_tv1.getLocationOnScreen(location);
			int tv1y = location[1];
			welc_iv2.getLocationOnScreen(location);
			int iv2y = location[1];
			set = new AnimationSet(false);
			set.addAnimation(welcome1);
			// This drop brings the icon's bottom to 10 px above the bottom of welc_tv1. With
			// welc_tv1 at y 800 (height 40) and the icon at y 400 (height 300), the icon moves 800
			// - 400 - 300 + 40 - 10 = 130 px.
			set.addAnimation(scale(0, 0, 0, tv1y - iv2y - welc_iv2.getHeight() + welc_tv1.getHeight() - 10, 2000));
			set.setFillAfter(true);
			set.setInterpolator(new AccelerateInterpolator(1000));
			set.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					Logout.log("aaaaa");
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tiaozhuan();
				}
			});
			starttime(500);
		}
	}

	/**
	 * 动画控制
	 */
	public TranslateAnimation scale(float x, float x2, float y, float y2, int time) {
		TranslateAnimation ta = new TranslateAnimation(x, x2, y, y2);
		ta.setDuration(time);
		ta.setFillAfter(true);
		return ta;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
