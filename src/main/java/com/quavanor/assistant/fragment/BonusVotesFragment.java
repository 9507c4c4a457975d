/*
 * Shows a per-user count fetched from the server and offers actions that depend on it.
 * onActivityCreated sizes two layout rows, wires the click handlers and calls set_url, which
 * requests the count only while the page is visible. setUserVisibleHint requests it again later if
 * no result has been stored yet. Each outcome goes through setview, which maps "-2" (loading),
 * "-1" (failure), "0" and any other value to a text and to the visibility of the preview and share
 * views. The data field holds the last successful value, and onClick reads it to decide whether to
 * retry, develop or share.
 */
package com.quavanor.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.NoviceActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.dialog.ShareDialog;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusVotesFragment extends Fragment implements View.OnClickListener {

	private TextView bonusvotes_tv;
	private TextView bon_fenxiang;
	private View bon_yulan;
	/**
	 * Last "data" value from a status-200 response; it stays null until a request succeeds, and a
	 * failure never overwrites it.
	 */
	private String data;

	public BonusVotesFragment() {
	}

	public static BonusVotesFragment newInstance(String index) {
		BonusVotesFragment fragment = new BonusVotesFragment();
		Bundle args = new Bundle();
		args.putString("BonusVotesFragment", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bonusvotes, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each row's height is a third of App.sWidth, truncated to int; for a width of 1080 both
		// rows become 360.
		getView().findViewById(R.id.ll_fulill1).getLayoutParams().height = (int) (App.sWidth / 3.0f);
		getView().findViewById(R.id.ll_fulill2).getLayoutParams().height = (int) (App.sWidth / 3.0f);
		bon_yulan = getView().findViewById(R.id.bon_yulan);
		bon_fenxiang = (TextView) getView().findViewById(R.id.bon_fenxiang);
		bonusvotes_tv = (TextView) getView().findViewById(R.id.bonusvotes_tv);
		bon_yulan.setOnClickListener(this);
		bon_fenxiang.setOnClickListener(this);
		bonusvotes_tv.setOnClickListener(this);
		getView().findViewById(R.id.gengduo).setOnClickListener(this);
		set_url();
	}

	private void set_url() {
		// Only fetches when the fragment is the visible page, so a hidden tab sends no request;
		// setUserVisibleHint fetches when it later becomes visible.
		if (getUserVisibleHint()) {
			// The loading state is shown before the request, so the text does not keep an old
			// result while the request is pending.
			setview("-2");
			String url = UrlUtils.getWorkscount(App.getUserinfo_Bean()
					.getU_id());
			HttpManager.get(null, url, new SimpleRequestCallback<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					// A network failure shows the failure text but leaves the data field
					// untouched, so an earlier success value remains for onClick.
					setview("-1");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log("onSuccess:" + responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(
								responseInfo.result);
						String status = jsonObject.getString("status");
						// Only a "200" status stores data; any other status, or a body lacking
						// these keys (JSONException), shows the failure state.
						if (status != null && "200".equals(status)) {
							data = jsonObject.getString("data");
							setview(data);
						} else {
							setview("-1");
						}
					} catch (JSONException e) {
						setview("-1");
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// bonusvotes_tv is non-null only after onActivityCreated, so a hint that arrives before
		// the view exists is skipped and the set_url call there covers it; a non-null data
		// prevents repeat requests.
		if (isVisibleToUser && bonusvotes_tv != null && data == null) {
			set_url();
		}
	}

	/**
	 * The parameter shadows the field. Sentinels are compared as exact strings, so "0" selects the
	 * develop state and any other value, e.g. "3", shows both the preview and share views; null or
	 * empty behaves like "-1".
	 */
	private void setview(String data) {
		if (data != null && !"".equals(data)) {
			if ("-2".equals(data)) {
				bonusvotes_tv.setText(R.string.zhengzaihuoqu);
				bon_yulan.setVisibility(View.GONE);
				bon_fenxiang.setVisibility(View.GONE);
			}  else if ("-1".equals(data)) {
				bonusvotes_tv.setText(R.string.huoqushibai);
				bon_yulan.setVisibility(View.GONE);
				bon_fenxiang.setVisibility(View.GONE);
			}  else if ("0".equals(data)) {
				bonusvotes_tv.setText(R.string.haimeiyoukaifa);
				bon_yulan.setVisibility(View.GONE);
				bon_fenxiang.setVisibility(View.VISIBLE);
				bon_fenxiang.setText(R.string.lijikaifa);
			} else {
				bonusvotes_tv.setText(R.string.kaifaduozhong);
				bon_yulan.setVisibility(View.VISIBLE);
				bon_fenxiang.setVisibility(View.VISIBLE);
				bon_fenxiang.setText(R.string.fenxiang);
			}
		} else {
			bonusvotes_tv.setText(R.string.huoqushibai);
			bon_yulan.setVisibility(View.GONE);
			bon_fenxiang.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gengduo:
			Intent intentst = new Intent(getActivity(), NoviceActivity.class);
			getActivity().startActivity(intentst);
			break;
		case R.id.bonusvotes_tv:
			// Tapping the text retries only when no usable value is stored; after a success it
			// does nothing.
			if (data == null || "".equals(data) || "-1".equals(data)) {
				set_url();
			}
			break;
		case R.id.bon_fenxiang:
			// App.islog(true) must return true before either the develop or the share action
			// proceeds.
			if (!App.islog(true)) {
				break;
			}
			// With a value of "0" the share view acts as the develop button that setview labelled
			// for that case.
			if (data != null && "0".equals(data)) {
				IntentUtils.getApp_info(getActivity(), "1", 1, "43387", false);
				break;
			}
			String content = "我通过贝壳市场开发了专属应用！快来体验一下吧~";
			Intent intent = new Intent(getActivity(), ShareDialog.class);
			intent.putExtra("title", App.getUserinfo_Bean().getNickname());
			intent.putExtra("appid", "-2");
			intent.putExtra("content", content);
			intent.putExtra("img", App.getUserinfo_Bean().getHeadimg());
			intent.putExtra("url",
					UrlUtils.getShare(getActivity(), App.getUserinfo_Bean()
							.getU_id()));
			intent.putExtra("t", getResources()
					.getString(R.string.tongguoxialiefangshi));
			getActivity().startActivity(intent);
			break;
		case R.id.bon_yulan:
			if (!App.islog(true)) {
				break;
			}
			// Opens the same share URL that the dialog receives, in whichever app handles
			// ACTION_VIEW.
			Intent viewIntent = new Intent();
			viewIntent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(UrlUtils.getShare(getActivity(), App
					.getUserinfo_Bean().getU_id()));
			viewIntent.setData(content_url);
			startActivity(viewIntent);
			break;
		}
	}

}
