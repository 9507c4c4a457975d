/*
 * Loads the user's exchange data from the server, shows three preset amounts plus a custom amount
 * and two payout channels, then checks the form and posts an exchange request. onActivityCreated
 * binds the views, shows the progress state and re-applies the visibility hint, and
 * setUserVisibleHint starts set_url only once the fragment is visible, the views exist and ex is
 * still null. A "200" answer stores ex, and setview fills the labels and selects channel 1 and
 * amount 1. Clicks change the shared selection fields je and type; the submit button checks them
 * and the inputs before duihuan posts. setvisibility switches between content, progress and reload
 * views.
 */
package com.quavanor.assistant.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.ExchangeBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ResizeLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Its soft-keyboard callbacks scroll the content so that the amount row stays in view while
	 * typing.
	 */
	private ResizeLayout root_layout;

	/**
	 * The index is kept in the arguments under the key "ExchangeFragment".
	 */
	public static ExchangeFragment newInstance(String index) {
		ExchangeFragment f = new ExchangeFragment();// 创建该Fragment的对象
		Bundle args = new Bundle();// 创建Bundle对象
		args.putString("ExchangeFragment", index);// 存入数据
		f.setArguments(args);// 为该fragment设置参数
		return f;// 返回该Fragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exchangeactivity, container, false);// 加载布局
	}

	private View basic_sv, list_pb, chongxinjiazai;
	private TextView ex_tv;// 累计兑换
	/**
	 * 金额选择
	 */
	private TextView ex_sanshi;// 三十元
	private TextView ex_wushi;// 五十元
	private TextView ex_yibai;// 一百元
	private EditText ex_qita;// 其他
	/***********************************************/
	/**
	 * 充值方式 支付宝,移动
	 */
	// 支付宝账户
	private View ex_zhifubao;
	private ImageView ex_ivzfb;
	private TextView ex_tvzfb;
	private View ex_ckzfb;
	// 移动账户
	private View ex_yidong;
	private ImageView ex_ivyd;
	private TextView ex_tvyd;
	private View ex_ckyd;
	/***********************************************/
	/**
	 * 账号和确认账号
	 */
	private EditText ex_et1, ex_et2;
	private TextView ex_tv1;
	private View exchange_ljxz;

	/**
	 * je is 1 to 3 for a preset amount and 4 for a custom amount, and type is 1 or 2 for the
	 * channel. Both start at 0, so the first set_jine(1) and set_type(1) pass their change checks
	 * and apply the selection.
	 */
	private int je, type;
	/**
	 * ex stays null until the first successful load, and setUserVisibleHint treats null as "not
	 * loaded yet".
	 */
	private ExchangeBean.Exchange ex;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		root_layout = (ResizeLayout) getView().findViewById(R.id.root_layout);
		basic_sv = getView().findViewById(R.id.exchange_sv);
		list_pb = getView().findViewById(R.id.list_pb);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);
		ex_tv = (TextView) getView().findViewById(R.id.starttop_tv);
		ex_sanshi = (TextView) getView().findViewById(R.id.ex_sanshi);
		ex_wushi = (TextView) getView().findViewById(R.id.ex_wushi);
		ex_yibai = (TextView) getView().findViewById(R.id.ex_yibai);
		ex_qita = (EditText) getView().findViewById(R.id.ex_qita);
		ex_zhifubao = getView().findViewById(R.id.ex_zhifubao);
		ex_ivzfb = (ImageView) getView().findViewById(R.id.ex_ivzfb);
		ex_yidong = getView().findViewById(R.id.ex_yidong);
		ex_ivyd = (ImageView) getView().findViewById(R.id.ex_ivyd);
		ex_ckzfb = getView().findViewById(R.id.ex_ckzfb);
		ex_ckyd = getView().findViewById(R.id.ex_ckyd);
		ex_tvzfb = (TextView) getView().findViewById(R.id.ex_tvzfb);
		ex_tvyd = (TextView) getView().findViewById(R.id.ex_tvyd);
		ex_et1 = (EditText) getView().findViewById(R.id.ex_et1);
		ex_et2 = (EditText) getView().findViewById(R.id.ex_et2);
		ex_tv1 = (TextView) getView().findViewById(R.id.ex_tv1);
		exchange_ljxz = getView().findViewById(R.id.exchange_ljxz);

		Drawable d = getResources().getDrawable(R.drawable.huafei);
		// 获得drawable资源图片原始宽高
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		// sw is half the screen width left after 34dp, and sh keeps the drawable's aspect ratio.
		// For example, with a 1080 px screen at density 3, sw = (1080 - 102) / 2 = 489; a 300x200
		// drawable then gives sh = 489 * 100 / 300 * 200 / 100 = 326. Both images share the one
		// params object.
		int sw = (int) ((App.sWidth - ToolUtils.dip2px(getActivity(), 34)) / 2.0f);
		int sh = (int) (sw * 100d / w * h / 100);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sw, sh);
		ex_ivzfb.setLayoutParams(params);
		ex_ivyd.setLayoutParams(params);
		// Focusing the custom amount field selects option 4, so typing there alone marks it as
		// chosen.
		ex_qita.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					set_jine(4);
				}
			}
		});
		root_layout.setOnSoftKeyboardListener(new ResizeLayout.OnSoftKeyboardListener() {

			@Override
			public void onShown(int softKeybardHeight) {
				Logout.log(ex_sanshi.getHeight());
				final int[] loc = new int[2];
				// The window position is read when the keyboard appears. The scroll itself is
				// posted 100 ms later and lifts the row by its own height plus 45dp.
				ex_sanshi.getLocationInWindow(loc);
				Logout.log(loc[1]);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						basic_sv.scrollTo(
								0,
								loc[1]
										- ToolUtils.dip2px(getActivity(), 45)
										- ex_sanshi.getHeight());
					}
				}, 100);
			}

			@Override
			public void onHidden() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						basic_sv.scrollTo(0, 0);
					}
				}, 100);
			}
		});
		exchange_ljxz.setOnClickListener(this);
		ex_zhifubao.setOnClickListener(this);
		ex_yidong.setOnClickListener(this);
		ex_sanshi.setOnClickListener(this);
		ex_wushi.setOnClickListener(this);
		ex_yibai.setOnClickListener(this);
		ex_qita.setOnClickListener(this);
		getView().findViewById(R.id.ex_bt).setOnClickListener(this);
		// 设置可见
		setvisibility(2);
		// Earlier hint calls were skipped because basic_sv was still null. Re-applying the current
		// hint here starts the first load if the fragment is already visible.
		setUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * This is called from network callbacks, so it does nothing once the fragment is detached. The
	 * setters skip unchanged values, so a re-render after an exchange keeps the typed account if
	 * channel 1 was already selected, but clears the fields if channel 2 was selected.
	 */
	private void setview() {
		if (isAdded()) {
			setvisibility(1);
			Logout.log(ex.getUsable_money());
			Logout.log(File_Utils.getFormat("##0.00", ex.getUsable_money()));
			// The amount is formatted with "##0.00", so 5 is shown as "5.00".
			ex_tv.setText(String.format(
					getResources().getString(R.string.leijiduihuan),
					File_Utils.getFormat("##0.00", Double.valueOf(ex.getUsable_money()))));
			ex_tvzfb.setText(String.format(
					getResources().getString(R.string.renlingqu),
					ex.getZfb_num()));
			ex_tvyd.setText(String.format(
					getResources().getString(R.string.renlingqu),
					ex.getHf_num()));
			ex_sanshi.setText(ex.getTerm_one() + "元");
			ex_wushi.setText(ex.getTerm_two() + "元");
			ex_yibai.setText(ex.getTerm_three() + "元");
			set_type(1);
			set_jine(1);
		}
	}

	/**
	 * 
	 * @param type1
	 *            1:支付宝 2:移动
	 */
	private void set_type(int type1) {
		// Reselecting the current channel returns early, so the typed account and name are not
		// wiped.
		if (type1 != type) {
			type = type1;
			ex_zhifubao.setSelected(1 == type);
			ex_yidong.setSelected(2 == type);
			ex_ckzfb.setVisibility(1 == type ? View.VISIBLE : View.INVISIBLE);
			ex_ckyd.setVisibility(2 == type ? View.VISIBLE : View.INVISIBLE);
			setedit();
		}
	}

	/**
	 * Clears both fields and reconfigures them: channel 1 takes text input for an account and a
	 * name, channel 2 takes phone input for a number and its confirmation.
	 */
	private void setedit() {
		ex_et1.setText("");
		ex_et2.setText("");
		ex_et1.setHint(1 == type ? R.string.shuruzhanghao : R.string.shuruhaoma);
		ex_et1.setInputType(1 == type ? InputType.TYPE_CLASS_TEXT
				: InputType.TYPE_CLASS_PHONE);
		ex_et2.setHint(1 == type ? R.string.shuruxingming
				: R.string.querenhaoma2);
		ex_et2.setInputType(1 == type ? InputType.TYPE_CLASS_TEXT
				: InputType.TYPE_CLASS_PHONE);
		ex_tv1.setText(1 == type ? R.string.weijinxingshimingzhi
				: R.string.haomacuowu);
	}

	/**
	 * 
	 * @param je1
	 *            1~3:对应三档金额 4:其他
	 */
	private void set_jine(int je1) {
		// Keeps exactly one of the four amount views selected.
		if (je1 != je) {
			je = je1;
			ex_sanshi.setSelected(1 == je);
			ex_wushi.setSelected(2 == je);
			ex_yibai.setSelected(3 == je);
			ex_qita.setSelected(4 == je);
		}
	}

	/**
	 * Sends a GET with the user id and sign. A failure, a non-"200" status or an unparsable body
	 * each show the reload view and a toast.
	 */
	private void set_url() {
		setvisibility(2);
		String url = UrlUtils.getNew_prize(App.getUserinfo_Bean().getU_id(),
				App.sign);

		Logout.log("ex:" + url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// The answer can arrive after the fragment is detached, so it is dropped in that
				// case.
				if (!isAdded()) return;
				setvisibility(3);
				ToolUtils.showToast(getActivity(), R.string.wangluo);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				if (!isAdded()) return;
				Logout.log("ex:" + responseInfo.result);
				ExchangeBean ex_bean = JsonUtils.getObject(responseInfo.result,
						ExchangeBean.class);
				if (ex_bean != null) {
					if ("200".equals(ex_bean.getStatus())) {
						ex = ex_bean.getData();
						setview();
					} else {
						setvisibility(3);
						ToolUtils.showToast(getActivity(), ex_bean.getInfo());
					}
				} else {
					setvisibility(3);
					ToolUtils.showToast(getActivity(), R.string.wangluo);
				}
			};
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// basic_sv is non-null only after onActivityCreated, so this loads once per fragment while
		// ex is null and the fragment is visible.
		if (isVisibleToUser && ex == null && basic_sv != null) {
			set_url();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ex_zhifubao:
			set_type(1);
			break;
		case R.id.ex_yidong:
			set_type(2);
			break;
		case R.id.ex_sanshi:
			set_jine(1);
			break;
		case R.id.ex_wushi:
			set_jine(2);
			break;
		case R.id.ex_yibai:
			set_jine(3);
			break;
		case R.id.ex_qita:
			set_jine(4);
			break;
		case R.id.ex_bt:
			// Presets 1 to 3 pass at once. Option 4 needs a number that is at least term_one and a
			// multiple of 10; with term_one = 30, 20 and 35 are rejected and 40 passes. Any other
			// je shows the choose-amount toast.
			if (!(1 == je || 2 == je || 3 == je)) {
				if (4 == je) {
					if (TextUtils.isEmpty(ex_qita.getText())) {
						ToolUtils.showToast(getActivity(), R.string.qingxuanzejine);
						break;
					} else {
						int m = Integer.parseInt(ex_qita.getText().toString());
						if (m < ex.getTerm_one() || m % 10 != 0) {
							ToolUtils.showToast(getActivity(), String.format(getResources().getString(R.string.shurudejine), ex.getTerm_one()));
							break;
						}
					}
				} else {
					ToolUtils.showToast(getActivity(), R.string.qingxuanzejine);
					break;
				}
			}
			// Channel 2 needs both numbers, and they must match exactly. Channel 1 needs an
			// account and a name. Each failed check toasts and breaks, so duihuan is not reached.
			if (type != 1) {
				if (TextUtils.isEmpty(ex_et1.getText())) {
					ToolUtils.showToast(getActivity(), R.string.qingshuruhaoma);
					break;
				} else if (TextUtils.isEmpty(ex_et2.getText())) {
					ToolUtils.showToast(getActivity(), R.string.qingquerenhaoma);
					break;
				} else {
					if (!ex_et1.getText().toString()
							.equals(ex_et2.getText().toString())) {
						ToolUtils.showToast(getActivity(),
								R.string.liangcishurubuyiyang);
						break;
					}
				}
			} else {
				if (TextUtils.isEmpty(ex_et1.getText())) {
					ToolUtils.showToast(getActivity(), R.string.qingshuruzhanghao);
					break;
				} else if (TextUtils.isEmpty(ex_et2.getText())) {
					ToolUtils.showToast(getActivity(), R.string.qingshuruxingming);
					break;
				}
			}
			duihuan();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the POST body: u_id, type, money, then "account" or "mobile" depending on the
	 * channel, "truename" for channel 1 only, and sign. money comes from the chosen preset or from
	 * the custom text, and stays "0" if je is outside 1 to 4.
	 */
	private void duihuan() {
		String url = UrlUtils.getConvert();
		RequestParams p = new RequestParams();
		p.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		String m = "0";
		if (je == 1) {
			m = ex.getTerm_one() + "";
		} else if (je == 2) {
			m = ex.getTerm_two() + "";
		} else if (je == 3) {
			m = ex.getTerm_three() + "";
		} else if (je == 4) {
			m = ex_qita.getText().toString();
		}
		Logout.log("je:" + je);
		Logout.log("m:" + m);
		Logout.log("type:" + type);
		Logout.log((1 == type ? "account:" : "mobile:")
				+ ex_et1.getText().toString());
		p.addBodyParameter("type", type + "");
		p.addBodyParameter("money", m);
		p.addBodyParameter(1 == type ? "account" : "mobile", ex_et1.getText()
				.toString());
		if (1 == type) {
			Logout.log("truename:" + ex_et2.getText().toString());
			p.addBodyParameter("truename", ex_et2.getText().toString());
		}
		p.addBodyParameter("sign", App.sign);
		HttpManager.post(p, url, new SimpleRequestCallback<String>(true,
				getActivity()) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ToolUtils.showToast(getActivity(), R.string.duihuanshibai);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("responseInfo:" + responseInfo.result);
				try {
					JSONObject job = new JSONObject(responseInfo.result);
					String status;
					status = job.getString("status");
					String info = job.getString("info");
					ToolUtils.showToast(getActivity(), info);
					// On status 200 the balance left is shown and the activity result is set to
					// RESULT_OK. The info message is toasted whatever the status.
					if (status != null && "200".equals(status)) {
						// The "money" value from the response's data object replaces the usable
						// balance before setview re-renders.
						ex.setUsable_money(job.getJSONObject("data").getInt("money"));
						setview();
						getActivity().setResult(Activity.RESULT_OK);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mode 1 shows the content, 2 the progress view and 3 the reload view; other values change
	 * nothing. The parameter hides the field type, so calling this never changes the selected
	 * channel.
	 */
	private void setvisibility(int type) {
		if (1 == type) {
			basic_sv.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (2 == type) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (type == 3) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
		}
	}
}
