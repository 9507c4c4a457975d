/*
 * Shows official system messages in a pull-to-refresh list, loaded one page at a time with GET
 * requests built by UrlUtils.getSystem. The first load, the reload button and pull-down all pass a
 * null cursor and replace systemBean. Pull-up passes the id of the last loaded message and appends
 * the next page. Pulling is disabled during a full reload and turned back on in both directions
 * after a successful response. Tapping a message opens a screen chosen by its type.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.SystemMessagAdapter;
import com.quavanor.bean.SystemBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 官方消息.
 * 
 */
public class SystemMessagActivity extends Activity {
	private PullToRefreshListView mListView;
	private SystemMessagAdapter adapter;
	/**
	 * Holds every loaded page; its data list feeds the adapter, gives the pull-up cursor and is
	 * indexed by item clicks.
	 */
	private SystemBean systemBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_list);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		title();
		mListView = (PullToRefreshListView) findViewById(R.id.xlist);
		View empty_pb = findViewById(R.id.list_pb);
		// The progress view stands in while the list has no rows.
		mListView.setEmptyView(empty_pb);
		adapter = new SystemMessagAdapter(this);
		mListView.setAdapter(adapter);
		findViewById(R.id.chongxinjiazai).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blocks pulling during the reload; onSuccess sets the mode back to BOTH.
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				set_list(null);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListView.setMode(PullToRefreshBase.Mode.DISABLED);
				set_list(null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The cursor is the id of the last loaded message; with 20 loaded, it is the id at
				// index 19. A stored status other than "200", such as "103", shows the
				// no-next-page label instead.
				if (systemBean != null && "200".equals(systemBean.getStatus()) && systemBean.getData() != null && systemBean.getData().size() > 0) {
					set_list(systemBean.getData().get(systemBean.getData().size() - 1).getId());
				} else {
					mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.meiyouxiayiye));
					mListView.onRefreshComplete();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Logout.log("arg2:" + arg2);
				// The list's positions count its header row, so position 1 maps to data index 0.
				SystemBean.Systemb systemb = systemBean.getData().get(arg2 - 1);
				// Type "1" opens feedback. Types "3" and "4" open the exchange and wage screens,
				// but only when App.islog(true) passes. Other types do nothing.
				if ("1".equals(systemb.getType())) {
					Intent intent_yj = new Intent(SystemMessagActivity.this, FeedbackActivity.class);
					intent_yj.putExtra("type", 1);
					SystemMessagActivity.this.startActivity(intent_yj);
				} else if ("3".equals(systemb.getType())) {
					if (App.islog(true)) {
						Intent intentex = new Intent(SystemMessagActivity.this, ExchangeActivity.class);
						intentex.putExtra("type", 1);
						SystemMessagActivity.this.startActivity(intentex);
					}
				} else if ("4".equals(systemb.getType())) {
					if (App.islog(true)) {
						Intent intentst = new Intent(SystemMessagActivity.this, WageActivity.class);
						intentst.putExtra("type", 1);
						SystemMessagActivity.this.startActivity(intentst);
					}
				}
			}
		});

		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		set_list(null);
	}

	private void title() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setTitleText(R.string.xitongxiaoxi);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;

		default:
			break;
		}
	}

	/**
	 * true shows the list and false hides it; this does nothing before mListView is set.
	 */
	private void set_pb(boolean b) {
		if (mListView != null) {
			if (b) {
				mListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null page requests the first page and replaces the stored data; any other value is a
	 * cursor whose results are appended.
	 */
	private void set_list(final String page) {
		// Resets the footer label, which an earlier pull-up may have set to no-next-page.
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		set_pb(true);
		String url = UrlUtils.getSystem(App.getUserinfo_Bean().getU_id(), App.sign, page);
		Logout.log("system:" + url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// Messages already shown stay; only an empty list is hidden for the reload view.
				if (systemBean == null || systemBean.getData().size() <= 0) {
					set_pb(false);
				}
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				mListView.onRefreshComplete();
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				Logout.log("system:" + responseInfo.result);
				SystemBean bean = JsonUtils.getObject(responseInfo.result, SystemBean.class);
				if (bean != null && "200".equals(bean.getStatus())) {
					if (page == null) {
						systemBean = bean;
					} else {
						systemBean.getData().addAll(bean.getData());
					}
				} else if (bean != null && "103".equals(bean.getStatus())) {
					if (page == null) {
						systemBean = bean;
					} else {
						systemBean.setStatus(bean.getStatus());
					}
				}
				// Hides the list when nothing has been loaded.
				if (systemBean != null && systemBean.getData().size() > 0) {
					adapter.notifyDataSetChanged(systemBean.getData());
				} else {
					set_pb(false);
				}
			}
		});

	}

}
