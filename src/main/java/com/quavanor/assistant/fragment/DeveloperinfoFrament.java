/*
 * Shows the profile of the user whose id is passed to newInstance, with extra controls when that
 * id is the logged-in user's own. onActivityCreated binds the views, reads the uid, toggles the
 * owner-only controls and replays the visibility hint, so seturl runs once the page is visible and
 * no profile is held. seturl parses the response into userinfo_Bean, and setview draws it.
 * set_view(int) switches between two tabs and records the choice in index, which the bottom button
 * passes to CollarWagesActivity. onResume redraws the images whose URLs changed, and
 * onActivityResult refetches after request 1.
 */
package com.quavanor.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.CollarWagesActivity;
import com.quavanor.assistant.ExchangeActivity;
import com.quavanor.assistant.ModifyingDataActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.StatisticsActivity;
import com.quavanor.bean.User_Bean;
import com.quavanor.bean.Userinfo_Bean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class DeveloperinfoFrament extends Fragment implements View.OnClickListener {
	private TextView developrinfo_mxbtv, developrinfo_bygztv;// 明细表和本月工资
	private View developrinfo_mxbiv, developrinfo_bygziv;// 明细表和本月工资指示器
	private View developrinfo_ll1, developrinfo_ll2;

	private TextView developrinfo_bypmtv, developrinfo_hdzctv//
			,developrinfo_jjtv, developrinfo_qqtv;
	/**
	 * The profile this page shows, loaded for uid.
	 */
	public Userinfo_Bean userinfo_Bean;
	private String uid;// 用户Id
	private ImageView devel_iv, devel_ivbg;
	private TextView devel_name, developrinfo_bt;
	private View devel_infoll = null;
	/**
	 * Holds the tab last chosen by set_view(int): 2 is the second tab, and any other value is the
	 * first. It is sent as the "index" extra when the wage screen opens.
	 */
	private int index;
	private View chongxinjiazai, developer_ll, list_pb;

	/**
	 * The argument is the uid of the profile to show; onActivityCreated and setUserVisibleHint
	 * read it back under the same key.
	 */
	public static DeveloperinfoFrament newInstance(String index) {
		DeveloperinfoFrament instance = new DeveloperinfoFrament();
		Bundle bundle = new Bundle();
		bundle.putString("DeveloperinfoFrament", index);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.developerinfo, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);
		list_pb = getView().findViewById(R.id.list_pb);
		developer_ll = getView().findViewById(R.id.developer_ll);
		devel_iv = (ImageView) getView().findViewById(R.id.devel_iv);
		devel_ivbg = (ImageView) getView().findViewById(R.id.devel_ivbg);
		devel_name = (TextView) getView().findViewById(R.id.devel_name);
		// 顶部开始
		developrinfo_mxbtv = (TextView) getView().findViewById(R.id.developrinfo_mxbtv);
		developrinfo_bygztv = (TextView) getView().findViewById(R.id.developrinfo_bygztv);
		developrinfo_mxbiv = getView().findViewById(R.id.developrinfo_mxbiv);
		developrinfo_bygziv = getView().findViewById(R.id.developrinfo_bygziv);
		developrinfo_ll1 = getView().findViewById(R.id.developrinfo_ll1);
		developrinfo_ll2 = getView().findViewById(R.id.developrinfo_ll2);
		developrinfo_bypmtv = (TextView) getView().findViewById(R.id.developrinfo_bypmtv);
		developrinfo_hdzctv = (TextView) getView().findViewById(R.id.developrinfo_hdzctv);
		developrinfo_bygztv = (TextView) getView().findViewById(R.id.developrinfo_bygztv);
		developrinfo_bt = (TextView) getView().findViewById(R.id.developrinfo_bt);
		devel_infoll = getView().findViewById(R.id.devel_infoll);
		// 顶部结束

		// ll2开始
		developrinfo_jjtv = (TextView) getView().findViewById(R.id.developrinfo_jjtv);
		developrinfo_qqtv = (TextView) getView().findViewById(R.id.developrinfo_qqtv);
		getView().findViewById(R.id.devel_duihuan).setOnClickListener(this);
		getView().findViewById(R.id.devel_shezhi).setOnClickListener(this);
		getView().findViewById(R.id.devel_tongji).setOnClickListener(this);
		developrinfo_mxbtv.setOnClickListener(this);
		developrinfo_bygztv.setOnClickListener(this);
		developrinfo_bt.setOnClickListener(this);
		chongxinjiazai.setOnClickListener(this);

		// ll2结束

		uid = getArguments().getString("DeveloperinfoFrament");
		// A fresh bean replaces any profile kept from an earlier view, so the check in
		// setUserVisibleHint decides from this bean whether a fetch is needed.
		userinfo_Bean = new Userinfo_Bean();
		set_view();
		setUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * 显示需要登陆的选项
	 */
	private void set_view() {
		// uid must be non-null here, or equals throws. The owner sees the bottom button and the
		// info row, while other visitors see neither.
		if (uid.equals(App.getUserinfo_Bean().getU_id())) {
			developrinfo_bt.setVisibility(View.VISIBLE);
			devel_infoll.setVisibility(View.VISIBLE);
			developrinfo_bt.setText("我要拉票领奖");
		} else {
			developrinfo_bt.setVisibility(View.GONE);
			devel_infoll.setVisibility(View.GONE);
		}
	}

	private void seturl() {
		setvisibility(2);
		String url = UrlUtils.getUserinfo(uid, App.sign);
		Logout.log("devel:" + url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("devel:" + msg);
				setvisibility(3);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("devel:" + responseInfo.result);

				// A non-"200" status or missing data shows the reload view and keeps the previous
				// userinfo_Bean.
				User_Bean developerinfoBean = JsonUtils.getObject(responseInfo.result, User_Bean.class);
				// 在这里进行判断信息是否获取成功
				if (developerinfoBean != null && "200".equals(developerinfoBean.getStatus())) {
					if (developerinfoBean.getData() != null) {
						// 获取数据成功
						userinfo_Bean = developerinfoBean.getData();
						setview();
					} else {
						setvisibility(3);
					}
				} else {
					setvisibility(3);
				}
			}
		});
	}

	private void setview() {
		// set_view(1) at the end resets the page to the first tab on every successful load, which
		// also resets index to 1.
		setvisibility(1);
		Image_Utils.getSingleton(getActivity(), R.drawable.loading, R.drawable.loading).display(devel_ivbg,
				userinfo_Bean.getDressimg());
		Image_Utils.getSingleton(getActivity()).display(devel_iv, userinfo_Bean.getHeadimg());
		devel_name.setText(userinfo_Bean.getNickname());
		developrinfo_bypmtv.setText(String.valueOf(userinfo_Bean.getPlac()));
		developrinfo_hdzctv.setText(userinfo_Bean.getTicket());

		developrinfo_jjtv.setText(userinfo_Bean.getBonus()); // 奖金
		developrinfo_qqtv.setText(userinfo_Bean.getAll_award());
		set_view(1);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// developer_ll is null until onActivityCreated binds the views, so earlier calls do
		// nothing and are replayed from there.
		if (isVisibleToUser && developer_ll != null) {
			// 显示当前的页面
			if (userinfo_Bean == null || userinfo_Bean.getU_id() == null || "".equals(userinfo_Bean.getU_id())) {
				if (uid == null || "".equals(uid)) {
					uid = getArguments().getString("DeveloperinfoFrament");
				}
				seturl();
			}

		}
	}

	/**
	 * The codes match BasicSalaryFragment: 1 is content, 2 is the spinner and 3 is the reload
	 * view.
	 */
	private void setvisibility(int i) {
		switch (i) {
		case 1:
			developer_ll.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			break;
		case 2:
			developer_ll.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			break;
		case 3:
			developer_ll.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.devel_duihuan:
			if (App.islog(true)) {
				Intent intentex = new Intent(getActivity(), ExchangeActivity.class);
				// Request code 1 makes onActivityResult refetch the profile after an exchange.
				startActivityForResult(intentex, 1);
			}
			break;
		case R.id.devel_tongji:
			if (App.islog(true)) {
				Intent intentst = new Intent(getActivity(), StatisticsActivity.class);
				startActivity(intentst);
			}
			break;

		case R.id.devel_shezhi:
			if (App.islog(true)) {
				intent = new Intent(getActivity(), ModifyingDataActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.chongxinjiazai:
			seturl();
			break;
		// 顶部点击事件开始
		case R.id.developrinfo_mxbtv:
			set_view(1);
			break;
		case R.id.developrinfo_bygztv:
			set_view(2);
			break;
		case R.id.developrinfo_bt:
			if (App.islog(true)) {
				Intent intentst = new Intent(getActivity(), CollarWagesActivity.class);
				// After a tap on the second tab, index is 2 and the wage screen opens with that
				// value.
				intentst.putExtra("index", index);
				startActivityForResult(intentst, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Besides the tab panels and indicators, this also changes the bottom button's text, so it
	 * always matches the current tab.
	 */
	private void set_view(int i) {
		index = i;
		if (index == 2) {
			developrinfo_ll1.setVisibility(View.GONE);
			developrinfo_ll2.setVisibility(View.VISIBLE);

			developrinfo_bygztv.setSelected(true);
			developrinfo_mxbtv.setSelected(false);

			developrinfo_bygziv.setVisibility(View.VISIBLE);
			developrinfo_mxbiv.setVisibility(View.GONE);
			developrinfo_bt.setText("我要领取工资");
		} else {
			developrinfo_ll1.setVisibility(View.VISIBLE);
			developrinfo_ll2.setVisibility(View.GONE);

			developrinfo_bygztv.setSelected(false);
			developrinfo_mxbtv.setSelected(true);

			developrinfo_bygziv.setVisibility(View.GONE);
			developrinfo_mxbiv.setVisibility(View.VISIBLE);

			developrinfo_bt.setText("我要拉票领奖");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (userinfo_Bean == null) {
			if (devel_ivbg != null) {
				devel_ivbg.setImageResource(R.drawable.loading);
			}
			if (devel_iv != null) {
				devel_iv.setImageResource(R.drawable.ic_launcher);
			}
		} else {
			if (devel_ivbg != null) {
				String Tag = "";
				// Each image view's tag caches the URL last requested for it, and the image is
				// requested again only when the bean's URL differs, for example after seturl loads
				// a new head image.
				if (devel_ivbg.getTag() == null) {
					// 当前不存在图片
				} else {
					Tag = devel_ivbg.getTag().toString();
				}
				if (Tag == null || "".equals(Tag) || !Tag.equals(userinfo_Bean.getDressimg())) {
					devel_ivbg.setTag(userinfo_Bean.getDressimg());
					Image_Utils.getSingleton(getActivity(), R.drawable.loading, R.drawable.loading).display(devel_ivbg,
							userinfo_Bean.getDressimg());
				}
			}
			if (devel_iv != null) {
				String Tag = "";
				if (devel_iv.getTag() == null) {
					// 当前不存在图片
				} else {
					Tag = devel_iv.getTag().toString();
				}
				if (Tag == null || "".equals(Tag) || !Tag.equals(userinfo_Bean.getHeadimg())) {
					devel_iv.setTag(userinfo_Bean.getHeadimg());
					// The head image here uses the logout drawable as its placeholder, while
					// setview loads it without one.
					Image_Utils.getSingleton(getActivity(), R.drawable.logout, R.drawable.logout).display(devel_iv,
							userinfo_Bean.getHeadimg());
				}
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from both the exchange screen and the wage screen, and either one
		// triggers a full profile refetch.
		if (resultCode == getActivity().RESULT_OK) {
			if (requestCode == 1) {
				seturl();
			}
		}
	}

}
