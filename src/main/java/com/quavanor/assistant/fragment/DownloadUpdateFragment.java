/*
 * Lists apps the server returns for the installed package list, in a pull-to-refresh list with
 * pulling turned off. set_url posts the installed packages as JSON, with ToolUtils.getImis as
 * userid, to UrlUtils.getApplictionList. It stores a non-empty result with status "200" in the
 * shared App list and clears that list otherwise. set_view then shows the list from that shared
 * data or hides it. Becoming visible uses the cached list when it has entries and fetches only
 * when it is empty, while the broadcast receiver and the reload button redraw from the shared
 * list.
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Package_info;
import com.quavanor.bean.Rec_bean;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏更新
 */
public class DownloadUpdateFragment extends Fragment {

	private Tab_List_Adapter adapterlist;
	private PullToRefreshListView mListView;
	private String id;
	private View progressView;
	private String index;
	
	 
	 
	 private DownloadManager downloadManager;
	public static DownloadUpdateFragment newInstance(String index) {
		DownloadUpdateFragment fragment = new DownloadUpdateFragment();
		Bundle args = new Bundle();
		args.putString("DownloadUpdateFragment", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hot_list, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.xlist);
		progressView = view.findViewById(R.id.list_pb);
		// Pulling is disabled, so the list is only refilled through set_url.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		view.findViewById(R.id.chongxinjiazai).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Redraws from the current shared list, shows the list and refetches; the
						// response then replaces the shared list and calls set_view.
						adapterlist.notifyDataSetChanged(App.getApp_brean());
						set_pb(true);
						set_url();
					}
				});
		// The progress view shows while the adapter is empty.
		mListView.setEmptyView(progressView);
		// Starts with an empty list; rows arrive through notifyDataSetChanged(List) in set_view.
		adapterlist = new Tab_List_Adapter(getActivity(),
				new ArrayList<App_brean>(), true, mListView.getRefreshableView());
		mListView.setAdapter(adapterlist);
		downloadManager = DownloadService.getDownloadManager(getActivity());
		return view;
	}
	 
	private void set_view() {
		Logout.log("set_view");
		// A null or empty shared list sets the list view to GONE.
		if (App.getApp_brean() != null && App.getApp_brean().size() > 0 ) {
			set_pb(true);
			adapterlist.notifyDataSetChanged(App.getApp_brean());
		} else {
			set_pb(false);
		}
	}

	private void set_pb(boolean is) {
		// Does nothing before onCreateView has run.
		if (mListView !=null) {
			if (is) {
				mListView.setVisibility(View.VISIBLE);
			}else {
				mListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Logout.log(position);
				// Clicked positions count one leading row before the apps, so 1 is subtracted: a
				// click at position 1 opens the app at index 0 of the shared list.
				position = position - 1;
				// Reads the shared App list at click time, so it must still match what the adapter
				// shows.
				IntentUtils.getApp_info(getActivity(), App.getApp_brean().get(position)
						.getPaystatus(), App.getApp_brean().get(position)
						.getGenre(), App.getApp_brean().get(position).getAppid(), false);
			}
		});
		setmyr();
		// Replays the current visibility hint now that the views exist, because a call made before
		// onCreateView skips loading while mListView is null.
		setUserVisibleHint(getUserVisibleHint());
	}

	private void set_url() {
		List<Package_info> applictionList = ToolUtils.getSingleton().getApplictionList(
				getActivity());
		// The whole installed list goes in one form field, appinfo.
		String applist = new Gson().toJson(applictionList);
		RequestParams params = new RequestParams();
		params.addBodyParameter("appinfo", applist);
		Logout.log("appinfo:" + applist);
		params.addBodyParameter("userid", ToolUtils.getImis(getActivity()));
		String url = UrlUtils.getApplictionList();
		HttpManager.post(params, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// A failed request clears the shared list, so set_view hides the list.
				App.setApp_brean(null);
				Logout.log("responseInfo:" + msg);
				set_view();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("responseInfo:" + responseInfo.result);
				Rec_bean rec_bean = JsonUtils.getObject(responseInfo.result,
						Rec_bean.class);
				// All four checks must pass; a null body, any other status or empty data clears
				// the shared list.
				if (rec_bean != null && "200".equals(rec_bean.getStatus())
						&& rec_bean.getData() != null
						&& rec_bean.getData().size() > 0) {
					App.setApp_brean(rec_bean.getData());
					// Sent only when new data has been stored.
					downloadManager.sendBroadcast();
				} else {
					App.setApp_brean(null);
				}
				set_view();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver was registered on the activity in setmyr, so it is removed from there.
		if (myreceiver != null) {
			getActivity().unregisterReceiver(myreceiver);
		}
	}
	
	private void setmyr() {
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter intentFilter = new IntentFilter("com.quavanor.assistant.type");
			getActivity().registerReceiver(myreceiver, intentFilter);
		}
	}

	private Myreceiver myreceiver;
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page redraws on resume, and it does not refetch.
		if (getUserVisibleHint() && adapterlist !=null) {
			adapterlist.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (adapterlist !=null) {
				adapterlist.notifyDataSetChanged();
			}
			if (mListView != null) {
				// A cached non-empty list is shown without a request; only a null or empty one
				// triggers set_url.
				if (App.getApp_brean() != null && App.getApp_brean().size() > 0) {
					set_view();
				}else {
					set_url();
				}
			}
		}
	}
	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips broadcasts that arrive before onCreateView has built the adapter.
			if (adapterlist != null) {
				set_view();
			}
		}
	}
}
