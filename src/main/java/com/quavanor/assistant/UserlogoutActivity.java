/*
 * Shows a screen with an enlarged user image and a login action. The activity registers itself
 * with Tuichu, and the title button hands it back to Tuichu. The userlog_wx control calls
 * ToolUtils login. When that returns true, a LoadingDialog is shown and kept until the activity
 * next resumes or is destroyed.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavanor.assistant.dialog.LoadingDialog;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class UserlogoutActivity extends Activity {
	private LoadingDialog loadingDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogout);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		title();
		ImageView iv = (ImageView) findViewById(R.id.user_iv);
		Drawable drawable = iv.getDrawable();
		// Scales to four fifths of the drawable's intrinsic size with integer division; for
		// example 200×100 gives 160×80 and 101 wide gives 80. The image view must have a drawable.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(drawable.getIntrinsicWidth()*4/5, drawable.getIntrinsicHeight()*4/5);
		iv.setLayoutParams(params);
	}

	private void title() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.renzhengkaifazhe);
		actionBar.setLeftDrawable(R.drawable.back);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(UserlogoutActivity.this);
			break;
		case R.id.userlog_wx:
			boolean login = ToolUtils.getSingleton().login(UserlogoutActivity.this);
			if(login){
				// The dialog is created once and reused on later taps.
				if(loadingDialog==null){
					loadingDialog=new LoadingDialog(UserlogoutActivity.this);
				}
				loadingDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Dismissed before super.onResume, so coming back to this screen after the login call
		// removes the loading dialog.
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
