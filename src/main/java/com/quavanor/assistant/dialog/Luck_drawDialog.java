/*
 * Result dialog for a draw, built from the prize text and type passed in. The title and message
 * are chosen once in initView, which runs from onCreate on the first show. The confirm button only
 * closes the dialog.
 */
package com.quavanor.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavanor.assistant.R;

public class Luck_drawDialog extends Dialog implements View.OnClickListener {

	private TextView delete_queding;
	private String prize;
	private int type;
	private TextView dialog_content;

	/**
	 * prize is the text to display. type 6 means no prize, and the text is then ignored.
	 */
	public Luck_drawDialog(Context context, String prize, int type) {
		super(context, R.style.dialog);
		this.prize = prize;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_luck_draw);
		initView();
	}

	private void initView() {
		setCanceledOnTouchOutside(true);
		delete_queding = (TextView) findViewById(R.id.delete_queding);
		dialog_content = (TextView) findViewById(R.id.dialog_lcontent);
		TextView textView = (TextView) findViewById(R.id.dialog_ltitle);
		// Any type other than 6 is treated as a win.
		if (type == 6) {

			dialog_content.setText("很遗憾,您没有中奖,请再接再厉~！");
			textView.setText(R.string.xiexiecanyu);
		} else {
			// A winning result with a null prize keeps the layout's default text.
			if (prize != null) {
				dialog_content.setText("恭喜您获得:\n" + prize);
			}
			textView.setText(R.string.zhongjiangla);
		}

		// The dialog handles its own confirm click, so callers pass no listener.
		delete_queding.setOnClickListener(this);
	}

	public void show() {
		super.show();
	};

	@Override
	protected void onStart() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_queding:// 确定
			dismiss();
			break;
		}
	}

}
