/*
 * Builds the wait dialog's content in code when it is first created: a dark rounded panel holding
 * a spinner and a white label, all sized from one dp-to-pixel factor. The constructor stores the
 * task and installs the cancel listener, which is the only place the task is used. A null task is
 * allowed; a cancel then just closes the dialog.
 */
package com.quavanor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.litener.Task;

/**
 * Wait dialog shown while a request runs (see SimpleRequestCallback): a spinner and a short text.
 * Cancelling it with the back key hands a message to the task, which tells the user and cancels
 * the request.
 */
public class RequestCallbackDialog extends Dialog {

	private final Task<String> task;

	public RequestCallbackDialog(Context context, Task<String> task) {
		super(context, R.style.dialog);
		this.task = task;
		// A cancel listener runs only when the dialog is cancelled (back key or cancel()), not on
		// dismiss(), so closing it normally never reaches the task.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (RequestCallbackDialog.this.task != null) {
					RequestCallbackDialog.this.task.run("已取消请求");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pixels per dp; every size below is a multiple of it, so on a density of 2 the padding is
		// 32 px and the spinner 64 px square.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getContext().getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (16 * dp);
		content.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// Black at alpha 0xcc, so the screen behind shows faintly through the panel.
		bg.setColor(Color.parseColor("#cc000000"));
		bg.setCornerRadius(8 * dp);
		content.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(getContext());
		int size = (int) (32 * dp);
		content.addView(progressBar, new LinearLayout.LayoutParams(size, size));

		TextView text = new TextView(getContext());
		text.setText("请稍候…");
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = (int) (12 * dp);
		content.addView(text, textParams);
		// Done in onCreate, so the view tree is built once, on the first show, and kept for later
		// shows.
		setContentView(content);
	}

	/**
	 * Whether the dialog is on screen.
	 */
	public boolean isShow() {
		return isShowing();
	}
}
