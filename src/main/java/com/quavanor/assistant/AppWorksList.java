/*
 * Shows the apps returned by UrlUtils.getAppWorks for the uid passed in the intent. The first item
 * of the first page goes to a header card and the rest to a pull-to-refresh list. Pulling down
 * reloads from the start, and pulling up asks for the page after the last id of the latest reply.
 * A receiver for the "com.quavanor.assistant.type" broadcast redraws download progress on the
 * header and list, but only between onResume and onPause, as tracked by isshow. The title's right
 * button opens AppWorksListFragment for the logged-in user.
 */
package com.quavanor.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.assistant.fragment.AppWorksListFragment;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.DownloadItemViewHolder;
import com.quavanor.bean.Rec_bean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.FragmentUtils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.quavanor.view.PingfenView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class AppWorksList extends FragmentActivity implements OnClickListener {
	/**
	 * Read from the "uid" intent extra and passed to every getAppWorks request.
	 */
	private String uid;
	
	private PullToRefreshListView mListView;
	/**
	 * Rows shown by adapterlist. The first page replaces it with the reply's list and later pages
	 * append to it.
	 */
	private List<App_brean> info;
	private Tab_List_Adapter adapterlist;

	private View chongxinjiazai;
	private View list_pb;
	
	/**
	 * True only between onResume and onPause. Both the receiver and setinfo skip redrawing while
	 * it is false.
	 */
	private boolean isshow = false;

	private Myreceiver myreceiver;
	/**
	 * Header-card app, taken from the first page. It stays null when that page was empty or never
	 * loaded.
	 */
	private App_brean app_brean;
	private DownloadManager downloadManager;
	/**
	 * Binds the header card's views, not list rows. It is filled by setview during set_top.
	 */
	private DownloadItemViewHolder holder;
	private View hot_list_top;
	/**
	 * Latest parsed reply. onPullUpToRefresh takes the id of its last item as the next page's id.
	 */
	private Rec_bean rec_bean;
	private TextView hot_list_tv;
	private View hot_list_ll3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_list);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		uid = getIntent().getStringExtra("uid");
		downloadManager = DownloadService.getDownloadManager(this) ;
		title();

		// set_top runs before set_list so that holder exists before any request callback can call
		// setinfo.
		mListView = (PullToRefreshListView) findViewById(R.id.xlist);
		chongxinjiazai = findViewById(R.id.chongxinjiazai);
		list_pb = findViewById(R.id.list_pb);
		chongxinjiazai.setOnClickListener(this);
		// The progress bar shows while the list has no rows.
		mListView.setEmptyView(list_pb);
		
		set_top();
		set_list();
	}

	private void set_top(){
		findViewById(R.id.hot_list_ll1).setVisibility(View.VISIBLE);
		View hot_list_ll2 = findViewById(R.id.hot_list_ll2);
		hot_list_ll2.setOnClickListener(this);
		hot_list_ll3 = findViewById(R.id.hot_list_ll3);
		hot_list_tv = (TextView) findViewById(R.id.hot_list_tv);
		// Starts expanded, so hot_list_ll3 is visible and the appworks_bon icon is shown.
		setbt(true);
		hot_list_top = findViewById(R.id.hot_list_top);
		hot_list_top.setOnClickListener(this);
		setview();
	}

	
    public void setbt(boolean bt){//true 显示 false 不显示
    	Drawable drawable1;
    	if(bt){
    		hot_list_ll3.setVisibility(View.VISIBLE);
    		drawable1= getResources().getDrawable(R.drawable.appworks_bon);
    		
    	}else{
    		hot_list_ll3.setVisibility(View.GONE);
    		drawable1 = getResources().getDrawable(R.drawable.appworks_top);
    		
    	}
    	// setCompoundDrawables uses the drawable's bounds as they are, so they are set to the
    	// intrinsic size first or the icon would not appear at its natural size.
    	drawable1.setBounds(0,0,drawable1.getIntrinsicWidth(),drawable1.getIntrinsicHeight());
        // Converts 5 dp to pixels for the gap between the text and the icon.
        hot_list_tv.setCompoundDrawablePadding(ToolUtils.dip2px(this, 5));
    	hot_list_tv.setCompoundDrawables(null,null,drawable1,null);
    }
	
	/**
	 * Shows the header card only when there is a header app. Its download state is refreshed only
	 * while the screen is visible; otherwise onResume catches up later.
	 */
	private void setinfo() {
		if(app_brean != null){
			hot_list_top.setVisibility(View.VISIBLE);
			if(isshow){
				holder.update(downloadManager.getDownloadInfo3(app_brean.getAppid()),
						0, app_brean, true);
			}
		}else
			hot_list_top.setVisibility(View.GONE);
	}

	/**
	 * Points the holder's fields at the activity's header views, so holder.update can draw the
	 * header app the same way a download row is drawn.
	 */
	private void setview() {
		holder = new DownloadItemViewHolder(this, Image_Utils.getSingleton(this));
		holder.download_list_item_iv = (ImageView) findViewById(R.id.app_iv);
		holder.download_list_item_name = (TextView) findViewById(R.id.app_name);
		holder.download_list_pingfenView = (PingfenView) findViewById(R.id.app_pinfen);
		holder.download_list_item_size = (TextView) findViewById(R.id.app_renshu);
		holder.download_list_item_time = (TextView) findViewById(R.id.app_brief);
		holder.download_list_item_xziv = (TextView) findViewById(R.id.app_xziv);
		holder.download_item_xiazai_tv = (TextView) findViewById(R.id.app_xiazai_tv);
		holder.download_app_lb = findViewById(R.id.app_lbtv);
		holder.download_app_xb = findViewById(R.id.app_xbtv);
		holder.download_app_rm = findViewById(R.id.app_rmtv);
		holder.download_app_fltv = (TextView) findViewById(R.id.app_fltv);
	}

	/**
	 * Hiding the list also hides its empty-view spinner. This is used when a load leaves no rows.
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
	 * The adapter starts on an empty list that the callbacks replace. The refresh listener decides
	 * the page: pull-down passes null, meaning the first page, and pull-up passes the last id of
	 * the latest reply, or only ends the refresh with a no-more-pages label when that reply had no
	 * usable data.
	 */
	private void set_list() {
		info = new ArrayList<App_brean>();
		adapterlist = new Tab_List_Adapter(this, info, false,mListView.getRefreshableView());
		mListView.setAdapter(adapterlist);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				set_list(null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (rec_bean != null
						&& "200".equals(rec_bean.getStatus())
						&& rec_bean.getData() != null
						&& rec_bean.getData().size() > 0) {
					set_list(rec_bean.getData().get(rec_bean.getData().size() - 1).getId());
				} else {
					mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.meiyouxiayiye));
					mListView.onRefreshComplete();
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

				// 应用
				IntentUtils.getApp_info(AppWorksList.this,info.get(arg2 -
						1).getPaystatus(), info.get(arg2 - 1).getGenre(),
						info.get(arg2 - 1).getAppid(), false);

			}

		});
		// Registers the progress receiver once; onDestroy unregisters it.
		setmyr();
		// Pulling stays off during the first load. The callbacks turn it on depending on how many
		// rows arrived.
		mListView.setMode(Mode.DISABLED);
		set_list(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with setmyr's registerReceiver; the null check covers the case where registration
		// never ran.
		if (myreceiver != null)
			unregisterReceiver(myreceiver);
	}

	private void setmyr() {
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.quavanor.assistant.type");
			registerReceiver(myreceiver, intentFilter);
		}
	}

	/**
	 * Redraws download progress on "com.quavanor.assistant.type" broadcasts, but only while the screen
	 * is visible.
	 */
	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isshow && app_brean != null)
			{
				// Looks up the header app's download record on each broadcast and redraws the
				// header card as position 0.
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo1(app_brean.getAppid());
				holder.update(downloadInfo, 0, app_brean, true);
			}
			if(isshow && adapterlist != null)
			   adapterlist.notifyDataSetChanged();
		}
	}

	private void title() {
		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setVisibility(View.VISIBLE);
		actionbar.setTitleText(R.string.wokaifadeyingyong);
		actionbar.setLeftDrawable(R.drawable.back);
		// The right button, title_rightf, opens AppWorksListFragment in onClick.
		actionbar.setRightDrawable(R.drawable.shanchu);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_rightf).setOnClickListener(this);
	}

	/**
	 * A null or empty id loads the first page, and any other id loads the following page. Both
	 * callbacks end the pull-to-refresh animation and set the pull mode from the row count.
	 */
	private void set_list(final String id) {
		Logout.log("set_list");
		set_pb(true);
		mListView.getLoadingLayoutProxy(false,true).setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		String url = UrlUtils.getAppWorks(uid, id,true);
		Logout.log("url:" + url);
		HttpManager.get(null,url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				mListView.onRefreshComplete();
				Logout.log("msg:"+msg);
				// On failure the rows already shown are kept. Ten or more rows allow pulling both
				// ways, and fewer allow only pull-down; for example, 7 rows give PULL_FROM_START.
				if(info != null  && info.size() > 0){
					if(info.size() >= 10){
						mListView.setMode(Mode.BOTH) ;
					}else{
						mListView.setMode(Mode.PULL_FROM_START) ;
					}
					Logout.log("info:"+info.size());
				    adapterlist.notifyDataSetChanged(info);
				}else{
					// With no rows the list, and with it the spinner, is hidden.
					set_pb(false);
				}
				setinfo();
				ToolUtils.showToast(AppWorksList.this, getResources().getText(R.string.wangluo).toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("responseInfo:"+responseInfo.result);
			    rec_bean = JsonUtils.getObject(responseInfo.result, Rec_bean.class);
				// Only a first-page reply with status "200" resets the header and the rows. A
				// "200" reply for a later page is appended, and status "103" on a later page only
				// changes the label to say there is no next page.
				if((id == null || "".equals(id)) && rec_bean != null && "200".equals(rec_bean.getStatus()))
				{
					// The first item is moved out of the data so it shows only in the header card
					// and not again in the list; an empty first page leaves no header card.
					app_brean = rec_bean.getData().isEmpty() ? null : rec_bean.getData().remove(0);
					// info now is the same list object as the reply's data, with the header item
					// already removed.
					info =rec_bean.getData();
				}else{
				    if (rec_bean != null && "200".equals(rec_bean.getStatus())) 
						info.addAll(rec_bean.getData());
					else if(rec_bean != null && "103".equals(rec_bean.getStatus())){
						mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.meiyouxiayiye));
					}
				}
				
				// For example, a first page of 11 items leaves 10 rows after the header is taken,
				// so pulling both ways is allowed; 9 items leave 8 rows and only pull-down.
				if(info != null  && info.size() > 0){
					if(info.size() >= 10){
						mListView.setMode(Mode.BOTH) ;
					}else{
						mListView.setMode(Mode.PULL_FROM_START) ;
					}
					Logout.log("info:"+info.size());
				    adapterlist.notifyDataSetChanged(info);
				}else{
					set_pb(false);
				}
				// The header card is refreshed after every reply, whatever its page or status.
				setinfo();
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_list_ll2:
			// Toggles the expandable area; setbt also swaps the arrow icon.
			setbt(hot_list_ll3.getVisibility() != View.VISIBLE);
			break;
		case R.id.hot_list_top:
			// Opens the detail screen for the header app using its paystatus, genre and appid.
			IntentUtils.getApp_info(this, app_brean.getPaystatus(),
					app_brean.getGenre(), app_brean.getAppid(),false);
			break;
		case R.id.chongxinjiazai:
			// Retry: pulling is turned off and the first page is reloaded, since an empty id is
			// handled like null.
			mListView.setMode(Mode.DISABLED);
			set_list("");
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.title_rightf:
			// Adds the fragment into the R.id.hot_list container with the logged-in user's u_id
			// and 2, passing true and null to addFragment.
			FragmentUtils.addFragment(this, AppWorksListFragment
					.newInstance(
							App.getUserinfo_Bean().getU_id(), 2), R.id.hot_list,
							true,null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows and the header on return, since broadcasts that arrived while paused were
		// ignored.
		isshow = true; 
		if(adapterlist != null)
			adapterlist.notifyDataSetChanged();
		setinfo();
	}
	
	@Override
	public void onPause() {
		// Cleared before super.onPause so that broadcasts stop updating views from this point on.
		isshow = false;
		super.onPause();
		
	}
}
