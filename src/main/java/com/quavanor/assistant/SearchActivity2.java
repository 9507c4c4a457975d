/*
 * Runs a search screen with two modes, chosen by the intent's "type" extra. With type 2 it
 * searches at once using the "uid" extra as the key. Otherwise, for a logged-in user, it first
 * loads the saved search history as tappable two-per-row entries. A typed query or a tapped entry
 * posts to the search endpoint and shows the results in a pull-to-refresh list. After results
 * arrive, piaoshu shows a top bar with the remaining ticket count, fetched from the server and
 * kept in App.toupiao. setvisibility switches among history, results, progress, reload and blank
 * states, and every network path ends in one of these states.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.quavanor.adapter.DeveloperAdapter;
import com.quavanor.bean.StarListBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity2 extends Activity {
	/**
	 * inflate is the ticket bar found in settop; piaoshu shows it only while results exist for a
	 * logged-in user.
	 */
	private View inflate,chongxinjiazai,list_pb,startop_l;
	private TextView search_remen,tv;
	private PullToRefreshListView search_lv;
	private LinearLayout search_l;
	private ScrollView search_sv;
	private EditText search_sousuoet;
	/**
	 * Holds the current results; a successful search replaces the whole reference, and item clicks
	 * index into it.
	 */
	private List<StarListBean.StarListData.StarListInfo> list= new ArrayList<StarListBean.StarListData.StarListInfo>();
	private DeveloperAdapter adapter;
	/**
	 * 1 uses the text field as the search key and 2 uses uid; the search button resets it to 1.
	 */
	private int type;
	private InputMethodManager imm;
	/**
	 * Stays null until the history request succeeds with status "200"; delete replaces it with an
	 * empty list.
	 */
	private List<String >tablist;
	private String uid,content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		init();
	}
	private void init() {
		Tuichu.getSingleton().addActivity(this);
		type = getIntent().getIntExtra("type", 1);//1宽容,2指定数据
		uid = getIntent().getStringExtra("uid");
		findViewById(R.id.serch_title).setBackgroundColor(getResources().getColor(R.color.c_1bb4fa));
		setview();
		// Type 2 skips the history load. A user who is not logged in gets no request here, so the
		// views keep their layout state.
		if (2 == type) {
			set_url();
		}else if(App.islog(false)){
			inflate.setVisibility(View.GONE);
			set_url_tab();
		}
		
	}
	/**
	 * Fetches the history with a GET and shows progress meanwhile. Both callbacks end in
	 * set_sousuo, so failure or a bad body falls through to the blank state when no history was
	 * loaded before.
	 */
	private void set_url_tab() {
		search_sv.fullScroll(ScrollView.FOCUS_UP);
		setvisibility(3);
		String url = UrlUtils.getSearchlist(App.getUserinfo_Bean().getU_id(),App.sign);
		Logout.log("search:"+url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				setvisibility(1);
				set_sousuo();
				ToolUtils.showToast(SearchActivity2.this, getResources().getText(R.string.wangluo).toString());
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				setvisibility(1);
				Logout.log("search:" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.getString("status");
					// Any other status, or a JSONException, leaves tablist unchanged.
					if("200".equals(status)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						tablist = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							tablist.add(jsonArray.getString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				set_sousuo();
			}
		});
	}
	
	/**
	 * Rebuilds the history rows from tablist, inflating one search_item row per pair. For 3
	 * entries: row 1 gets indices 0 and 1, and row 2 gets index 2 with its second cell INVISIBLE.
	 * INVISIBLE keeps the lone cell at half width.
	 */
	private void set_sousuo() {
		search_l.removeAllViews();
		if (tablist != null && tablist.size() > 0) {
			View v;
			TextView tv1;
			TextView tv2;
			// two entries per row
			for (int i = 0; i < tablist.size(); i++) {
				v = View.inflate(this, R.layout.search_item,null);
				tv1 = (TextView) v.findViewById(R.id.mvg_tv1);
				tv2 = (TextView) v.findViewById(R.id.mvg_tv2);
				set_sousuo(tv1, i);
				// Advances to the second entry of the pair; the loop's own increment then moves to
				// the next pair.
				i++;
				if (tablist.size() > i)
					set_sousuo(tv2, i);
				else
					tv2.setVisibility(View.INVISIBLE);
				
				search_l.addView(v);
			}
		} else {
			// An empty or missing history hides every section, the history scroll view included.
			setvisibility(5);
		}
		
		
	}
	/**
	 * Stores the entry's index as the view tag. A tap reads the index back, copies that entry into
	 * the text field and searches with the current type.
	 */
	public void set_sousuo(TextView tv,int i) {
		tv.setText(tablist.get(i));
		tv.setTag(i);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(v.getTag().toString());
				search_sousuoet.setText(tablist.get(i));
				set_url();
			}
		});
	}
	private void setview() {
		search_remen = (TextView) findViewById(R.id.search_remen);
		search_remen.setText(R.string.sousuojilu);
		search_l = (LinearLayout) findViewById(R.id.search_ll);
		search_sv = (ScrollView) findViewById(R.id.search_sv);
		search_lv = (PullToRefreshListView) findViewById(R.id.xlist);
		search_sousuoet = (EditText) findViewById(R.id.search_sousuoet);
		search_sousuoet.setHint(getResources().getString(R.string.zuozhemingcheng));
		chongxinjiazai = findViewById(R.id.chongxinjiazai);
		list_pb = findViewById(R.id.list_pb);
		TextView search_huanyipi = (TextView) findViewById(R.id.search_huanyipi);
		search_huanyipi.setText(Html.fromHtml("<u>清空</u>"));
		imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		search_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions from the pull-to-refresh list count its header, so position 1 maps to
				// list.get(0).
				IntentUtils.getDeveloperinfo(SearchActivity2.this, list.get(arg2-1).getU_id());
			}
		});
		
		// Must run before the adapter is built, because settop assigns tv, which the adapter
		// receives.
		settop();
		adapter = new DeveloperAdapter(this, tv);
		search_lv.setAdapter(adapter);
		
	}
	private void settop() {
		inflate = findViewById(R.id.startop);
		findViewById(R.id.starttop_bt1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//门票
				if(App.islog(true)){
					IntentUtils.getVotingOpportunities(SearchActivity2.this);
				}
			}
		});
		findViewById(R.id.starttop_bt2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//星币
				if(App.islog(true)){
					Intent intentst = new Intent(SearchActivity2.this, CollarWagesActivity.class);
					intentst.putExtra("index", 2);
					startActivityForResult(intentst, 1);
				}
			}
		});
		startop_l = findViewById(R.id.startop_l);
		tv = (TextView) findViewById(R.id.starttop_tv);
		startop_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//更多
				App.islog(true);
				
			}
		});
	}
	
	/**
	 * Posts the search and shows only the progress view. getCurrentFocus can return null, so
	 * hiding the keyboard is wrapped in a try.
	 */
	private void set_url() {
		try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setvisibility(3);
		search_lv.setVisibility(View.GONE);
		search_sv.setVisibility(View.GONE);
		String url = UrlUtils.getSearchzp();
		RequestParams params = new RequestParams();
		content = search_sousuoet.getText().toString();
		// The user id is sent only when logged in; an anonymous search still goes out without it.
		if(App.islog(false)){
			params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());//用户id
		}
		params.addBodyParameter("type", type+"");//1宽容,2指定数据
		if(type == 2){
			params.addBodyParameter("key", uid);//关键字
		}else{
			params.addBodyParameter("key", content);//关键字
		}
		params.addBodyParameter("sign", App.sign);//签名
		HttpManager.post(params, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				search_lv.setVisibility(View.VISIBLE);
				setvisibility(4);
				ToolUtils.showToast(SearchActivity2.this, getResources().getText(R.string.wangluo).toString());
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("search:" + responseInfo.result);
				StarListBean starListBean = JsonUtils.getObject(responseInfo.result, StarListBean.class);
				// Only a "200" status with a non-empty list shows results. An empty list or any
				// other status shows the reload view, and the previous list is kept.
				if ("200".equals(starListBean.getStatus())) {
					if(starListBean.getData() != null && starListBean.getData().getList() != null && starListBean.getData().getList().size() > 0){
						list = starListBean.getData().getList();
						App.toupiao = starListBean.getData().getTicket();
						setvisibility(2);
						// The adapter gets the new list plus the ifticket flag. piaoshu then
						// re-fetches the ticket count, since the list is now non-empty.
						adapter.notifyDataSetChanged(list,starListBean.getData().getIfticket());
						search_lv.setVisibility(View.VISIBLE);
						piaoshu();
						try {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Jumps back to the top so that a new result set does not open at the old
						// scroll position.
						if (adapter.getCount() > 0) {
							((ListView)search_lv.getRefreshableView()).setSelection(0);
						}
					}else{
						setvisibility(4);
					}
				}else{
					setvisibility(4);
				}
			}
		});
		
	}
	
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.search_sousuobt:
			// An empty box only shows a toast. Setting type to 1 means later reloads and history
			// taps use the typed text, not the intent's uid.
			if(search_sousuoet.getText().toString() == null || "".equals(search_sousuoet.getText().toString())){//类型1时不为空
				ToolUtils.showToast(this, "请输入搜索关键字~！");
				return ;
			}
			type = 1;
			set_url();
			break;
		case R.id.search_huanyipi:
			delete();
			
			break;
		case R.id.chongxinjiazai:
			// In type 2 a reload needs no text because the key is uid.
			if(type == 1){//类型1时不为空
				if(search_sousuoet.getText().toString() == null || "".equals(search_sousuoet.getText().toString())){
					ToolUtils.showToast(this, "请输入搜索关键字~！");
					return ;
				}
			}
			set_url();
			break;
		case R.id.search_back:
			Tuichu.getSingleton().destroy(this);
			break;
		default:
			break;
		}
	}
	/**
	 * Requires login. The delete request has no callback, so the history is cleared locally at
	 * once; set_sousuo then reaches the blank state because the list is empty.
	 */
	private void delete() {
		if(App.islog(true)){
			String url = UrlUtils.getDeletesearch(App.getUserinfo_Bean().getU_id(),App.sign);
			HttpManager.get(null, url, null);
			tablist = new ArrayList<String>();
			set_sousuo();
		}
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * The parameter shadows the type field, so switching views never changes the search mode.
	 * States: 1 history, 2 results, 3 progress, 4 reload button, 5 all hidden. Other values change
	 * nothing.
	 */
	private void setvisibility(int type) {
		switch (type) {
		case 1:
			search_sv.setVisibility(View.VISIBLE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			
			break;
		case 2:
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			
			break;
		case 3:
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			break;
		case 4:
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			break;
		case 5:
			search_sv.setVisibility(View.GONE);
			search_lv.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, so the ticket count is refreshed after returning from the ticket
		// or coin screens.
		piaoshu();
		MobclickAgent.onResume(this);
	}
	private void piaoshu() {
		// The ticket bar is hidden while there are no results or the user is logged out.
		if (App.islog(false) && list != null && list.size() > 0) {
			inflate.setVisibility(View.VISIBLE);
			String url = UrlUtils.getSurplus_ticket(App.getUserinfo_Bean().getU_id(), App.sign);
			HttpManager.get(null, url, new SimpleRequestCallback<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log(responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.getString("status");
						if (status != null && "200".equals(status)) {
							// A successful response overwrites the shared App.toupiao; tv then
							// shows the count in red after the localized prefix.
							App.toupiao = jsonObject.getJSONObject("data").getInt("ticket");// 剩余门票
							if (tv != null) {
								ToolUtils.setFontColorRED(tv,
										getResources().getString(R.string.ninhaikeyitoupiao), App.toupiao + "", "ea6260");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			inflate.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Redraws the adapter's rows from data it already holds when a broadcast arrives; it triggers
	 * no new request.
	 */
	public class Myreceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
