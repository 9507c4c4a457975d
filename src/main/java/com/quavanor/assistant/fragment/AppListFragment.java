/*
 * Shows a paged, pull-to-refresh list of apps fetched from the server. The index argument picks
 * which URL builder is used. Loading is lazy: page 1 is requested only when the fragment is
 * visible, its list view exists and no rows have been loaded yet. The last parsed response,
 * appinfoBean, is shared state: pull-up reads its nowPages and totalPages to request the next
 * page, and each success replaces it. A registered broadcast receiver only redraws the rows while
 * the fragment is shown.
 */
package com.quavanor.assistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.assistant.R;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.App_listBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment {

	/**
	 * Rows behind the adapter: a page-1 success replaces the whole list with the server's list,
	 * and later pages are appended to it.
	 */
	private List<App_brean> info;
	/**
	 * Read from the arguments on the first onVisible. "yytj", "yxtj", "yy" and "yx" go to
	 * getHomelist, and "secondcate" goes to getSecondcateList with id. Any other value leaves the
	 * request url empty.
	 */
	private String index;
	private PullToRefreshListView mListView;
	private Tab_List_Adapter adapterlist;
	/**
	 * Last parsed response. When it is null or holds no rows, onVisible counts the list as not
	 * loaded, and pull-up shows the no-next-page label.
	 */
	private App_listBean appinfoBean;
	/**
	 * True only while resumed and visible to the user; onResume, onPause and setUserVisibleHint
	 * set it, and the receiver reads it.
	 */
	private boolean isshow = false;
	private View progressView;
	private String id;

	private Myreceiver myreceiver;

	/**
	 * The index is stored under the key "AppListFragment"; the second factory also stores id,
	 * which is read only for "secondcate".
	 */
	public static AppListFragment newInstance(String index) {
		AppListFragment fragment = new AppListFragment();
		Bundle args = new Bundle();
		args.putString("AppListFragment", index);
		fragment.setArguments(args);
		return fragment;
	}

	public static AppListFragment newInstance(String index, String id) {
		AppListFragment fragment = new AppListFragment();
		Bundle args = new Bundle();
		args.putString("AppListFragment", index);
		args.putString("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.hot_list, container, false);
		mListView = (PullToRefreshListView) contentView
				.findViewById(R.id.xlist);
		progressView = contentView.findViewById(R.id.list_pb);
		// The reload button turns off both pull directions and requests page 1 again; the next
		// success turns them back on.
		View chongxinjiazai = contentView.findViewById(R.id.chongxinjiazai);
		chongxinjiazai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				set_list(1);
			}
		});
		// The progress view serves as the empty view, so it shows whenever the adapter has no
		// rows.
		mListView.setEmptyView(progressView);
		return contentView;
	}

	/**
	 * Shows or hides the list view itself. It is a no-op before onCreateView has run.
	 */
	private void set_pb(boolean is_visi) {
		if (mListView == null) {
			return;
		} else {
			if (is_visi) {
				mListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// set_list() needs mListView, so it must run after onCreateView. Re-applying the current
		// hint then runs onVisible, which loads page 1 if the fragment was already visible before
		// its view existed.
		set_list();
		setUserVisibleHint(getUserVisibleHint());
	}

	private void set_list() {
		// A new view starts with an empty list, so the page last loaded no longer counts and
		// onVisible loads page 1 again.
		appinfoBean = null;
		info = new ArrayList<App_brean>();
		adapterlist = new Tab_List_Adapter(getActivity(), info, true,
				mListView.getRefreshableView());
		mListView.setAdapter(adapterlist);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						set_list(1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page is requested only when the last response holds rows and
						// totalPages > nowPages. For example, nowPages 2 of 5 requests page 3,
						// while 5 of 5 shows the no-next-page label and ends the refresh.
						if (appinfoBean == null
								|| appinfoBean.getData() == null
								|| appinfoBean.getData().getInfo() == null
								|| appinfoBean.getData().getInfo().size() <= 0) {
							mListView
									.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel(
											getActivity().getString(
													R.string.meiyouxiayiye));
							mListView.onRefreshComplete();
						} else {
							int totalPages = appinfoBean.getData()
									.getTotalPages();
							int nowPages = appinfoBean.getData().getNowPages();
							if (totalPages > nowPages) {
								nowPages++;
								set_list(nowPages);
							} else {
								mListView
										.getLoadingLayoutProxy(false, true)
										.setRefreshingLabel(
												getActivity().getString(
														R.string.meiyouxiayiye));
								mListView.onRefreshComplete();
							}
						}
					}
				});
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list adds one header row, so position 1 maps to info index 0.
						Logout.log(position);
						IntentUtils.getApp_info(
								getActivity(),
								info.get(position - 1).getPaystatus(),
								info.get(position - 1).getGenre(),
								info.get(position - 1).getAppid(), false);
					}
				});
		// setmyr registers the receiver only once per fragment, however often the view is rebuilt.
		setmyr();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered here rather than in onDestroyView, because the receiver lives as long as
		// the fragment.
		if (myreceiver != null) {
			getActivity().unregisterReceiver(myreceiver);
		}
	}

	private void setmyr() {
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.quavanor.assistant.type");
			getActivity().registerReceiver(myreceiver, intentFilter);
		}
	}

	private void set_list(final int page) {
		Logout.log("set_list");
		// The list is made visible before each request, because a previous empty result may have
		// hidden it.
		set_pb(true);
		mListView
				.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getActivity().getString(
								R.string.xlistview_header_hint_loading));
		String url = "";
		if ("yytj".equals(index) || "yxtj".equals(index)) {
			url = UrlUtils.getHomelist(getActivity(), page, index);
		} else if ("secondcate".equals(index)) {
			url = UrlUtils.getSecondcateList(getActivity(), id, page);
		} else if ("yy".equals(index) || "yx".equals(index)) {
			url = UrlUtils.getHomelist(getActivity(), page, index);
		}

		Logout.log("url:" + url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// The response can arrive after the fragment is detached; then getActivity() is
				// null and nothing is touched.
				if (getActivity() == null) {
					return;
				}
				mListView.onRefreshComplete();
				Logout.log("msg:" + msg);
				// On failure, rows already loaded are kept and redrawn; with no rows, the list is
				// hidden instead.
				if (info != null && info.size() > 0) {
					adapterlist.notifyDataSetChanged(info);
				} else {
					set_pb(false);
				}
				ToolUtils
						.showToast(
								getActivity(),
								getActivity().getResources().getText(
										R.string.wangluo).toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				if (getActivity() == null) {
					return;
				}
				// Restores both pull directions, which the reload button and onVisible turn off
				// before a page-1 request.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				Logout.log("responseInfo:" + responseInfo.result);
				appinfoBean = JsonUtils.getObject(responseInfo.result,
						App_listBean.class);
				// Status "200" on page 1 replaces info, and on a later page appends to it. "103"
				// only relabels the pull-up footer as having no next page. Anything else,
				// including an unparsable body, shows the network toast.
				if (page == 1 && appinfoBean != null
						&& "200".equals(appinfoBean.getStatus())) {
					info = appinfoBean.getData().getInfo();
				} else if (appinfoBean != null
						&& "200".equals(appinfoBean.getStatus())) {
					info.addAll(appinfoBean.getData().getInfo());
				} else if (appinfoBean != null
						&& "103".equals(appinfoBean.getStatus())) {
					mListView
							.getLoadingLayoutProxy(false, true)
							.setRefreshingLabel(
									getActivity().getString(
											R.string.meiyouxiayiye));
				} else {
					ToolUtils.showToast(getActivity(),
							getActivity().getResources().getText(R.string.wangluo)
									.toString());
				}
				// The adapter is handed the current info, because a page-1 success swaps info for
				// a new list object.
				if (info != null && info.size() > 0) {
					adapterlist.notifyDataSetChanged(info);
				} else {
					set_pb(false);
				}
				mListView.onRefreshComplete();
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		isshow = true;
		// Redraws on return to the foreground only if this tab is the visible one and the adapter
		// already exists.
		if (getUserVisibleHint() && isshow && adapterlist != null) {
			adapterlist.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		isshow = false;
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isshow = isVisibleToUser;
		// Runs on every hint change, but onVisible skips the request when rows are already loaded,
		// so switching tabs back does not reload.
		if (getUserVisibleHint()) {
			if (adapterlist != null) {
				adapterlist.notifyDataSetChanged();
			}
			onVisible();
		} else {
			onInvisible();
		}
	}

	protected void onVisible() {
		if (appinfoBean == null || appinfoBean.getData() == null
				|| appinfoBean.getData().getInfo() == null
				|| appinfoBean.getData().getInfo().size() <= 0) {
			// The index is read from the arguments only once; after that the field keeps its
			// value.
			if (index == null || "".equals(index)) {
				index = getArguments().getString("AppListFragment");
				if ("secondcate".equals(index)) {
					id = getArguments().getString("id");
				}
			}
			// Before onCreateView, mListView is null and no request is made; onActivityCreated
			// repeats this check later.
			if (mListView != null) {
				Logout.log("onVisible");
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				set_list(1);
			}
		}

	}

	protected void onInvisible() {

	}

	/**
	 * Any "com.quavanor.assistant.type" broadcast only redraws the rows, and only while the fragment
	 * is visible.
	 */
	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while paused or off-screen are dropped; onResume and
			// setUserVisibleHint redraw anyway when the fragment is shown.
			if (isshow && adapterlist != null) {
				adapterlist.notifyDataSetChanged();
			}
		}

	}

}
