/*
 * Shows the details of one gift pack passed in through its arguments, and lets the user claim a
 * code for it or copy a code already held. setbt picks between a claim button and a code panel
 * from the claim flag, the count left, the expiry time and whether the app's package is installed.
 * A claim is made with an HTTP request, and on success the pack's fields are updated and the view
 * is rebuilt. A broadcast receiver, registered in onActivityCreated and unregistered in onDestroy,
 * re-runs setbt whenever the action "com.quavanor.assistant.type" arrives.
 */
package com.quavanor.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.GamePacksBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePacksInfoFrament extends Fragment implements View.OnClickListener {
	private TextView game_lbmctv,game_dqsjtv,game_sysltv,game_lbnrtv,game_dhfstv,game_chuanmatv,game_fuzhibt;
	private Myreceiver myreceiver;
	private View game_chuanmall;
	private TextView game_lqbt;
	private ClipboardManager clipboard;
	private App_brean appinfo;
	private GamePacksBean.GamePacksInfo info;
	@SuppressWarnings("deprecation")
	public static GamePacksInfoFrament newInstance(GamePacksBean.GamePacksInfo info,App_brean appinfo) {
		GamePacksInfoFrament fragment = new GamePacksInfoFrament();
		Bundle args = new Bundle();
		// The pack goes under the key "GamePacksInfoFrament" and the app under "appinfo", and
		// onActivityCreated reads both back by these keys.
		args.putSerializable("GamePacksInfoFrament", info);
		args.putSerializable("appinfo", appinfo);
		fragment.setArguments(args);
		return fragment;
	}

	public GamePacksInfoFrament() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gamepacksinfo_frament,
				container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must be read before init, because init calls setview, which uses info.
		info=(GamePacksBean.GamePacksInfo) getArguments().getSerializable("GamePacksInfoFrament");
		appinfo=(App_brean) getArguments().getSerializable("appinfo");
		init();
		setmyr();
	}
	private void init() {
		game_lbmctv=(TextView) getView().findViewById(R.id.game_lbmctv);
		game_dqsjtv=(TextView) getView().findViewById(R.id.game_dqsjtv);
		game_sysltv=(TextView) getView().findViewById(R.id.game_sysltv);
		game_lbnrtv=(TextView) getView().findViewById(R.id.game_lbnrtv);
		game_dhfstv=(TextView) getView().findViewById(R.id.game_dhfstv);
		
		game_lqbt=(TextView) getView().findViewById(R.id.game_lqbt);
		game_lqbt.setOnClickListener(this);
		game_chuanmatv=(TextView) getView().findViewById(R.id.game_chuanmatv);
		
		game_fuzhibt=(TextView) getView().findViewById(R.id.game_fuzhibt);
		game_fuzhibt.setOnClickListener(this);
		game_chuanmall=getView().findViewById(R.id.game_chuanmall);
		
		setview();
		
	}

	private void setview() {
		Logout.log(info.toString());
		if(info!=null){
			game_lbnrtv.setText(info.getDetails());
			game_dhfstv.setText(info.getPayways());
			game_lbmctv.setText(info.getGiftname());
			
			// Shows the count left over the total, for example 5 left of 20 as 5/20.
			game_sysltv.setText("剩余"+info.getLastnum()+"/"+info.getGift_num());
			// end_time is compared with System.currentTimeMillis, so it is in milliseconds; zero
			// or less means the pack has no expiry.
			if (info.getEnd_time()>0) {
				if (info.getEnd_time()>=System.currentTimeMillis()) {
					game_dqsjtv.setText(String.format(getResources().getString(R.string.daoqishijian),ToolUtils.convertToTime(info.getEnd_time(), "yyyy-MM-dd HH:mm")));
				}else {
					ToolUtils.setFontColorRED(game_dqsjtv,
							getResources().getString(R.string.daoqishijian),
							"已过期","ea6260");
				}
			}else {
				game_dqsjtv.setText("永久");
			}
			setbt();
		}
	}
	/**
	 * There are three outcomes. A claimed pack (is_get 1) hides the button and shows its code. A
	 * pack with codes left that has no expiry or has not yet expired shows the claim button; for
	 * example, lastnum 3 with end_time 0 qualifies. Anything else hides both the button and the
	 * code panel.
	 */
	private void setbt() {
		if (info.getIs_get()==1) {
			game_lqbt.setVisibility(View.GONE);
			game_chuanmall.setVisibility(View.VISIBLE);
			game_chuanmatv.setText(info.getCode());
		}else if(info.getLastnum()>0&&(info.getEnd_time()<=0||info.getEnd_time()>System.currentTimeMillis())){
			game_lqbt.setVisibility(View.VISIBLE);
			game_chuanmall.setVisibility(View.GONE);
			// Without app info the install state cannot be checked, so the claim button is hidden.
			if (appinfo!=null) {
				boolean isanzhuang = 
						File_Utils.isanzhuang(getActivity(),  appinfo.getPackagename());
				if (isanzhuang) {
					game_lqbt.setText(R.string.lingqulibao);
					game_lqbt.setBackgroundResource(R.drawable.buttong_bg_lv);
					game_lqbt.setSelected(false);
				}else {
					game_lqbt.setText(R.string.anzhuanghou);
					game_lqbt.setBackgroundResource(R.drawable.buttong_bg_hong);
					// The selected state and background mark the not-installed case, where a tap
					// only shows a prompt.
					game_lqbt.setSelected(true);
				}
			}else {
				game_lqbt.setVisibility(View.GONE);
			}
		}else {
			game_lqbt.setVisibility(View.GONE);
			game_chuanmall.setVisibility(View.GONE);
		}
		
		
	}

	private void setmyr() {
		// The null check keeps a repeated call from registering this instance twice.
		if(myreceiver==null){
			myreceiver=new Myreceiver();
			IntentFilter intentFilter = new IntentFilter("com.quavanor.assistant.type");
			getActivity().registerReceiver(myreceiver, intentFilter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myreceiver!=null) {
			getActivity().unregisterReceiver(myreceiver);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_lqbt:
			// The claim request is sent only if the app's package is installed; otherwise a prompt
			// is shown.
			boolean isanzhuang = 
			File_Utils.isanzhuang(getActivity(),  appinfo.getPackagename());
			if (isanzhuang) {
				lingqulibao();
			}else {
				ToolUtils.showToast(getActivity(), "请先下载安装~！");
			}
			break;
		case R.id.game_fuzhibt:
			// The clipboard service is looked up on the first copy and reused after that.
			if(clipboard==null){
				clipboard=
				(ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			}
			// A null or empty code shows the failure toast instead of copying.
			if (info.getCode()!=null&&!"".equals(info.getCode())) {
				clipboard.setText(info.getCode());
				ToolUtils.showToast(getActivity(), "复制成功~！");
			}else {
				ToolUtils.showToast(getActivity(), "复制失败~！");
			}
			break;

		default:
			break;
		}
	}

	private void lingqulibao() {
		// The claim is made by gift id, and the response carries status, info and, on success,
		// data with lastnum and code.
		String url=UrlUtils.getGiftcode(getActivity(), info.getGiftid());
		HttpManager.get(null,url, new SimpleRequestCallback<String>(true, getActivity()) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(getActivity(), R.string.lingqushibai);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log(responseInfo.result);
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String status=jsonObject.getString("status");
					// getString and getInt throw JSONException when a key is missing; the catch
					// then only prints it, and no toast is shown.
					String in=jsonObject.getString("info");
					// On success the claim is stored on the shared info object and setview() then
					// shows the count left and switches to showing the code.
					if(status!=null&&"200".equals(status)){
						JSONObject data=jsonObject.getJSONObject("data");
						int lastnum=data.getInt("lastnum");
						String code=data.getString("code");
						info.setCode(code);
						info.setIs_get(1);
						info.setLastnum(lastnum);
						setview();
					}else if (status!=null&&("105".equals(status)||"106".equals(status))){
						game_lqbt.setVisibility(View.GONE);
					}
					// The server's info message is shown for every response that parses, whether
					// the claim succeeded or not.
					ToolUtils.showToast(getActivity(), in);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@SuppressWarnings("deprecation")
	public class Myreceiver extends BroadcastReceiver{

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both objects are needed by setbt, so a broadcast that arrives before the arguments
			// are read is ignored.
			if (appinfo!=null&&info!=null) {
				setbt();
			}
		}
		
	}
}
