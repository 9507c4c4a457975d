/*
 * Shows a text box for either general feedback or an app review, with the mode picked by the
 * integer "type" extra: 3 is review mode with a five-star row and appid/genre from the intent, and
 * any other value is feedback mode without stars (2 only changes the hint). init wires the views
 * and a TextWatcher that updates a length counter and trims text past ten lines. onclick routes
 * star taps to setfeedback, which stores the rating in pinfen, and the right title tap to tijiao
 * in type 3 or to feedback_yj otherwise. Both post through HttpManager and close the screen via
 * Tuichu when the JSON "status" is "200"; only tijiao also sets RESULT_OK.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity{
	private TextView feedback_tv;
	private EditText feedback_yj;
	
	private ImageView feedback_iv1,feedback_iv2,feedback_iv3,feedback_iv4,feedback_iv5;
	private TextView feedback_tvstars;
	private View feedback_ll;
	/**
	 * Read once in init with default 1; settitle and onclick branch on it, so it must be set
	 * before either runs.
	 */
	private int type;
	/**
	 * appid and genre are filled only in type 3; pinfen holds the tag of the last star chosen, for
	 * example "4.0", and is sent as "lever".
	 */
	private String appid,genre,pinfen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		init();
		settitle();
	}
	private void init() {
		Tuichu.getSingleton().addActivity(this);
		type = getIntent().getIntExtra("type", 1);
		feedback_tv = (TextView) findViewById(R.id.feedback_tv);
		feedback_yj = (EditText) findViewById(R.id.feedback_yj);		
		feedback_ll = findViewById(R.id.feedback_ll);
		
		feedback_iv1 = (ImageView) findViewById(R.id.feedback_iv1);
		feedback_iv2 = (ImageView) findViewById(R.id.feedback_iv2);
		feedback_iv3 = (ImageView) findViewById(R.id.feedback_iv3);
		feedback_iv4 = (ImageView) findViewById(R.id.feedback_iv4);
		feedback_iv5 = (ImageView) findViewById(R.id.feedback_iv5);
		
		feedback_tvstars = (TextView) findViewById(R.id.feedback_tvstars);
		
		// The rating label gets a third of App.sWidth, for example 1080 / 3f = 360 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(((int)(App.sWidth/3f)),LinearLayout.LayoutParams.WRAP_CONTENT);
		feedback_tvstars.setLayoutParams(lp);
		if(type == 2){
			// The star row is shown only in review mode.
			feedback_ll.setVisibility(View.GONE);
			feedback_yj.setHint(getResources().getString(R.string.jinqingqidai_ev));
		}else{
			if (3 == type) {
				feedback_ll.setVisibility(View.VISIBLE);
				appid = getIntent().getStringExtra("appid");
				genre = getIntent().getStringExtra("genre");
				feedback_yj.setHint(getResources().getString(R.string.yingyongpingjia_ev));
				// Preselecting the fifth star puts that view's tag into pinfen, so a review sent
				// without tapping a star still carries a rating.
				setfeedback(feedback_iv5);
			} else {
				feedback_ll.setVisibility(View.GONE);
				feedback_yj.setHint(getResources().getString(R.string.yijianfankui_ev));
			}
		}
		feedback_yj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				 // start + count is the end offset of the inserted text; typing one character at
				 // offset 139 gives 140 and shows the toast, which only warns and does not stop
				 // the input.
				 if((start + count) >= 140){
					 ToolUtils.showToast(FeedbackActivity.this, R.string.zuiduoshuru);
				 }
				 // The counter shows the whole current length, for example "25/140".
				 feedback_tv.setText(feedback_yj.getText().toString().length()+"/"+"140");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Past ten lines one character is removed per pass; because setText below fires
				// this watcher again, the check is repeated on the new text.
				if (feedback_yj.getLineCount()>10) {
					String istr = s.toString();
					int mEditStart = feedback_yj.getSelectionStart();
				     int mEditEnd = feedback_yj.getSelectionEnd();
				     // 删除光标前的字符，否则删除最后一个字符
				     if(mEditStart==mEditEnd&&mEditStart < istr.length() && mEditStart >=1 ){
				    	 // With no selection and the cursor inside the text, the character before
				    	 // the cursor goes, for example "abcd" with the cursor at 2 becomes "acd".
				    	 istr = istr.substring(0, mEditStart-1)+istr.substring(mEditStart);
				     }else{
				    	 // Cursor at the start or end, or a range selected: the last character is
				    	 // dropped instead.
				    	 istr = istr.substring(0, s.length() -1);
					}
					feedback_yj.setText(istr);
					// 设置新光标所在的位置
					feedback_yj.setSelection(feedback_yj.getText().length());
					ToolUtils.showToast(FeedbackActivity.this, "最多输入10行！");
				}
			}
		});
	}
	/**
	 * Hides the keyboard, then posts the review; a failure while hiding it is only printed so the
	 * request still goes out.
	 */
	private void tijiao(){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(feedback_yj.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
		String url = UrlUtils.getSubcomment();		
		RequestParams params = new RequestParams();
		params.addBodyParameter("applyid", appid);	
		params.addBodyParameter("content", feedback_yj.getText().toString());
		params.addBodyParameter("genre", genre);
		params.addBodyParameter("lever", pinfen);
		// Uses the nickname when a user bean exists and the nickname is not empty; otherwise a
		// fixed guest name is sent.
		if(App.getUserinfo_Bean() != null && !"".equals(App.getUserinfo_Bean().getNickname())){
			params.addBodyParameter("author_name", App.getUserinfo_Bean().getNickname());
		}else{
			params.addBodyParameter("author_name", "游客");	
		}
		
		HttpManager.post(params, url, new SimpleRequestCallback<String>(true, this) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getText(R.string.tijiaoshibai).toString());
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				try {
					JSONObject ob = new JSONObject(responseInfo.result);
					// getString throws JSONException when "status" is missing, which lands in the
					// catch and shows the same failure toast as a non-200 status.
					String status = ob.getString("status");
					if ("200".equals(status)) {
						ToolUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getText(R.string.tijiaochenggong).toString());
						// The result carries only the action "inline-data" and no extras; it is
						// set before the screen is closed.
						FeedbackActivity.this.setResult(RESULT_OK,new Intent().setAction("inline-data"));
						Tuichu.getSingleton().destroy(FeedbackActivity.this);
					}else{
						ToolUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getText(R.string.tijiaoshibai).toString());
					}
				} catch (JSONException e) {
					ToolUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getText(R.string.tijiaoshibai).toString());
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Called after init because the title text depends on type.
	 */
	public void settitle(){
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setRightText(R.string.tijiao);
		if(3 == type)
			actionBar.setTitleText(R.string.yingyongpingjia);
		else
			actionBar.setTitleText(R.string.yijianfankui);
	}
	/**
	 * Handles clicks by view id: the five stars share one path, the right title submits and the
	 * left title closes.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.feedback_iv1:
		case R.id.feedback_iv2:
		case R.id.feedback_iv3:
		case R.id.feedback_iv4:
		case R.id.feedback_iv5:
			setfeedback(v);
			break;
		case R.id.title_rightf:
			// Empty text only shows a toast; otherwise type 3 sends a review and every other type,
			// including 2, sends feedback.
			if(feedback_yj.getText().toString() !=null && !"".equals(feedback_yj.getText().toString())){
				if (type == 3) {
					tijiao();
				}else {
					feedback_yj();
				}				
			}else{
				ToolUtils.showToast(this, "写点啥吧！");
			}			
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		default:
			break;
		}		
	}
	
	private void setfeedback(View v){
		// The tag must not be null; "3.0", for example, fills the first three stars and empties
		// the last two, while a tag outside "1.0" to "5.0" still sets pinfen and the label but
		// leaves the images as they were.
		String tag = v.getTag().toString();
		pinfen = tag;
		feedback_tvstars.setText(String.format(getResources().getString(R.string.wodepingfen), tag));
		if("1.0".equals(tag)){
			feedback_iv1.setImageResource(R.drawable.stars);
			feedback_iv2.setImageResource(R.drawable.starsk);
			feedback_iv3.setImageResource(R.drawable.starsk);
			feedback_iv4.setImageResource(R.drawable.starsk);
			feedback_iv5.setImageResource(R.drawable.starsk);
		}else if("2.0".equals(tag)){			
			feedback_iv1.setImageResource(R.drawable.stars);
			feedback_iv2.setImageResource(R.drawable.stars);
			feedback_iv3.setImageResource(R.drawable.starsk);
			feedback_iv4.setImageResource(R.drawable.starsk);
			feedback_iv5.setImageResource(R.drawable.starsk);
		}else if("3.0".equals(tag)){
			feedback_iv1.setImageResource(R.drawable.stars);
			feedback_iv2.setImageResource(R.drawable.stars);
			feedback_iv3.setImageResource(R.drawable.stars);
			feedback_iv4.setImageResource(R.drawable.starsk);
			feedback_iv5.setImageResource(R.drawable.starsk);
		}else if("4.0".equals(tag)){
			feedback_iv1.setImageResource(R.drawable.stars);
			feedback_iv2.setImageResource(R.drawable.stars);
			feedback_iv3.setImageResource(R.drawable.stars);
			feedback_iv4.setImageResource(R.drawable.stars);
			feedback_iv5.setImageResource(R.drawable.starsk);
		}else if("5.0".equals(tag)){
			feedback_iv1.setImageResource(R.drawable.stars);
			feedback_iv2.setImageResource(R.drawable.stars);
			feedback_iv3.setImageResource(R.drawable.stars);
			feedback_iv4.setImageResource(R.drawable.stars);
			feedback_iv5.setImageResource(R.drawable.stars);
		}
		
	}
	/**
	 * 反馈方法，
	 * 
	 */
	private void feedback_yj(){
		// Sends the text, the value from ToolUtils.getImis, a fixed type "1" and App.sign; u_id is
		// added only when App.islog(false) is true.
		String url = UrlUtils.getFeedback();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", feedback_yj.getText().toString());
		params.addBodyParameter("phone_code", ToolUtils.getImis(this));
		params.addBodyParameter("type", "1");
		params.addBodyParameter("sign",App.sign);
		if(App.islog(false)){
			params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		}
		HttpManager.post(params, url, new SimpleRequestCallback<String>(true, this) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getText(R.string.wangluo).toString());
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				// The raw response is logged before parsing.
				Logout.log(responseInfo.result);
				try {
					JSONObject ob = new JSONObject(responseInfo.result);
					String status = ob.getString("status");
					if ("200".equals(status)) {
						ToolUtils.showToast(FeedbackActivity.this, "感谢您的反馈，我们会及时认真严肃处理~！");
						// Unlike tijiao, no result is set before closing.
						Tuichu.getSingleton().destroy(FeedbackActivity.this);
					}else{
						ToolUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getText(R.string.wangluo).toString());
					}
				} catch (JSONException e) {
					ToolUtils.showToast(FeedbackActivity.this, FeedbackActivity.this.getResources().getText(R.string.wangluo).toString());
					e.printStackTrace();
				}
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause are paired so MobclickAgent can track this screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
