/*
 * Shows the about screen. It registers itself with Tuichu, sizes the header image, fills the text
 * from a format string and sets the action bar title and back icon. The back button closes it
 * through Tuichu, and Umeng analytics is told of each resume and pause.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.umeng.analytics.MobclickAgent;

public class About_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		ImageView about_iv = (ImageView) findViewById(R.id.about_iv);
		TextView about_tv = (TextView) findViewById(R.id.about_tv);
		Drawable drawable = about_iv.getDrawable();
		// Halves the drawable's intrinsic pixel size, so a 200×120 image is laid out at 100×60.
		// Using LinearLayout.LayoutParams means the ImageView's parent must be a LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
				(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
		about_iv.setLayoutParams(params);
		// The shangwuhezuo string is a format pattern whose placeholder gets the qqqun text
		// wrapped in <u> tags, which Html.fromHtml renders as underlined text.
		about_tv.setText(Html.fromHtml(String.format(this.getResources().getString(R.string.shangwuhezuo),
				"<u>"+getResources().getString(R.string.qqqun)+"</u>")));
		settitle();
	}
	
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;

		default:
			break;
		}
	}
	
	public void settitle() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.guanyuwom);
		actionBar.setLeftDrawable(R.drawable.back);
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
