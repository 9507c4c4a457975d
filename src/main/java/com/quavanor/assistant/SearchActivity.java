/*
 * Search screen with two modes: a grid of suggested app names loaded page by page from a GET
 * request, and a keyword search posted to the server whose results fill a list. init takes the
 * request category from the intent's type extra, then either starts a keyword search at once (type
 * 5, using the content extra as the keyword) or loads the suggestions. Both request callbacks
 * report their outcome through setvisibility, which shows the suggestion panel, the result list,
 * the progress bar or the reload view. A broadcast receiver, registered for the activity's
 * lifetime, refreshes the result adapter while the screen is in the foreground.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.bean.App_Search_list_bean;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.SearchtabBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity  {
	
private LinearLayout search_l;
private ScrollView search_sv;
private PullToRefreshListView search_lv;
private Tab_List_Adapter adapter;
private EditText search_sousuoet;
private List<App_brean> list;
private InputMethodManager imm;
private boolean isshow=false;
private Myreceiver myreceiver;

/**
 * Current page of suggestions. It is replaced only by a successful response with a non-empty info
 * list, so a failed or empty load keeps the previous page.
 */
private SearchtabBean.Data data;

private View chongxinjiazai,list_pb;
/**
 * type is the category from the intent, defaulting to "1"; type2 is the value sent with keyword
 * searches and is derived from it in init.
 */
