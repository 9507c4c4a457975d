/*
 * The right title button, available only when logged in, stacks a DeveloperStateFrament for the
 * current user on top of the R.id.tab2_main container. That fragment is kept in frament so the
 * back key can reach it. While it reports type 2, a back press is handed to the fragment instead
 * of finishing the screen.
 */
package com.quavanor.assistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.CommunityFragment;
import com.quavanor.assistant.fragment.DeveloperStateFrament;
import com.quavanor.assistant.fragment.DeveloperinfoFrament;
import com.quavanor.util.FragmentUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer community screen with a single CommunityFragment page, or, with a "uid" extra
 * (IntentUtils.getDeveloperinfo), that developer's DeveloperinfoFrament; the right title button
 * overlays the user's own posts.
 */
public class Developerinfo_Activity extends FragmentActivity {
	private MyViewPager vPager;
	private List<Fragment> list;
	private ActionBar actionBar;
	 private DeveloperStateFrament frament;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		vPager = (MyViewPager) findViewById(R.id.vPager);
		settitle();
		initFragment();
	}

	public void settitle() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		actionBar.setRightDrawable(R.drawable.wofabude);
		actionBar.setTitleText(R.string.kaifazheshequ);
	}

	private void initFragment() {
		list = new ArrayList<Fragment>();
		String uid = getIntent().getStringExtra("uid");
		// A missing "uid" extra selects the community list with the argument "1". Any uid,
		// including an empty string, selects that developer's info page.
		list.add(uid == null ? CommunityFragment.newInstance("1") : DeveloperinfoFrament.newInstance(uid));
		MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
				getSupportFragmentManager(), list);

		vPager.setAdapter(mAdapetr);
		vPager.setOnPageChangeListener(pageListener);
		// With only one page, this limit has no visible effect beyond keeping that page attached.
		vPager.setOffscreenPageLimit(4);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// With one page, this only re-selects the current position. It runs only when
			// isNoScroll() reports false.
			if (!vPager.isNoScroll()) {
				vPager.setCurrentItem(position);
			}
		}

	};

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.title_rightf:// 我发布的
			if(App.islog(true)){
				 // Each press creates a new fragment and replaces the reference kept for back-key
				 // handling.
				 frament = DeveloperStateFrament.newInstance(
						App.getUserinfo_Bean().getU_id(),1);
				 FragmentUtils.addFragment(this, frament,
						R.id.tab2_main, true, null);
			}
			break;
		case R.id.title_left:
			Tuichu.getSingleton().destroy(this);
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Login is checked with false here, unlike the true passed in onclick. If any condition
		// fails, normal back handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK  && App.islog(false) && frament != null && frament.getType() == 2){
			frament.onKeyDown();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Reached only after the fragment handled the back press. Returning false here means the
		// activity does not finish.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(Developerinfo_Activity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(Developerinfo_Activity.this);
	}
}
