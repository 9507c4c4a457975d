/*
 * Builds a custom title bar by inflating a layout into itself and exposing setters that show,
 * hide, fill or restyle its child views by id. Each setter looks its view up again with
 * findViewById, so no view references are cached and any setter can be called at any time after
 * construction. The download manager fetched at construction is used only to compute the badge
 * count on the right side.
 */
package com.quavanor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.App_brean;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.Image_Utils;

import java.util.List;

public class ActionBar extends LinearLayout {
	/**
	 * Obtained once in init from DownloadService; only setRightNotice reads it, to add pending
	 * download entries to the badge count.
	 */
	private DownloadManager downloadManager;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActionBar(Context context) {
		super(context);
		init();
	}

	/**
	 * The layout is inflated with this view as its parent, so its children become direct
	 * descendants and every later findViewById call resolves against them.
	 */
	private void init() {
		downloadManager = DownloadService.getDownloadManager(getContext());
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.title_layout, this);
		findViewById(R.id.title_rl).setBackgroundColor(getResources().getColor(R.color.c_1bb4fa));
	}
	
	/**
	 * Takes a resolved ARGB color value, not a color resource id.
	 */
	public void setbackgroundcolor(int color){
		findViewById(R.id.title_rl).setBackgroundColor(color);
	}

	public void setRightText(int text) {
		TextView textView = (TextView) findViewById(R.id.title_righttv);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getContext().getResources().getString(text));
	}
	
	/**
	 * A null url hides the round image with GONE so it takes no space; otherwise the image is
	 * loaded through the Image_Utils singleton, with the launcher icon passed for both drawable
	 * arguments.
	 */
	public void setTitleLog(String url){
		CircleImageView title_log = (CircleImageView)findViewById(R.id.title_log);
		if(url==null){
			title_log.setVisibility(View.GONE);
		}else{
			title_log.setVisibility(View.VISIBLE);
			Image_Utils.getSingleton(getContext(), R.drawable.ic_launcher, R.drawable.ic_launcher).
			display(title_log, url);
		}
	}

	/**
	 * Null makes the text INVISIBLE, which keeps its space in the layout.
	 */
	public void setRightText(String text) {
		TextView textView = (TextView) findViewById(R.id.title_righttv);
		if (text == null) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	/**
	 * Passing -1 clears the drawable but leaves visibility unchanged; any other value is a
	 * drawable resource id shown to the left of the text.
	 */
	public void setRightDrawable(int drawable) {
		TextView textView = (TextView) findViewById(R.id.title_righttv);
		if (-1 == drawable) {
			textView.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable d = getContext().getResources().getDrawable(drawable);
			// setCompoundDrawables draws with the drawable's bounds, so they must be set to the
			// intrinsic size first.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			textView.setCompoundDrawables(d, null, null, null);
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows a count badge built from the app list size plus the download manager's count, or hides
	 * it.
	 */
	public void setRightNotice(){
		TextView textView = (TextView) findViewById(R.id.title_right_notice);
		List<App_brean> brean = App.getApp_brean();
		// A null app list counts as 0, so for example null plus 4 downloads gives 4.
		int count = (brean == null? 0:brean.size()) + downloadManager.getDownloadInfoListCount3();
		// The badge is hidden while App.isupdateapp_brean is true or the total is zero; totals
		// over 99 show as "99+", so 3 plus 100 displays "99+".
		if (!App.isupdateapp_brean&&count > 0) {
			textView.setVisibility(View.VISIBLE);
			if(count>99){
				textView.setText("99+");
			}else{
				textView.setText(count+"");
			}
		}else{
			textView.setVisibility(View.INVISIBLE);
		}
	}
	

	public void setLeftText(int text) {
		TextView textView = (TextView) findViewById(R.id.title_left);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString(text));
	}

	/**
	 * Unlike the right text, null here uses GONE, so the left slot collapses.
	 */
	public void setLeftText(String text) {
		TextView textView = (TextView) findViewById(R.id.title_left);
		if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	public void setLeftDrawable(int drawable) {
		TextView textView = (TextView) findViewById(R.id.title_left);
		if (-1 == drawable) {
			textView.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable d = getContext().getResources().getDrawable(drawable);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			textView.setCompoundDrawables(d, null, null, null);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public void setTitleText(String text) {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}

	public void setTitleText(int text) {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getResources().getString(text));
	}
	
	public void setTitleSousuo(){
		findViewById(R.id.title_sousuo).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The argument is handed to the scroll view's setbg, which resolves it as a color resource id,
	 * with 0 selecting its default.
	 */
	public ColumnHorizontalScrollView getTitleColumnHorizontalScrollView(int color){
		ColumnHorizontalScrollView columnHorizontalScrollView = (ColumnHorizontalScrollView)findViewById(R.id.title_columnHorizontalScrollView);
		columnHorizontalScrollView.setVisibility(View.VISIBLE);
		columnHorizontalScrollView.setbg(color);
		return columnHorizontalScrollView;
	}
	
	public TextView  getTitleSousuoTv(){
		return (TextView)findViewById(R.id.title_sousuo_tv);
	}

}
