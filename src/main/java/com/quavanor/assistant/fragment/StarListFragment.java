/*
 * Shows a paged ranking list with pull-to-refresh, a top bar of voting actions and the user's
 * remaining votes. set_list() wires the adapter and listeners once, and set_list(id) fetches a
 * page. A null id reloads from the start and replaces list, while a row's u_id asks for the rows
 * after it and appends them. Pulling stays disabled until a page with rows arrives, and show_list
 * pushes list and the vote state from listBean into the adapter. Each resume refreshes the vote
 * count into App.toupiao and the top bar text.
 */
package com.quavanor.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.DeveloperAdapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.CollarWagesActivity;
import com.quavanor.assistant.R;
import com.quavanor.bean.StarListBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarListFragment extends Fragment {

	private PullToRefreshListView mListView;
	/**
	 * Latest parsed page response. Pull-up pages on only when its status was "200", so a "103"
	 * reply stops further requests.
	 */
	private StarListBean listBean;
	private DeveloperAdapter adapterlist;
	/**
	 * Rows shown so far. A first-page load replaces it with the response's own list, and later
	 * pages are appended to that same list.
	 */
	private List<StarListBean.StarListData.StarListInfo> list;
	private View progressView, startop_v, startop_ll, startop_l;

	private TextView ninhaikeyitoupiao;

	/**
	 * Stores index in the arguments under the key "StarListFragment".
	 */
	public static StarListFragment newInstance(String index) {
		StarListFragment myFragment = new StarListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("StarListFragment", index);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hot_list, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.xlist);
		ILoadingLayout startLabels = mListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getResources().getString(
				R.string.kaifazhelisttop));
		startLabels.setRefreshingLabel(getResources().getString(
				R.string.kaifazhelisttop));
		startLabels.setReleaseLabel(getResources().getString(
				R.string.kaifazhelisttop));
		progressView = view.findViewById(R.id.list_pb);
		// While the adapter holds no rows, the progress view stands in for the list.
		mListView.setEmptyView(progressView);
		view.findViewById(R.id.chongxinjiazai)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retrying disables pulling until a page with rows arrives, then loads
						// from the start.
						mListView.setMode(PullToRefreshBase.Mode.DISABLED);
						set_list(null);
					}
				});
		return view;
	}

	/**
	 * Toggles the list itself, not the progress bar. A fetch makes the list visible so its empty
	 * view can show progress, and show_list hides it when no rows exist. It does nothing before
	 * onCreateView.
	 */
	private void set_pb(boolean visible) {
		if (mListView != null) {
			if (visible) {
				mListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		settop();
		// set_list() only prepares the adapter and listeners. The first fetch comes from
		// re-applying the visibility hint, which loads when the page is visible and empty.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		set_list();
		setUserVisibleHint(getUserVisibleHint());
	}

	private void settop() {
		getView().findViewById(R.id.startop).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.starttop_bt1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (App.islog(true))
							IntentUtils.getVotingOpportunities(getActivity());
					}
				});
		getView().findViewById(R.id.starttop_bt2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (App.islog(true)) {
							Intent intentst = new Intent(getActivity(),
									CollarWagesActivity.class);
							intentst.putExtra("index", 2);
							// Started through the activity, so the result with request code 1 goes
							// to the activity's onActivityResult, not this fragment's.
							getActivity().startActivityForResult(intentst, 1);
						}
					}

				});
		startop_ll = getView().findViewById(R.id.startop_ll);
		startop_l = getView().findViewById(R.id.startop_l);
		startop_v = getView().findViewById(R.id.startop_view);
		ninhaikeyitoupiao = (TextView) getView().findViewById(R.id.starttop_tv);
		startop_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.islog(true);
			}
		});
	}

	private void set_list() {

		// The adapter is given the vote-count TextView along with the activity.
		adapterlist = new DeveloperAdapter(getActivity(), ninhaikeyitoupiao);
		mListView.setAdapter(adapterlist);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						set_list(null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pages on only after a "200" reply. With rows it asks for those after the
						// last row, so with 20 rows it passes list.get(19).getU_id(); with none it
						// reloads from the start. After any other status it just ends the refresh.
						if (listBean != null
								&& "200".equals(listBean.getStatus())) {
							if (list != null && list.size() > 0) {
								set_list(list.get(list.size() - 1).getU_id());
							} else {
								set_list(null);
							}
						} else {
							mListView.onRefreshComplete();
						}
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Logout.log("arg2:" + arg2);
					// The click position is one ahead of list, so a tap at position 1 opens list
					// entry 0.
					IntentUtils.getDeveloperinfo(getActivity(), list.get(arg2 -1).getU_id());
			}
		});
	}

	private void set_list(final String id) {
		set_pb(true);
		String url = UrlUtils.getRanking(id);
		Logout.log("url:" + url);
		// Resets the pull-up label to the loading text, because a "103" reply replaces it with an
		// end-of-list message.
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getActivity().getString(R.string.xlistview_header_hint_loading));
		HttpManager.get(null, url,new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// Callbacks can arrive after the fragment has left its activity; in that case,
				// touching views or resources is skipped.
				if (getActivity() == null) return;
				mListView.onRefreshComplete();
				Logout.log("star:" + msg);
				show_list();
				ToolUtils.showToast(getActivity(), getActivity()
						.getResources().getText(R.string.wangluo).toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				if (getActivity() == null) return;
				mListView.onRefreshComplete();
				Logout.log("star:" + responseInfo.result);
				listBean = JsonUtils.getObject(responseInfo.result,
						StarListBean.class);

				// Only a "200" page with at least one row enables both pull directions and stores
				// the rows and ticket count. An empty "200" page changes nothing but still reaches
				// show_list.
				if (listBean != null && "200".equals(listBean.getStatus())
						&& listBean.getData() != null
						&& listBean.getData().getList() != null
						&& listBean.getData().getList().size() > 0) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
					// A non-empty id means a next page, which is appended to the current rows.
					if (id != null && !"".equals(id)) {
						list.addAll(listBean.getData().getList());
					} else
						list = listBean.getData().getList();
					App.toupiao = listBean.getData().getTicket();
				} else if (listBean != null
						&& "103".equals(listBean.getStatus())) {
					if (list != null && list.size() > 0) {
						mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(String.format(getActivity().getString(R.string.jinxianshi),list.size()));
					} else {
									mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getActivity().getString(R.string.meiyouxiayiye));
								}
				}
				show_list();
			}
		});
	}

	/**
	 * Shows the rows, or hides the list when there are none. A response without a data object
	 * keeps the rows shown and the adapter's vote state.
	 */
	private void show_list() {
		if (list != null && list.size() > 0) {
			if (listBean != null && listBean.getData() != null)
				adapterlist.notifyDataSetChanged(list, listBean.getData()
						.getIfticket());
			else
				adapterlist.notifyDataSetChanged();
		} else {
			set_pb(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (mListView != null) {
				// Loads the first page only once the list view exists and holds no rows. A hint
				// delivered before onCreateView is therefore a no-op, and onActivityCreated
				// repeats it.
				if (list == null || list.size() <= 0) {
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					set_list(null);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// The vote bar is updated before the superclass resume runs.
		piaoshu();
		super.onResume();
	}

	/**
	 * When logged in, shows the vote bar with 10dp padding and fetches the remaining votes; a
	 * failed request or bad JSON changes nothing. When logged out, hides the bar, uses 20dp
	 * padding and shows the not-logged-in text.
	 */
	private void piaoshu() {
		if (App.islog(false)) {
			// startop_ll, startop_l and startop_v are all set in settop, so a non-null startop_ll
			// means the other two are set.
			if (startop_ll != null) {
				startop_l.setPadding(ToolUtils.dip2px(getActivity(), 10),
						ToolUtils.dip2px(getActivity(), 10),
						ToolUtils.dip2px(getActivity(), 10),
						ToolUtils.dip2px(getActivity(), 10));
				startop_v.setVisibility(View.VISIBLE);
				startop_ll.setVisibility(View.VISIBLE);
			}
			String url = UrlUtils.getSurplus_ticket(App.getUserinfo_Bean()
					.getU_id(), App.sign);
			HttpManager.get(null, url,new SimpleRequestCallback<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					if (getActivity() == null) return;
					Logout.log(responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(
								responseInfo.result);
						String status = jsonObject.getString("status");
						if (status != null && "200".equals(status)) {
							JSONObject data = jsonObject.getJSONObject("data");
							// On a "200" reply, data.ticket is stored in App.toupiao and written
							// into the top text with the count in red.
							App.toupiao = data.getInt("ticket");
							if (ninhaikeyitoupiao != null) {
								ToolUtils.setFontColorRED(
										ninhaikeyitoupiao,
										getResources().getString(
												R.string.ninhaikeyitoupiao),
										App.toupiao + "", "ea6260");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			if (startop_ll != null) {
				startop_l.setPadding(ToolUtils.dip2px(getActivity(), 20),
						ToolUtils.dip2px(getActivity(), 20),
						ToolUtils.dip2px(getActivity(), 20),
						ToolUtils.dip2px(getActivity(), 20));
				startop_v.setVisibility(View.GONE);
				startop_ll.setVisibility(View.GONE);
			}
			if (ninhaikeyitoupiao != null) {
				ninhaikeyitoupiao.setText(R.string.ninweidenglu);
			}

		}
	}
}
