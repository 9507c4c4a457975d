/*
 * Runs a prize wheel screen. Tapping start, when App.toupiao is above zero, resets the wheel and
 * has zhuan post a draw request. A successful response hands the prize to key and the response id
 * to the SlyderView as its stop place. When the view reports that it stopped, the stop type is
 * posted to handler as msg.what, and handler shows a Luck_drawDialog built from key and that type.
 * While claert.isStopRoter() is false, the title button, the back key and the turntable_zjtv
 * control only show a warning. piaoshu reloads the ticket count on every resume, and toupiao
 * redraws it.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.dialog.Luck_drawDialog;
import com.quavanor.bean.LuckDrawBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.quavanor.view.SlyderView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TurntableActivity extends Activity {
	private SlyderView claert;
	private TextView turntable_totv,turntable_jhtv;
	private ImageView turntable_start;
	private Luck_drawDialog luck_drawDialog;
	private String key;
	/**
	 * The handler is built with no looper argument while the activity is being constructed, so
	 * handleMessage runs on the main thread and may touch views; the stop type arrives unchanged
	 * as msg.what.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Re-enables the start button that was disabled when the draw was requested, so a
			// second draw cannot start while one is pending or the wheel is turning.
			turntable_start.setEnabled(true);
			// Marking the wheel stopped is what unlocks leaving the screen in onclick and
			// onKeyDown.
			claert.setStopRoter(true);
			luck_drawDialog = new Luck_drawDialog(TurntableActivity.this, key,
					msg.what);
			luck_drawDialog.show();
			// Clearing key means a later stop only carries a prize if another successful response
			// has set it again.
			key = null;
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.turntable);
		claert = (SlyderView) findViewById(R.id.slyderview);
		turntable_totv = (TextView) findViewById(R.id.turntable_totv);
		turntable_jhtv = (TextView) findViewById(R.id.turntable_jhtv);
		turntable_start = (ImageView) findViewById(R.id.turntable_start);
		// The stop type is forwarded unchanged; for example onStop(3) ends in a dialog built with
		// 3.
		claert.setOnStopSlyder(new SlyderView.StopSlyder() {
			@Override
			public void onStop(int type) {
				Logout.log(type);
				handler.sendEmptyMessage(type);
			}
		});
		title();
	}
	
	public void title() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setTitleText(R.string.dazhuanpan);
	}

	public void onclick(View view){
		switch (view.getId()){
		case R.id.title_left:
			// Leaving through the title button is allowed only when the wheel is stopped;
			// otherwise the in-progress warning is shown through setToast.
			if(claert.isStopRoter()){
				finish();
			}else{
				setToast("游戏正在进行，强制退出您可能收不到任何奖励！");
			}
			break;
		case R.id.turntable_start:
			// Only the local count is checked here; a successful draw response overwrites
			// App.toupiao with the server's ticket value.
			if(App.toupiao>0){
				claert.init_fuwei();
				// The button stays disabled for the whole request; both callbacks in zhuan enable
				// it again, and a successful draw disables it until the wheel stops.
				turntable_start.setEnabled(false);
				zhuan();
			}else{
				setToast("暂无抽奖机会！");
			}
			break;
		case R.id.turntable_zjtv:
			if(claert.isStopRoter()){
				IntentUtils.getVotingOpportunities(this);
			}else{
				setToast("游戏正在进行，强制退出您可能收不到任何奖励！");
			}
			break;
		}
	}
	/**
	 * Shows msg in turntable_totv and hides it after 3000 ms; setToast("") is how the callbacks
	 * clear the pending-status text.
	 */
	private void setToast(String msg) {
		turntable_totv.setText(msg);
		turntable_totv.setVisibility(View.VISIBLE);
		turntable_totv.postDelayed(new Runnable() {
			@Override
			public void run() {
				turntable_totv.setVisibility(View.INVISIBLE);
			}
		}, 3000);
	}
	/**
	 * Posts u_id and sign to the draw URL, so App.getUserinfo_Bean() must be non-null when start
	 * is tapped, because getU_id is called on it directly.
	 */
	private void zhuan() {
		String url = UrlUtils.getLuck_draw();
		Logout.log("url:"+url);
		RequestParams params = new RequestParams();
		params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		Logout.log("u_id:"+App.getUserinfo_Bean().getU_id());
		params.addBodyParameter("sign", App.sign);
		setToast("准备中，请等待~~~");
		HttpManager.post(params, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				super.onFailure(arg0, arg1);
				setToast("");
				turntable_start.setEnabled(true);
				ToolUtils.showToast(TurntableActivity.this, R.string.wangluo);
				Logout.log(arg1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				super.onSuccess(arg0);
				setToast("");
				// Enabled again unless the wheel starts to spin below.
				turntable_start.setEnabled(true);
				Logout.log(arg0.result);
				LuckDrawBean luckDrawBean = JsonUtils.getObject(arg0.result,
						LuckDrawBean.class);
				// The wheel starts only for status "200" with data type "4" or "5"; any other
				// status or type shows the server's info text, or the network toast when the body
				// does not parse.
				if (luckDrawBean != null
						&& "200".equals(luckDrawBean.getStatus())
						&& (("4".equals(luckDrawBean.getData().getType())
								|| "5".equals(luckDrawBean.getData().getType())))) {
					// Without a prize, the wheel does not start and the info text is shown
					// instead.
					if (luckDrawBean.getData().getPrize() != null) {
						key = luckDrawBean.getData().getPrize();
						claert.setstart(true);
						turntable_start.setEnabled(false);
						// Running is flagged before the target is set, so navigation is blocked
						// from now until onStop reaches the handler.
						claert.setStopRoter(false);
						claert.setStopPlace(luckDrawBean.getData().getId());
						// The count comes from the server's ticket value rather than a local
						// decrement, and toupiao redraws the label with it.
						App.toupiao=luckDrawBean.getData().getTicket();
						toupiao();
					} else {
						if (luckDrawBean != null) {
							setToast(luckDrawBean.getInfo());
						} else {
							ToolUtils.showToast(TurntableActivity.this, R.string.wangluo);
						}
					}
				} else {
					if (luckDrawBean != null) {
						setToast(luckDrawBean.getInfo());
					} else {
						ToolUtils.showToast(TurntableActivity.this, R.string.wangluo);
					}
				}
			}
		});
	}
	/**
	 * While the wheel turns, super is skipped, so the default back handling that would close the
	 * screen does not run and false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r =false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(claert.isStopRoter()){
				r=super.onKeyDown(keyCode, event);
			}else{
				setToast("游戏正在进行，强制退出您可能收不到任何奖励！");
			}
		}else{
			r=super.onKeyDown(keyCode, event);
		}
		return r;
		
	}
	@Override
	protected void onDestroy() {
		claert.setStopRoter(true);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, which includes coming back from the screen opened by
		// turntable_zjtv.
		piaoshu();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Asks only when App.islog(false) is true; on a non-200 status, a parse error or a failure the
	 * previous count stays, and the label is redrawn in every outcome.
	 */
	private void piaoshu(){
		if(App.islog(false)){
			String url = UrlUtils.getSurplus_ticket(App.getUserinfo_Bean().getU_id(),
					App.sign);
			HttpManager.get(null, url, new SimpleRequestCallback<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					super.onFailure(arg0, arg1);
					toupiao();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					super.onSuccess(arg0);
					Logout.log(arg0.result);
					try {
						JSONObject object = new JSONObject(arg0.result);
						String status = object.getString("status");
						if(status!=null&&"200".equals(status)){
							object = object.getJSONObject("data");
							App.toupiao=object.getInt("ticket");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					toupiao();
				}
			});
		}
	}
	public void toupiao(){
		if(turntable_jhtv != null){
			// Passes the count as text, together with the colour string "ea6260", to
			// ToolUtils.setFontColorRED.
			ToolUtils.setFontColorRED(turntable_jhtv, getResources().getString(R.string.ninhaikeyichoujiang), App.toupiao+"", "ea6260");
		}
	}
}
