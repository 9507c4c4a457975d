/*
 * Shows a paged, pull-to-refresh list of records. An index of "2" picks the visit-record URL and
 * its column headers, and any other index picks the prize-record URL. The first page loads when
 * the fragment is visible with no rows: set_list(null) fetches it, and a pull-up passes the id of
 * the last row received as the cursor for the next page. Rows accumulate in list, while listBean
 * holds the last parsed response. Paging is disabled during each full reload and re-enabled by the
 * answer: both directions when more than 20 rows are held, pull-down only otherwise.
 */
package com.quavanor.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.ExchangeRecordAdapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.ExchangeRecordBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class ExchangeRecordFragment extends Fragment {

	public static ExchangeRecordFragment newInstance(String index) {
		ExchangeRecordFragment f = new ExchangeRecordFragment();// 创建该Fragment的对象
		Bundle args = new Bundle();// 创建Bundle对象
		args.putString("ExchangeRecordFragment", index);// 存入数据
		f.setArguments(args);// 为该fragment设置参数
		return f;// 返回该Fragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hot_list, container, false);// 加载布局
		mListView = (PullToRefreshListView) view.findViewById(R.id.xlist);
		View progressView = view.findViewById(R.id.list_pb);
		// The progress view is the list's empty view, so it shows while the adapter has no rows.
		mListView.setEmptyView(progressView);
		view.findViewById(R.id.chongxinjiazai).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Paging is disabled during a full reload so that a second pull cannot
						// start another request. The answer enables it again once rows are held.
						mListView.setMode(Mode.DISABLED);
						set_list(null);
					}
				});
		return view;
	}

	private PullToRefreshListView mListView;
	/**
	 * Replaced by a non-empty first page and extended by each later page.
	 */
	private List<ExchangeRecordBean.ExchangeRecord> list;
	/**
	 * The pull-up cursor is read from here, so it works only while the last response held rows.
	 */
	private ExchangeRecordBean listBean;
	private ExchangeRecordAdapter adapter;
	private String index;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		index = getArguments().getString("ExchangeRecordFragment");
		set_top();
		set_list();
		setUserVisibleHint(getUserVisibleHint());
	}

	private void set_top() {
		getView().findViewById(R.id.extop).setVisibility(View.VISIBLE);
		TextView statistics_listtv1 = (TextView) getView().findViewById(
				R.id.statistics_listtv1);
		TextView statistics_listtv2 = (TextView) getView().findViewById(
				R.id.statistics_listtv2);
		TextView statistics_listtv3 = (TextView) getView().findViewById(
				R.id.statistics_listtv3);
		if ("2".equals(index)) {
			statistics_listtv1.setText(R.string.time);
			statistics_listtv2.setText(R.string.fangwen);
			statistics_listtv3.setText(R.string.shouru);
		} else {
			statistics_listtv1.setText(R.string.time);
			statistics_listtv2.setText(R.string.neirong);
			statistics_listtv3.setText(R.string.zhuangtai);
		}
	}

	private void set_list() {
		adapter = new ExchangeRecordAdapter(getActivity());
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mListView.setMode(Mode.DISABLED);
				set_list(null);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A next page is requested only if the last response returned rows; otherwise the
				// refresh indicator is closed at once.
				if (listBean != null && "200".equals(listBean.getStatus())
						&& listBean.getData() != null
						&& listBean.getData().size() > 0) {
					set_list(listBean.getData().get(listBean.getData().size() - 1).getId());
				} else {
					mListView.onRefreshComplete();
				}
			}
		});
	}

	private void set_list(String id) {
		// Makes the list visible, so its empty progress view shows during the load.
		set_pb(true);
		String url = null;
		if ("2".equals(index)) {
			url = UrlUtils.getVisit_record(App.getUserinfo_Bean().getU_id(),
					id, App.sign);
		} else {
			url = UrlUtils.getPrize_record(App.getUserinfo_Bean().getU_id(),
					id, App.sign);
		}
		Logout.log("url:" + url);
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getActivity().getString(R.string.xlistview_header_hint_loading));
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// Answers that arrive after detach are ignored.
				if (getActivity() == null) return;
				mListView.onRefreshComplete();
				Logout.log("ex:" + msg);
				// Hides the list when no rows are held. Otherwise it restores paging: 25 rows give
				// both directions, 15 give pull-down only.
				if (list == null || list.size() <= 0) {
					set_pb(false);
				} else {
					mListView.setMode(list.size() > 20 ? Mode.BOTH : Mode.PULL_FROM_START);
				}
				ToolUtils.showToast(
						getActivity(),
						getActivity().getResources().getText(R.string.wangluo)
								.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				if (getActivity() == null) return;
				mListView.onRefreshComplete();
				Logout.log("ex:" + responseInfo.result);
				listBean = JsonUtils.getObject(responseInfo.result, ExchangeRecordBean.class);
				// A first page (id null) with rows replaces list, but an empty first page keeps
				// the old rows. Status "103" sets the footer label to R.string.meiyouxiayiye.
				if (id == null && listBean != null
						&& "200".equals(listBean.getStatus())
						&& listBean.getData() != null
						&& listBean.getData().size() > 0) {
					list = listBean.getData();
				}else if (listBean != null
						&& "200".equals(listBean.getStatus())
						&& listBean.getData() != null
						&& listBean.getData().size() > 0) {
					list.addAll(listBean.getData());
				} else if (listBean != null
						&& "103".equals(listBean.getStatus())) {
					mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getActivity().getString(R.string.meiyouxiayiye));
				}
				if (list != null && list.size() > 0) {
					if(list.size() > 20)
						mListView.setMode(Mode.BOTH);
					else
						mListView.setMode(Mode.PULL_FROM_START);
					adapter.notifyDataSetChanged(list);
				} else {
					set_pb(false);
				}
			};
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads the first page when the view exists and no rows are held, with paging disabled
		// until the answer.
		if (isVisibleToUser && mListView != null
				&& (list == null || list.size() <= 0)) {
			mListView.setMode(Mode.DISABLED);
			set_list(null);
		}
	}

	/**
	 * true shows the list and false hides it; nothing happens before mListView is bound.
	 */
	private void set_pb(boolean isVisible) {
		if (mListView != null)
			if (isVisible) {
				mListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
			}
	}
}
