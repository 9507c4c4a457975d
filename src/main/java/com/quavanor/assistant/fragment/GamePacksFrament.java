/*
 * Loads the gift packs for one app id and shows each pack as a page in a pager, with a row of tabs
 * above it when there is more than one. Loading starts only when the fragment is visible and its
 * views exist, and runs again when the user taps the retry view. The response list is kept in a
 * field, so later visibility changes do not fetch again. setvisibility switches the screen between
 * loading, content and retry, and both the HTTP callbacks and the retry click drive it.
 */
package com.quavanor.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.NewsClassify;
import com.quavanor.assistant.R;
import com.quavanor.bean.GamePacksBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ColumnHorizontalScrollView2;
import com.quavanor.view.MyViewPager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class GamePacksFrament extends Fragment implements View.OnClickListener {
	private GamePacksBean packsBean;
	private List<GamePacksBean.GamePacksInfo> gamePackslist;
	private ColumnHorizontalScrollView2 horizontalScrollView;// 栏目栏
	private MyViewPager vPager;// 主内容栏

	/**
	 * chongxinjiazai is the retry view and list_pb the progress view; setvisibility shows exactly
	 * one of these or game_ll.
	 */
	private View  chongxinjiazai,list_pb;
	private String appid;
	private int genre;
	private View game_ll;
	public static GamePacksFrament newInstance(String id,int genre) {
		GamePacksFrament fragment = new GamePacksFrament();
		Bundle args = new Bundle();
		// The id goes under the key "GamePacksFrament" and is read back into appid in
		// onActivityCreated, so the two keys must stay in step.
		args.putString("GamePacksFrament", id);
		args.putInt("genre", genre);
		fragment.setArguments(args);
		return fragment;
	}

	public GamePacksFrament() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gamepacks_frament,
				container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first because setvisibility and seturl use the views it looks up.
		init();
		appid = getArguments().getString("GamePacksFrament");
		genre = getArguments().getInt("genre");
		setvisibility(2);
		// The pager may set the hint before the views exist, when vPager is still null and nothing
		// loads; re-applying the current hint here starts the load for a fragment that is already
		// visible.
		setUserVisibleHint(getUserVisibleHint());

	}

	private void init() {
		horizontalScrollView = (ColumnHorizontalScrollView2) getView().findViewById(R.id.mColumnHorizontalScrollView);
		vPager = (MyViewPager) getView().findViewById(R.id.vPager);
		game_ll=getView().findViewById(R.id.game_ll);
		chongxinjiazai=getView().findViewById(R.id.chongxinjiazai);
		list_pb=getView().findViewById(R.id.list_pb);
		chongxinjiazai.setOnClickListener(this);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser&&vPager!=null) {// fragment可见
			// A null or empty list means nothing has loaded yet, so this fetches once and skips
			// later visits after a successful load.
			if (gamePackslist==null||gamePackslist.size()<=0) {
				seturl();
			}
		}
	}

	private void seturl() {
		setvisibility(2);
		String url = UrlUtils.getSelectgift(getActivity(), appid);
		Logout.log("game:" + url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("game:" + msg);
				setvisibility(3);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("game:" + responseInfo.result);
				packsBean = JsonUtils.getObject(responseInfo.result, GamePacksBean.class);
				// Only status "200" fills the list; any other status or unparsable JSON leaves it
				// as it was, so the check below shows the retry view.
				if (packsBean!=null&&"200".equals(packsBean.getStatus())) {
					gamePackslist=packsBean.getData();
				}

				// isAdded guards against building child fragments after the fragment has been
				// detached while the request was running.
				if (isAdded()&&gamePackslist!=null&&gamePackslist.size()>0) {
					setview();
				} else {
					setvisibility(3);
				}
			}

		});
	}

	private void setview() {
		setvisibility(1);
		ArrayList<NewsClassify> newsClassifys=new ArrayList<>();
		List<Fragment> list=new ArrayList<>();

		for (int i = 0; i < gamePackslist.size(); i++) {
			NewsClassify newsClassify=new NewsClassify();
			newsClassify.setId(i);
			// Only the first four tabs get a numeral suffix; from the fifth on the title is the
			// bare prefix.
			newsClassify.setTitle("礼包"+((i==0)?"一":((i==1)?"二":((i==2)?"三":((i==3)?"四":""))) ));
			newsClassifys.add(newsClassify);
			GamePacksInfoFrament gFrament=GamePacksInfoFrament.newInstance(gamePackslist.get(i),packsBean.getAppinfo());
			list.add(gFrament);
			Logout.log("礼包"+(i+1));
		}
		//显示的tab 长度
		if (gamePackslist.size()>1) {
			horizontalScrollView.set_view(
					(int)(App.sWidth-ToolUtils.dip2px(getActivity(), 10))/4 * (gamePackslist.size()),  //总长度
					(int)(App.sWidth-ToolUtils.dip2px(getActivity(), 10))/4,
					newsClassifys, 
					
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tab index is read from the clicked view's tag as a decimal string, and
					// both the pager and the tab highlight move to it.
					int index=Integer.parseInt(v.getTag().toString());
					vPager.setCurrentItem(index);
					horizontalScrollView.selectTab(index);
				}
			});
		}
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
				getChildFragmentManager(), list);
		vPager.setAdapter(mAdapetr);
		vPager.setOnPageChangeListener(pageListener);
		// Keeping every page offscreen keeps each pack's child fragment and its views alive while
		// the user swipes.
		vPager.setOffscreenPageLimit(gamePackslist.size());
		
		
		
	}
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {//设置选中状态
			// Tab selection follows swipes only while the pager allows scrolling.
			if (!vPager.isNoScroll()) {
				vPager.setCurrentItem(position);
				horizontalScrollView.selectTab(position);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};

	/**
	 * 1 shows the content, 2 the progress view and 3 the retry view; any other value changes
	 * nothing.
	 */
	public void setvisibility(int visibility) {
		switch (visibility) {
		case 1:
			game_ll.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			break;
		case 2:
			game_ll.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
			break;
		case 3:
			game_ll.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			// Retry re-runs the whole load, which first shows the progress view again.
			seturl();
			break;
		default:
			break;
		}
	}

}
