/*
 * Developer area home screen. loadViewForCode places the profile content inside a
 * PullToZoomScrollViewEx and sizes its header from the screen width. The grid maps positions 0 to
 * 5 onto other screens. Positions 0, 1, 2 and 5 open only when App.islog(true) returns true, while
 * 3 and 4 open without that check. The back key is swallowed, and onResume refreshes the action
 * bar avatar from the cached user info.
 */
package com.quavanor.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.quavanor.adapter.ProfileAdapter;
import com.quavanor.assistant.pulltozoomview.PullToZoomScrollViewEx;
import com.quavanor.view.ActionBar;
import com.quavanor.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

public class PullToZoomScrollActivity extends FragmentActivity {
	private PullToZoomScrollViewEx scrollView;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zoom_scroll_view);
		// scrollView is assigned in loadViewForCode; both title() and the grid lookup below
		// dereference it, so this call must come first.
		loadViewForCode();
		title();
		ProfileAdapter adapter = new ProfileAdapter(this);
		MyGridView myGridView = (MyGridView) scrollView.getPullRootView()
				.findViewById(R.id.profile_gv);
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the adapter position, so this mapping depends on the item order in
				// ProfileAdapter.
				if (arg2 == 0) {
					if (App.islog(true)) {
						Intent intent = new Intent(PullToZoomScrollActivity.this,
								AppWorksList.class);
						// Passes the logged-in user's own id, so the works list opens on this
						// user.
						intent.putExtra("uid", App.getUserinfo_Bean()
								.getU_id());
						startActivity(intent);
					}
				} else if (arg2 == 1) {
					if (App.islog(true)) {
						Intent intent = new Intent(PullToZoomScrollActivity.this,
								TurntableActivity.class);
						startActivity(intent);
					}
				} else if (arg2 == 2) {
					if (App.islog(true)) {
						Intent intentst = new Intent(PullToZoomScrollActivity.this,
								WageActivity.class);
						startActivity(intentst);
					}
				} else if (arg2 == 3) {
					Intent intentst = new Intent(PullToZoomScrollActivity.this,
							NoviceActivity.class);
					startActivity(intentst);
				} else if (arg2 == 4) {
					Intent tintent = new Intent(PullToZoomScrollActivity.this,
							Developerinfo_Activity.class);
					startActivity(tintent);
				} else if (arg2 == 5) {
					if (App.islog(true)) {
						Intent intentex = new Intent(
								PullToZoomScrollActivity.this,
								ExchangeActivity.class);
						startActivity(intentex);
					}
				}
			}
		});
		// The header stays shown, but parallax and zoom are turned off, so the view scrolls
		// without the pull-to-zoom effect.
		scrollView.setHideHeader(false);
		scrollView.setParallax(false);
		scrollView.setZoomEnabled(false);
	}

	private void title() {

		actionBar = (ActionBar) scrollView.getPullRootView().findViewById(
				R.id.actionbar);
		actionBar.setTitleText(R.string.kaifazhezhuanqu);

	}

	private void loadViewForCode() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.profile_content_view, null, false);
		View headView = contentView.findViewById(R.id.profile_iv);
		LayoutParams headParams = headView.getLayoutParams();
		// The header height is 5/12 of App.sWidth, computed in doubles so the division does not
		// truncate early. For example, 1000 / 12 * 5 gives 416.67 and casts to 416, while integer
		// division would give 83 * 5 = 415.
		headParams.height = (int) ((App.sWidth / 12d) * 5d);
		scrollView.setScrollContentView(contentView);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The left button only runs the login check; nothing is opened from it.
			App.islog(true);
			break;

		case R.id.title_log:
			if (App.islog(true)) {
				Intent intent = new Intent(this, ModifyingDataActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Re-read on every resume so the avatar follows the cached user info after returning from
		// other screens.
		actionBar.setTitleLog(App.getUserinfo_Bean().getHeadimg());
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super means the back key does not trigger the default
		// finish on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
