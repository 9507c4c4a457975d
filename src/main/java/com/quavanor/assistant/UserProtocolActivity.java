package com.quavanor.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议: shows the user agreement text. Opened through IntentUtils.getUserProtocol, whose
 * "type" extra is 1 (the agreement) from its only caller, so every type shows the agreement.
 */
public class UserProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol);
		Tuichu.getSingleton().addActivity(this);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.user_protocol_title);
		actionBar.setLeftDrawable(R.drawable.back);
		TextView protocol_tv = (TextView) findViewById(R.id.protocol_tv);
		// The "type" extra is not read; every opening shows this same string resource.
		protocol_tv.setText(R.string.user_protocol_text);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so Umeng can time the page and the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
