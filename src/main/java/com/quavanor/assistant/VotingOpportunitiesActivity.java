/*
 * Shows a paged list of apps in a PullToRefreshListView, loaded from UrlUtils.getAdd_ticket.
 * set_list("") fetches the first page, and pulling up passes the id of the last loaded item as a
 * cursor for the next one. Pulling stays disabled until a request succeeds; then both directions
 * are enabled. The list field is shared with Tab_List_Adapter: a first page replaces the reference
 * and later pages append to it, and both are handed back through notifyDataSetChanged(list). A
 * broadcast receiver registered in onCreate refreshes the adapter only while isshow is true, and
 * onResume redraws the login-dependent header in settop.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Rec_bean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VotingOpportunitiesActivity extends Activity implements
		View.OnClickListener {
	private PullToRefreshListView mListView;
	private Rec_bean rec_bean;
	/**
	 * After a first page this holds the response's own list object, so the adapter only sees it
	 * through notifyDataSetChanged(list).
	 */
	private List<App_brean> list;
	private Tab_List_Adapter adapterlist;
	private ActionBar actionBar;
	private View inflate;
	private Myreceiver myreceiver;
	private boolean isshow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_list);
		init();
		setmyr();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		mListView = (PullToRefreshListView) findViewById(R.id.xlist);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				set_list("");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pages forward only when the last response had status 200 and at least one row is
				// loaded; otherwise the footer label is switched and the refresh ends at once.
				if (rec_bean != null && "200".equals(rec_bean.getStatus())
						&& list != null && list.size() > 0) {
					// The cursor is the id of the last row; with 20 rows it is
					// list.get(19).getId().
					set_list(list.get(list.size() - 1).getId());
				} else {
					mListView.getLoadingLayoutProxy(false, true)
							.setRefreshingLabel(
									getResources().getString(
											R.string.meiyouxiayiye));
					mListView.onRefreshComplete();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions reported here are one above list indexes, so position 1 opens
				// list.get(0).
				int pos = arg2 - 1;
				IntentUtils.getApp_info(VotingOpportunitiesActivity.this,
						list.get(pos).getPaystatus(), list.get(pos)
								.getGenre(), list.get(pos).getAppid(),
						false);
			}
		});
		title();
		View loadView =findViewById(R.id.list_pb);
		findViewById(R.id.chongxinjiazai).setOnClickListener(this);
		// list_pb is shown in place of the list while the adapter has no rows.
		mListView.setEmptyView(loadView);
		list = new ArrayList<App_brean>();
		// Pulling is disabled until the first load succeeds, and onSuccess then sets Mode.BOTH.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapterlist = new Tab_List_Adapter(this, list, true,
				mListView.getRefreshableView());
		mListView.setAdapter(adapterlist);
		set_list("");
	}

	private void title() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitleText(R.string.zengjiachoujiang);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setRightDrawable(R.drawable.xiazai);
	}


	/**
	 * startop is looked up once and cached in inflate. Because this runs on every resume, the
	 * header is shown or hidden again after the login state changes.
	 */
	private void settop() {
		if (inflate == null) {
			inflate = findViewById(R.id.startop);
			inflate.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.startop_view).setVisibility(View.GONE);
		((TextView) findViewById(R.id.starttop_tv))
				.setText("联网打开下列应用后增加(日限6次)");
		if (App.islog(false)) {
			inflate.setVisibility(View.VISIBLE);
		} else {
			inflate.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty lastId asks for the first page; uid is sent as "" when no user is logged in.
	 */
	private void set_list(final String lastId) {
		// Making the list visible lets its empty view, the loading indicator, show during the
		// request.
		set_pb(true);
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getResources().getString(R.string.xlistview_header_hint_loading));

		String uid = App.islog(false) ? App.getUserinfo_Bean().getU_id() : "";
		String url = UrlUtils.getAdd_ticket(this, uid, lastId, App.sign);
		Logout.log("voting:" + url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				super.onFailure(arg0, arg1);
				mListView.onRefreshComplete();
				// Rows already shown stay; only an empty list is hidden for the reload view.
				if (list == null || list.size() <= 0) {
					set_pb(false);
				}
				ToolUtils.showToast(VotingOpportunitiesActivity.this, R.string.wangluo);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				super.onSuccess(arg0);
				mListView.onRefreshComplete();
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				Logout.log("voting:" + arg0.result);
				rec_bean = JsonUtils.getObject(arg0.result, Rec_bean.class);
				if (rec_bean != null) {
					if ("200".equals(rec_bean.getStatus())) {
						// A non-empty cursor appends the page and an empty one replaces the list;
						// a non-200 status leaves the rows unchanged.
						if ((lastId != null) && !"".equals(lastId)) {
							list.addAll(rec_bean.getData());
						} else {
							list = rec_bean.getData();
						}
					}
				} else {
					ToolUtils.showToast(VotingOpportunitiesActivity.this,
							R.string.wangluo);
				}
				
				// When no rows are left after the response, the list view is hidden.
				if (list != null && list.size() > 0) {					
					adapterlist.notifyDataSetChanged(list);
				}else {
					set_pb(false);
				}
			}
		});
	}
	
	/**
	 * The parameter shadows the isshow field; it only toggles the list's visibility.
	 */
	private void set_pb(boolean isshow){
		if(mListView != null){
			if(isshow){
				mListView.setVisibility(View.VISIBLE);
			}else{
				mListView.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		settop();
		actionBar.setRightNotice();
		super.onResume();
		// The flag is set just before it is checked, so every resume refreshes the adapter;
		// onPause clears it for the receiver.
		isshow = true;
		if (isshow) {
			if (adapterlist != null) {
				adapterlist.notifyDataSetChanged();
			}
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		isshow = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered once in setmyr from onCreate, so it is unregistered here.
		if (myreceiver != null)
			unregisterReceiver(myreceiver);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_rightf:
			Intent intent = new Intent(this, Download_Activity.class);
			startActivity(intent);
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(VotingOpportunitiesActivity.this);
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			// Reloading locks pulling again until the new request succeeds.
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			set_list("");
			break;
		default:
			break;
		}
	}
	/**
	 * Listens for the action "com.quavanor.assistant.type"; the null check keeps it from being
	 * registered twice.
	 */
	private void setmyr(){
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter filter = new IntentFilter(
					"com.quavanor.assistant.type");
			registerReceiver(myreceiver, filter);
		}
	}
	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Broadcasts that arrive while paused are ignored, because onResume refreshes anyway.
			if (isshow) {
				if (adapterlist != null) {
					adapterlist.notifyDataSetChanged();
				}
			}
		}
	}
}
