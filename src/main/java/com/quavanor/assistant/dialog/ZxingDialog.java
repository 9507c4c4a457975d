/*
 * Shows a dialog with one generated image and the fixed caption mianduimianfenxiang.
 * ToolUtils.createImage builds the image from the url, a square side of three fifths of
 * App.sWidth, and the launcher icon converted to a bitmap. The app section zxing_ll1 and the user
 * section zxing_ll2 are looked up but hidden each time. All setup happens in initView, which runs
 * once from onCreate.
 */
package com.quavanor.assistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.App_brean;
import com.quavanor.util.ImageUtils;
import com.quavanor.util.ToolUtils;
import com.quavanor.view.CircleImageView;
import com.quavanor.view.PingfenView;

public class ZxingDialog extends Dialog {

	private App_brean app_brean;
	
	private View zxing_ll1;
	private ImageView zxing_appiv;
	private TextView zxing_appname;
	private PingfenView zxing_apppinfen;
	private TextView zxing_apprenshu;
	private TextView zxing_appbrief;
	private View zxing_ll2;
	private CircleImageView zxing_useriv;
	private TextView zxing_username;
	private TextView zxing_usergeshu;
	private TextView zxing_usergz;
	private TextView zxing_tv;
	private ImageView zxing_iv;
	private String url;
	private int type;

	public ZxingDialog(Context context,App_brean app_brean,int type) {
		super(context, R.style.dialog);
		this.type=type;
		this.app_brean=app_brean;
	}
	/**
	 * url is the input that initView hands to createImage to build the dialog's image.
	 */
	public ZxingDialog(Context context,String url,int type) {
		super(context, R.style.dialog);
		this.url=url;
		this.type=type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxingdialog);
		initView();
	}

	@Override
	protected void onStart() {
		
	}

	private void initView() {
		setCanceledOnTouchOutside(true);
		zxing_ll1 = findViewById(R.id.zxing_ll1);
		zxing_appiv = (ImageView) findViewById(R.id.zxing_appiv);
		zxing_appname = (TextView) findViewById(R.id.zxing_appname);
		zxing_apppinfen = (PingfenView) findViewById(R.id.zxing_apppinfen);
		zxing_apprenshu = (TextView) findViewById(R.id.zxing_apprenshu);
		zxing_appbrief = (TextView) findViewById(R.id.zxing_appbrief);
		zxing_ll2 = findViewById(R.id.zxing_ll2);
		zxing_useriv = (CircleImageView) findViewById(R.id.zxing_useriv);
		zxing_username = (TextView) findViewById(R.id.zxing_username);
		zxing_usergeshu = (TextView) findViewById(R.id.zxing_usergeshu);
		zxing_usergz = (TextView) findViewById(R.id.zxing_usergz);
		zxing_tv = (TextView) findViewById(R.id.zxing_tv);
		zxing_iv = (ImageView) findViewById(R.id.zxing_iv);
		
		// Worked side length: with App.sWidth 1080, 1080 / 5.0 * 3.0 = 648, so the image is 648 by
		// 648. Float math keeps the fraction until the int cast, so 1082 gives 649.2 and then 649,
		// where integer math would give 216 * 3 = 648.
		Bitmap bitmap = ToolUtils.getSingleton().createImage(url,
				(int) (App.sWidth / 5.0F * 3.0F), (int) (App.sWidth / 5.0F * 3.0F),
				ImageUtils.drawableToBitmap(getContext().getResources()
						.getDrawable(R.drawable.ic_launcher)));
		zxing_iv.setImageBitmap(bitmap);
		zxing_tv.setText(R.string.mianduimianfenxiang);
		zxing_iv.setImageBitmap(bitmap);
		// Only the caption and the image stay visible; the app and user sections are hidden on
		// every creation, whichever constructor was used.
		zxing_ll1.setVisibility(View.GONE);
		zxing_ll2.setVisibility(View.GONE);
		
	}

	@Override
	public void show() {
		super.show();

	}

}
