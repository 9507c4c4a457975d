/*
 * Confirmation dialog with two text buttons, delete_quxiao and delete_queding. Both are wired to
 * the listener passed in, so that listener must tell them apart by view id. The index slot lets
 * the caller remember which item the dialog is for; it stays -1 until setIndex is called.
 */
package com.quavanor.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavanor.assistant.R;

public class DeleteDialog extends Dialog {
	private View.OnClickListener onClickListener;
	private TextView delete_quxiao;
	private TextView delete_queding;
	private int index = -1;

	public DeleteDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.dialog);
		this.onClickListener = onClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		initView();
	}

	private void initView() {
		setCanceledOnTouchOutside(true);
		delete_quxiao = (TextView) findViewById(R.id.delete_quxiao);
		delete_queding = (TextView) findViewById(R.id.delete_queding);
		delete_quxiao.setOnClickListener(onClickListener);
		delete_queding.setOnClickListener(onClickListener);
	}

	public void show() {
		super.show();
	};

	@Override
	protected void onStart() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