private String type,type2;
private String content;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.search);
	init();
}
	private void init() {
		Tuichu.getSingleton().addActivity(this);
		findViewById(R.id.serch_title).setBackgroundColor(getResources().getColor(R.color.c_1bb4fa));
		type = this.getIntent().getStringExtra("type");
		if (type==null||"".equals(type)) {
			type="1";
		}
		// Type 4 sends 2, type 5 sends 4, and every other type, including the default 1, sends 1.
		if ("4".equals(type)) {
			type2="2";
		}else if ("5".equals(type)) {
			type2="4";
		}else{
			type2="1";
		}
		
		setview();
		setmyr();
		if ("4".equals(type)) {
			search_sousuoet.setHint(getResources().getString(R.string.zuozhemingcheng));
		}else{
			search_sousuoet.setHint("请输入应用或游戏名称");
		}
		if ("5".equals(type)) {
			search_sousuoet.setText(this.getIntent().getStringExtra("content"));
			set_url();
		}else{
			set_url_tab();
		}
	}
	private void set_url_tab() {
		search_sv.fullScroll(ScrollView.FOCUS_UP);

		setvisibility(3);
		// Requests the page after the last one loaded, or page 1 once the final page is reached,
		// so repeated loads cycle through the pages; e.g. page 2 of 3 requests 3, and page 3 of 3
		// wraps to 1.
		int pages=1;
		if (data!=null&&data.getInfo()!=null&&data.getInfo().size()>0) {
			
			if (data.getNowPages()<data.getTotalPages()) {
				pages=data.getNowPages()+1;
			}
			
		}
		String url=UrlUtils.getByname(type, pages);
		Logout.log("search:"+url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
		
			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				// On failure the previous suggestions, if any, are drawn again; if there are none,
				// set_sousuo switches to the empty state.
				setvisibility(1);
				set_sousuo();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				setvisibility(1);
				Logout.log("search:"+responseInfo.result);
				SearchtabBean bean=JsonUtils.getObject(responseInfo.result, SearchtabBean.class);
				if (bean!=null&&"200".equals(bean.getStatus())) {
					if (bean.getData()!=null&&bean.getData().getInfo()!=null&&bean.getData().getInfo().size()>0) {
						data=bean.getData();
					}
				}
				set_sousuo();
			}
		});
	}
	private void set_sousuo() {
		LinearLayout search_ll=search_l;
		search_ll.removeAllViews();
		if (data!=null&&data.getInfo()!=null&&data.getInfo().size()>0) {
			//每行两个
			for (int i = 0; i < data.getInfo().size(); i+=2) {
				View row=View.inflate(this, R.layout.search_item, null);
				TextView mvg_tv1=(TextView) row.findViewById(R.id.mvg_tv1),mvg_tv2=(TextView) row.findViewById(R.id.mvg_tv2);
				
				set_sousuo(mvg_tv1,i);
				if (data.getInfo().size()>(i+1)) {
					set_sousuo(mvg_tv2,i+1);
				}else{
							mvg_tv2.setVisibility(View.INVISIBLE);
				}
				search_ll.addView(row);
			}
		}else{
			// Mode 5 hides all four of the managed views, so no suggestions leaves an empty area.
			setvisibility(5);
		}
		
		
	}
	public void set_sousuo(TextView tv,int i) {
		tv.setText(data.getInfo().get(i).getAppname());
		// The index is stored as the tag and read back on click, so the same listener body serves
		// every label; it looks up data as it stands when the label is clicked.
		tv.setTag(i);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i=Integer.parseInt(v.getTag().toString());
				SearchtabBean.Data.Info info=data.getInfo().get(i);
				Intent intent=new Intent(SearchActivity.this,App_info_Activity.class);
				intent.putExtra("type", info.getPaystatus());
				intent.putExtra("genre", info.getGenre());
				intent.putExtra("appid", info.getAppid());
				startActivity(intent);
			}
		});
	}
	private void setmyr() {
		if(myreceiver==null){
			myreceiver = new Myreceiver();
			// The null check registers the receiver once; onDestroy unregisters it.
			IntentFilter filter = new IntentFilter("com.quavanor.assistant.type");
			this.registerReceiver(myreceiver, filter);
		}
	}
	private void setview() {
		search_l=(LinearLayout)findViewById(R.id.search_ll);
		search_sv=(ScrollView)findViewById(R.id.search_sv);
		search_lv=(PullToRefreshListView)findViewById(R.id.xlist);
		search_sousuoet=(EditText)findViewById(R.id.search_sousuoet);
		chongxinjiazai=findViewById(R.id.chongxinjiazai);
		list_pb=findViewById(R.id.list_pb);
		TextView search_huanyipi=(TextView) findViewById(R.id.search_huanyipi);
		search_huanyipi.setText(Html.fromHtml("<u>换一批</u>"));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		search_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the pull-to-refresh list count a leading header row, so one is
				// subtracted before reading the adapter.
				App_brean info=(App_brean)adapter.getItem(position-1);
				IntentUtils.getApp_info(SearchActivity.this, info.getPaystatus(), info.getGenre(), info.getAppid(), false);
			}
		});
	}
	private void set_url() {
		try {
			// getCurrentFocus() returns null when nothing has focus, which throws here; the catch
			// lets the search go ahead without hiding the keyboard.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setvisibility(3);
		search_lv.setVisibility(View.GONE);
		search_sv.setVisibility(View.GONE);
		
		String url=UrlUtils.getSearch();
		RequestParams params=new RequestParams();
		// The keyword is kept in content and posted with type2, a fixed action value and the value
		// from ToolUtils.getImis as userid.
		content=search_sousuoet.getText().toString();
		params.addBodyParameter("keyword", content);
		params.addBodyParameter("type",type2);
		params.addBodyParameter("action", "new");
		params.addBodyParameter("userid", ToolUtils.getImis(this));
		Logout.log("url:"+url);
		Logout.log("keyword:"+content);
		Logout.log("type:"+type2);
		Logout.log("userid:"+ToolUtils.getImis(this));
		HttpManager.post(params, url, new SimpleRequestCallback<String>() {
		
			@Override
			public void onFailure(HttpException exception, String msg) {
				super.onFailure(exception, msg);
				Logout.log("msg:"+msg);
				search_lv.setVisibility(View.VISIBLE);
				setvisibility(4);
				ToolUtils.showToast(SearchActivity.this, getResources().getText(R.string.wangluo).toString());
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("search:"+responseInfo.result);
				App_Search_list_bean bean=JsonUtils.getObject(responseInfo.result, App_Search_list_bean.class);
				// Success needs status "200" and a non-null data list; an empty list still counts
				// and shows an empty result list.
				if (bean!=null&&"200".equals(bean.getStatus())&&bean.getData()!=null) {
					list=bean.getData();
			
					setvisibility(2);
					// The adapter is created on the first successful search and bound to the inner
					// ListView; later searches pass the new list to notifyDataSetChanged(list).
					if(adapter==null){
						adapter=new Tab_List_Adapter(SearchActivity.this, list, true,(ListView) search_lv.getRefreshableView());
						search_lv.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged(list);
					}
					// Jumps back to the top so a new result set does not open at the previous
					// scroll offset.
					if(adapter.getCount()>0){
						((ListView) search_lv.getRefreshableView()).setSelection(0);
					}
					try {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					setvisibility(4);
					list=new ArrayList<App_brean>();
				}
				
			}
		});
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			Tuichu.getSingleton().destroy(this);
			break;
		// Searches only with a non-empty keyword; the reload view's click makes the same check and
		// runs the keyword search again.
		case R.id.search_sousuobt:
			//搜索
			if (search_sousuoet.getText().toString() ==null|| "".equals(search_sousuoet.getText().toString())) {
				ToolUtils.showToast(this,"请输入搜索关键字~！");
			}else{
				set_url();
			}
			break;
		// Loads the next page of suggestions, wrapping to page 1 after the last one.
		case R.id.search_huanyipi:
			set_url_tab();
			break;
		case R.id.chongxinjiazai:
			//重新加载
			if (search_sousuoet.getText().toString() ==null|| "".equals(search_sousuoet.getText().toString())) {
				ToolUtils.showToast(this,"请输入搜索关键字~！");
			}else{
				set_url();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myreceiver!=null) {
			unregisterReceiver(myreceiver);
		}
	}
	/**
	 * The parameter shadows the type field and selects a panel: 1 suggestions, 2 results, 3
	 * progress, 4 reload, 5 none of them. Each numbered case sets all four views, so nothing from
	 * the previous state stays visible.
	 */
	private void setvisibility(int type){
		switch (type) {
		case 1:
			//显示sv
			search_sv.setVisibility(View.VISIBLE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			break;
		case 2:
			//显示lv
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			break;
		case 3:
			//显示pb
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			
			list_pb.setVisibility(View.VISIBLE);
			break;
		case 4:
			//显示重新加载
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
			
			list_pb.setVisibility(View.GONE);
			break;
		case 5:
			//显示暂无搜索结果
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			
			list_pb.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	public void onResume() {
		super.onResume();
		// Marks the screen as shown and redraws any existing result list.
		isshow=true;
		if(isshow){
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		isshow=false;
		MobclickAgent.onPause(this);
	}
	/**
	 * Refreshes the result list when the type broadcast arrives, but only while the screen is
	 * shown. Broadcasts received while paused are dropped, and onResume redraws the list instead.
	 */
	public class Myreceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(isshow ){
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
