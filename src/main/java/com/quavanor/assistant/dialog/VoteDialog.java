/*
 * Shows a vote confirmation dialog: the caller's name fills the content text, and the confirm
 * button is relabelled with the tougeita string. Both buttons get the same click listener, so that
 * listener has to tell them apart by view id (delete_quxiao or delete_queding). The shown code
 * never dismisses the dialog on a click.
 */
package com.quavanor.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavanor.assistant.R;

public class VoteDialog extends Dialog {
	private TextView delete_quxiao;
	private TextView delete_queding;
	private String name;
	private View.OnClickListener onClickListener;

	public VoteDialog(Context context, String name,
			View.OnClickListener onClickListener) {
		// Only the name and listener are stored here; the views do not exist until onCreate
		// inflates dialog_delete, so they are wired in initView.
		super(context, R.style.dialog);
		this.name = name;
		this.onClickListener = onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		initView();
	}

	@Override
	protected void onStart() {

	}

	private void initView() {
		setCanceledOnTouchOutside(true);
		// The content shows the name of the one the vote goes to.
		TextView dialog_content = (TextView) findViewById(R.id.dialog_content);
		dialog_content.setText(name);
		delete_quxiao = (TextView) findViewById(R.id.delete_quxiao);
		delete_queding = (TextView) findViewById(R.id.delete_queding);
		delete_queding.setText(R.string.tougeita);
		delete_quxiao.setOnClickListener(onClickListener);
		delete_queding.setOnClickListener(onClickListener);
	}

	@Override
	public void show() {
		super.show();
	}

}
