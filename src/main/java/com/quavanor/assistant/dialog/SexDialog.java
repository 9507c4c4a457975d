/*
 * Choice dialog whose two rows, ll_boy and ll_girl, send their clicks to the caller's listener.
 * show marks the current choice from App.getUserinfo_Bean().getSex(), where "1" marks iv_boy and
 * "2" marks iv_girl.
 */
package com.quavanor.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.util.Logout;

public class SexDialog extends Dialog {
	private View.OnClickListener onClickListener;
	private LinearLayout ll_boy;
	private LinearLayout ll_girl;
	private ImageView iv_boy;
	private ImageView iv_girl;

	public SexDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.dialog);
		this.onClickListener = onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sex);
		initView();
	}

	private void initView() {
		setCanceledOnTouchOutside(true);
		ll_boy = (LinearLayout) findViewById(R.id.ll_boy);
		ll_girl = (LinearLayout) findViewById(R.id.ll_girl);
		iv_girl = (ImageView) findViewById(R.id.iv_girl);
		iv_boy = (ImageView) findViewById(R.id.iv_boy);
		ll_boy.setOnClickListener(onClickListener);
		ll_girl.setOnClickListener(onClickListener);
	}

	public void show() {
		// The image views are bound in onCreate, which the dialog runs during its first show, so
		// they can only be used after super.show(). The sex is read again on every show, so a
		// changed value is shown.
		super.show();
		String sex = App.getUserinfo_Bean().getSex();
		Logout.log(sex);
		iv_boy.setImageResource("1".equals(sex) ? R.drawable.shanchuck_p : -1);
		iv_girl.setImageResource("2".equals(sex) ? R.drawable.shanchuck_p : -1);
	};

	@Override
	protected void onStart() {
	}
}
