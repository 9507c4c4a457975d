/*
 * Lets the user change their nickname. init pre-fills the field from the cached user info held by
 * App. onclick validates the entry, and set_nick posts it with u_id and App.sign to the update
 * URL. Only a reply that parses to a User_Bean with status "200" and non-null data replaces the
 * cached user info, sets RESULT_OK and closes the screen through the Tuichu singleton. Every other
 * outcome shows a failure toast and leaves the screen open.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.quavanor.bean.User_Bean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

public class Nickname_Activity extends Activity {
	private EditText nickname_name;

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nickname);
		init();
	}

	private void init() {
		// Registering here pairs with the Tuichu destroy(this) calls used to leave this screen.
		Tuichu.getSingleton().addActivity(this);
		title();
		nickname_name = (EditText) findViewById(R.id.nickname_name);
		nickname_name.setHint("请输入昵称");
		nickname_name.setInputType(InputType.TYPE_CLASS_TEXT);
		// Pre-fills only when a cached, non-empty nickname exists; otherwise the hint stays
		// visible.
		if (App.getUserinfo_Bean() != null
				&& App.getUserinfo_Bean().getNickname() != null
				&& !"".equals(App.getUserinfo_Bean().getNickname())) {
			nickname_name.setText(App.getUserinfo_Bean().getNickname());
		}
	}

	private void title() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.xiugainicheng);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setRightText(R.string.shiyong);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.title_rightf:
			// Only an empty field is refused here; the text is not trimmed, so a single space
			// passes this check.
			if (nickname_name != null
					&& !"".equals(nickname_name.getText().toString())) {

				// An unchanged nickname is rejected before any request; a stored nickname of null
				// counts as changed.
				if (App.getUserinfo_Bean() != null
						&& !"".equals(App.getUserinfo_Bean().getU_id())
						&& nickname_name.getText().toString()
								.equals(App.getUserinfo_Bean().getNickname())) {
					ToolUtils.showToast(this, R.string.nichengmeiyouxiugai);
				} else {
					// length() counts UTF-16 chars, so a 9-character name is refused and an
					// 8-character one is sent.
					if (nickname_name.getText().toString().length() > 8) {
						ToolUtils.showToast(this, R.string.nichengbunengchaoguo);
					} else {
						set_nick();
					}
				}

			} else {
				ToolUtils.showToast(this, R.string.nichengbunengweikong);
			}

			break;

		default:
			break;
		}
	}

	private void set_nick() {
		String url = UrlUtils.getUpdateinfo();
		RequestParams params = new RequestParams();
		// The text is sent exactly as typed, and sign is read from shared App state at call time.
		params.addBodyParameter("nickname", nickname_name.getText().toString());
		params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		params.addBodyParameter("sign", App.sign);
		Logout.log(url);
		// The reply arrives later in these callbacks; each one calls super first so the base
		// callback's handling runs before the toasts.
		HttpManager.post(params, url, new SimpleRequestCallback<String>(true,
				this) {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("onFailure:" + msg);
				ToolUtils.showToast(Nickname_Activity.this, R.string.xiugaishibai);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("onSuccess:" + responseInfo.result);
				User_Bean user_Bean = JsonUtils.getObject(responseInfo.result,
						User_Bean.class);
				// All three conditions must hold: a parsed object, the status string "200" and
				// non-null data. A "200" with null data still counts as a failure.
				if (user_Bean != null && "200".equals(user_Bean.getStatus())
						&& user_Bean.getData() != null) {
					// Stores both the bean and the raw JSON in App; this is the cache that init
					// reads the next time the screen opens.
					App.setUserinfo_Bean(user_Bean, responseInfo.result);
					// Tells the caller the nickname changed before this screen closes.
					Nickname_Activity.this.setResult(Activity.RESULT_OK, new Intent(
							"inline-data"));
					ToolUtils.showToast(Nickname_Activity.this, R.string.xiugaichengong);
					Tuichu.getSingleton().destroy(Nickname_Activity.this);
				} else {
					ToolUtils.showToast(Nickname_Activity.this, R.string.xiugaishibai);
				}

			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are paired so Umeng analytics can track
		// this page's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
