/*
 * Collects prize claim details in one of three layouts picked by the "type" extra: 1 shows
 * good_ll1 and asks for three fields, 2 asks for an account and a name, 3 asks for a phone number
 * twice. setview relabels good_tv2/good_tv3 and sets the input types of good_et2/good_et3 from
 * type; onclick checks the fields on the right title tap and returns them as "tv1" to "tv3" in a
 * RESULT_OK intent with action "inline-data" before closing via Tuichu. A type outside 1 to 3,
 * such as the default 0, gets the type-3 layout and passes without checks.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;

/**
 * 推广中心领奖
 *
 */
public class GoodReceiptActivity extends Activity{
	private int type;
	// 1、商品领奖信息 2、购买支出明细 3、话费领奖信息
	private View good_ll1; 
	private TextView good_tv2,good_tv3;
	private EditText good_et1,good_et2,good_et3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodreceipt);
		init();
	}
	private void init(){
		Tuichu.getSingleton().addActivity(this);
		title();
		// title does not depend on type, but setview must run after this read.
		type = getIntent().getIntExtra("type", 0);
		
		setview();
	}
	private void setview() {
		good_ll1 = findViewById(R.id.good_ll1);
		good_tv2 = (TextView) findViewById(R.id.good_tv2);
		good_tv3 = (TextView) findViewById(R.id.good_tv3);
		good_et1 = (EditText) findViewById(R.id.good_et1);
		good_et2 = (EditText) findViewById(R.id.good_et2);
		good_et3 = (EditText) findViewById(R.id.good_et3);
		
		// For type 2, for example, good_ll1 is gone, the labels read account and name, and both
		// fields take plain text.
		good_ll1.setVisibility(type == 1 ? View.VISIBLE: View.GONE);
		good_tv2.setText(type == 1 ? R.string.shouhuodizhi : type == 2 ? R.string.zhifubaozhanghao : R.string.shoujihaoma);
		good_tv3.setText(type == 1 ? R.string.lianxidianhua : type == 2 ? R.string.zhifubaoxingming : R.string.querenhaoma);
		// Only a type other than 1 and 2 makes good_et2 a phone field; good_et3 is a phone field
		// for every type except 2.
		good_et2.setInputType(type == 1 ? InputType.TYPE_CLASS_TEXT: type == 2 ? InputType.TYPE_CLASS_TEXT: InputType.TYPE_CLASS_PHONE);
		good_et3.setInputType(type == 1 ? InputType.TYPE_CLASS_PHONE: type == 2 ? InputType.TYPE_CLASS_TEXT: InputType.TYPE_CLASS_PHONE);
	}
	private void title(){
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setTitleText(R.string.lingjiangxinxi);
		actionBar.setRightText(R.string.tijiao);
	}
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.title_rightf:
			if(type == 1){ // 1、商品领奖信息：收货人、收货地址、联系电话
				// TextUtils.isEmpty is true for null or zero length, so a field of only spaces
				// passes.
				if(TextUtils.isEmpty(good_et1.getText()) 
						|| TextUtils.isEmpty(good_et2.getText()) 
						|| TextUtils.isEmpty(good_et3.getText())){
					ToolUtils.showToast(this, R.string.shouhuoxinxibunengweikong);
					return;
				}
			}else if(type ==2){ //2、购买支出明细 ：支付宝账号、支付宝姓名
				if(TextUtils.isEmpty(good_et2.getText())){
					ToolUtils.showToast(this, R.string.qingshuruzhanghao);
					return;
				}
				if(TextUtils.isEmpty(good_et3.getText())){
					ToolUtils.showToast(this, R.string.qingshuruxingming);
					return;
				}
			}else if(type == 3){ //3、话费领奖信息：充值手机号码，再次确认号码
				if(TextUtils.isEmpty(good_et2.getText())){
					ToolUtils.showToast(this, R.string.qingshuruhaoma);
					return;
				}
				if(TextUtils.isEmpty(good_et3.getText())){
					ToolUtils.showToast(this, R.string.qingquerenhaoma);
					return;
				}
				// Exact string comparison, so "13800" against "13800 " fails.
				if(!good_et2.getText().toString().equals(good_et3.getText().toString())){
					ToolUtils.showToast(this, R.string.liangcishurubuyiyang);
					return;
				}
			}
			
			
			Intent intent = new Intent("inline-data");
			// "tv1" is sent for every type, including those where good_ll1 is hidden.
			intent.putExtra("tv1", good_et1.getText().toString());
			// RewardFragment reads good_et2 (address or Alipay account) as "tv2" and good_et3
			// (phone or Alipay name) as "tv3".
			intent.putExtra("tv2", good_et2.getText().toString());
			intent.putExtra("tv3", good_et3.getText().toString());
			// The result is set before destroy so the calling screen receives it.
			this.setResult(RESULT_OK, intent);
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;

		default:
			break;
		}
	}

}
