/*
 * Loading dialog using the pd_popup layout, which a touch outside can cancel. dismiss does nothing
 * when the dialog is not showing or has no context.
 */
package com.quavanor.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.quavanor.assistant.R;

public class LoadingDialog extends Dialog {
	private Context context;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pd_popup);
		setCanceledOnTouchOutside(true);
	}

	public void show() {
		super.show();
	};

	@Override
	protected void onStart() {
	}

	@Override
	public void dismiss() {
		if (context != null && isShowing()) {
			super.dismiss();
		}
	}
}
