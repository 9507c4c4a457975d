/*
 * Shows a fixed guide screen with a back button and a right-hand button that opens
 * FeedbackActivity with the int extra "type" set to 1; no data is loaded or saved.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class NoviceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.noviceactivity);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		title();
	}

	private void title() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.xinshoubidu);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setRightDrawable(R.drawable.zixun);
	}

	/**
	 * Handles clicks for the two action-bar ids; any other view id is ignored.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.title_rightf:
			Intent intent_yj = new Intent(this, FeedbackActivity.class);
			// The value 1 is the only extra sent to the feedback screen.
			intent_yj.putExtra("type", 1);
			startActivity(intent_yj);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
