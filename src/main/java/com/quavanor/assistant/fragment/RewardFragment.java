/*
 * Shows the signed-in user's monthly ranking prize and lets them claim it. A GET for the prize
 * data runs when the page becomes visible, or on resume while no good response is held.
 * setvisibility switches the page between content, loading and retry states, and setview fills the
 * rank line, claim button and prize rows from the parsed RewardBean held in reward. A claim goes
 * from onClick either straight to the three-argument set_url or through a detail form whose result
 * reaches onActivityResult, and the POST reply updates the button in place.
 */
package com.quavanor.assistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.RewardBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardFragment extends Fragment implements View.OnClickListener {

	private LinearLayout paimingjiangli_ll;

	private View  basic_sv, list_pb, chongxinjiazai;
	private TextView reward_bt, starlist_toptv;
	/**
	 * Set by each GET's parse, possibly to null; setUserVisibleHint and onResume both fetch again
	 * while it is null.
	 */
	private RewardBean reward;
	private String index;

	/**
	 * Stores index in the arguments under the key "RewardFragment", which onActivityCreated and
	 * setUserVisibleHint read back when the field is empty.
	 */
	public static RewardFragment newInstance(String index) {
		RewardFragment myFragment = new RewardFragment();
		Bundle bundle = new Bundle();
		bundle.putString("RewardFragment", index);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rewardfragment, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		basic_sv = getView().findViewById(R.id.reward_ll);
		list_pb = getView().findViewById(R.id.list_pb);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);
		paimingjiangli_ll = (LinearLayout) getView().findViewById(
				R.id.paimingjiangli_ll);
		chongxinjiazai.setOnClickListener(this);
		reward_bt = (TextView) getView().findViewById(R.id.reward_bt);
		reward_bt.setOnClickListener(this);
		if (index == null || "".equals(index)) {
			index = getArguments().getString("RewardFragment");
		}
		starlist_toptv = (TextView) getView().findViewById(R.id.starttop_tv);
		// Logged-out users get a login prompt here; for logged-in users the rank text is filled
		// later by set_top.
		if (!App.islog(false)){
			starlist_toptv.setText("登录后查看排名奖励    >");
		}
		starlist_toptv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.islog(true);
			}
		});
		// Starts in the loading state. Re-applying the current hint runs the load now that
		// basic_sv is bound, because a hint delivered before the views existed skipped it.
		setvisibility(2);
		setUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * Changes the text only when logged in. A plac above zero is shown as last month's rank, so
	 * plac 12 gives "上月排名12"; zero or less means the user took no part.
	 */
	private void set_top() {
		if (App.islog(false)) {			
			if (reward.getData().getPlac() > 0) {
				starlist_toptv.setText("上月排名" + reward.getData().getPlac());
			} else {
				starlist_toptv.setText("上月未参加排名奖励");
			}
		}
	}

	/**
	 * There are three display states: 1 shows content, 2 the progress bar and 3 the reload view.
	 * Any other value leaves all three views as they were.
	 */
	private void setvisibility(int i) {
		if (1 == i) {
			basic_sv.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (2 == i) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (i == 3) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (index == null || "".equals(index)) {
				index = getArguments().getString("RewardFragment");
			}
			// basic_sv is null before onActivityCreated, so an early hint does nothing; loading
			// also waits until no response is held.
			if (basic_sv != null && reward == null) {
				set_url();
			}
		}
	}

	/**
	 * Fetches the prize data for the current user and sign. A response is used only when it parses
	 * and its status is "200"; a network failure, a parse failure or any other status shows the
	 * reload view.
	 */
	private void set_url() {
		setvisibility(2);
		String url = UrlUtils.getRanking_prize(App.getUserinfo_Bean()
				.getU_id(), App.sign);
		HttpManager.get(null, url,new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				setvisibility(3);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("onSuccess:" + responseInfo.result);
				reward = JsonUtils.getObject(responseInfo.result,
						RewardBean.class);
				if (reward != null && "200".equals(reward.getStatus())) {
					setview();
				} else {
					setvisibility(3);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (starlist_toptv != null) {
			if (App.islog(false)) {
				starlist_toptv.setPadding(ToolUtils.dip2px(getActivity(), 0),
						ToolUtils.dip2px(getActivity(), 0),
						ToolUtils.dip2px(getActivity(), 0),
						ToolUtils.dip2px(getActivity(), 0));
			} else {
				// Padding is 0dp when logged in and 10dp otherwise.
				starlist_toptv.setPadding(ToolUtils.dip2px(getActivity(), 10),
						ToolUtils.dip2px(getActivity(), 10),
						ToolUtils.dip2px(getActivity(), 10),
						ToolUtils.dip2px(getActivity(), 10));
			}
		}
		// Refetches whenever no response with status "200" is held, so a page resumed after a
		// failed or rejected load tries again.
		if (reward == null || !"200".equals(reward.getStatus()))
			set_url();
	}

	/**
	 * Status 1 means a claim is open, 3 means not ranked, and 2 or 4 mean the claim is not yet
	 * available; any other status keeps the previous text. The button is selected for every status
	 * except 1.
	 */
	private void setview() {
		setvisibility(1);
		set_top();
		if (1 == reward.getData().getStatus()) {
			reward_bt.setText("领取上月排名奖励");
		} else if (3 == reward.getData().getStatus()) {
			reward_bt.setText(" 上月未进入前1000名，本月加油哦~");
		} else if (4 == reward.getData().getStatus() || 2 == reward.getData().getStatus()) {
			reward_bt.setText("次月1日后领取本月排名奖励");
		}
		reward_bt.setSelected(1 == reward.getData().getStatus() ? false : true);
		// Rows are cleared first so that repeated loads do not stack duplicates. Each prize
		// becomes one TextView with its rank in #ea6260 followed by its name.
		paimingjiangli_ll.removeAllViews();
		for (int i = 0; i < reward.getData().getPrize().size(); i++) {
			RewardBean.Reward.Prize prizr = reward.getData().getPrize().get(i);
			TextView tv = new TextView(getActivity());
			tv.setTextSize(15);
			tv.setPadding(0, 0, 0, ToolUtils.dip2px(getActivity(), 5));
			tv.setTextColor(getResources().getColor(R.color.c_999999));
			tv.setText(Html.fromHtml("<font color=#ea6260>" + prizr.getRank()
					+ "</font>" + prizr.getName()));
			paimingjiangli_ll.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			set_url();
			break;
		case R.id.reward_bt:
			// The button acts only when the status is 1, and an unrecognised prize type does
			// nothing.
			if (1 == reward.getData().getStatus()) {
				if ("1".equals(reward.getData().getPrize_type())) {
					// Types 1 to 3 open the form for that type, which answers with request code 1
					// (see onActivityResult); type 4 posts the claim at once with no details.
					IntentUtils.getGoodReceip(this, 1);
				}else if("2".equals(reward.getData().getPrize_type())){
					IntentUtils.getGoodReceip(this, 2);
				}else if("3".equals(reward.getData().getPrize_type())){
					IntentUtils.getGoodReceip(this, 3);
				}else if("4".equals(reward.getData().getPrize_type())){
					set_url(null, null, null);
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts a claim with user, rank, prize type and sign, plus type-dependent fields. Type 1 sends
	 * tv1 as truename, tv2 as address and tv3 as mobile; type 2 sends tv2 as account and tv3 as
	 * truename; type 3 sends tv2 as mobile. Type 4 sends none of these, which is why it passes
	 * nulls.
	 */
	public void set_url(String tv1, String tv2, String tv3) {
		String url = UrlUtils.getMonth_prize();
		RequestParams params = new RequestParams();
		params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		params.addBodyParameter("plac", reward.getData().getPlac() + "");
		params.addBodyParameter("prize_type",
				reward.getData().getPrize_type() + "");
		params.addBodyParameter("sign", App.sign);
		if ("1".equals(reward.getData().getPrize_type())) {
			params.addBodyParameter("mobile", tv3);
			params.addBodyParameter("truename", tv1);
			params.addBodyParameter("address", tv2);
		} else if ("2".equals(reward.getData().getPrize_type())) {
			params.addBodyParameter("account", tv2);
			params.addBodyParameter("truename", tv3);
		} else if ("3".equals(reward.getData().getPrize_type())) {
			params.addBodyParameter("mobile", tv2);
		}
		HttpManager.post(params, url, new SimpleRequestCallback<String>(true,
				getActivity()) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(getActivity(), R.string.wangluo);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("reward:" + responseInfo.result);
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(responseInfo.result);

					String status = jsonObject.getString("status");
					String info = jsonObject.getString("info");
					// The server's info is toasted for every parsed reply; statuses "200" and
					// "103" both mark the prize as claimed locally (status 2), and any other
					// status leaves it unchanged.
					ToolUtils.showToast(getActivity(), info);
					if ("200".equals(status)) {
						reward.getData().setStatus(2);
					}
					if ("103".equals(status)) {
						reward.getData().setStatus(2);
					}
					// Status 1 offers the claim, 2 reads as claimed, and anything else reads as
					// not qualifying; after a 200 or 103 reply the button therefore reads claimed
					// and is selected.
					reward_bt.setText(1 == reward.getData().getStatus() ? "领取奖励"
							: 2 == reward.getData().getStatus() ? "已领取"
									: "未达到条件");
					reward_bt.setSelected(1 == reward.getData().getStatus() ? false
							: true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 1 is handled. The form's extras tv1 to tv3 are
		// passed in order to the claim POST.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				String tv1 = data.getStringExtra("tv1");
				String tv2 = data.getStringExtra("tv2");
				String tv3 = data.getStringExtra("tv3");
				Logout.log(tv1 + ":" + tv2 + ":" + tv3 + ":");
				set_url(tv1, tv2, tv3);
				break;
			default:
				break;
			}
		}
	}
}
