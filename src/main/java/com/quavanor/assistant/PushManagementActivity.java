/*
 * Push settings screen in which four checkboxes mirror four boolean flags stored through
 * SharedUtils. Each row click writes the negation of its stored flag, then setview re-reads all
 * four flags to redraw the boxes. The stored values decide what is shown, and checkbox state is
 * never read back.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.quavanor.util.SharedUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;

public class PushManagementActivity extends Activity {
	private CheckBox push_ckxt;
	private CheckBox push_ckcg;
	private CheckBox push_ckdh;
	private CheckBox push_ckkf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pushmanagement);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		title();
		push_ckxt = (CheckBox) findViewById(R.id.push_cktx);
		push_ckcg = (CheckBox) findViewById(R.id.push_ckcg);
		push_ckdh = (CheckBox) findViewById(R.id.push_ckdh);
		push_ckkf = (CheckBox) findViewById(R.id.push_ckkf);
		setview();
	}

	/**
	 * Redraws every box from storage, so it is safe to call after any single toggle and also on
	 * the first load.
	 */
	private void setview() {
		push_ckxt.setChecked(SharedUtils
				.getxitongtuisong(this));
		push_ckcg.setChecked(SharedUtils
				.getchengguo(this));
		push_ckdh.setChecked(SharedUtils
				.getduihuan(this));
		push_ckkf.setChecked(SharedUtils.getkefu(this));
	}

	private void title() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitleText(R.string.tuisongguanli);
		actionBar.setLeftDrawable(R.drawable.back);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.push_xitong:
			// The toggle flips the stored value, not the checkbox's current state; setview then
			// brings the boxes back in line with storage.
			SharedUtils.setxitongtuisong(this,
					!SharedUtils.getxitongtuisong(this));
			setview();
			break;
		case R.id.push_chengguo:

			SharedUtils.setchengguo(this,
					!SharedUtils.getchengguo(this));
			setview();
			break;
		case R.id.push_duihuan:

			SharedUtils.setduihuan(this,
					!SharedUtils.getduihuan(this));
			setview();
			break;
		case R.id.push_kefu:

			SharedUtils.setkefu(this, !SharedUtils
					.getkefu(this));
			setview();
			break;
		default:
			break;
		}
	}

}
