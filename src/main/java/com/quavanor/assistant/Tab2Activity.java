/*
 * Shows the games-or-apps tab: three swipeable pages under a tab row held in the action bar,
 * namely a recommendation list, a category list and a ranking list. The int extra "type" read at
 * launch picks the set. A value of 2 builds the game pages; any other value, including a missing
 * extra (default 1), builds the app pages. Tab taps and swipes are kept in step through the tab
 * row's selectTab and the pager.
 */
package com.quavanor.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.AppListFragment;
import com.quavanor.assistant.fragment.ClassificationFragment;
import com.quavanor.util.Constants;
import com.quavanor.util.Tuichu;
import com.quavanor.view.ActionBar;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 游戏与应用
public class Tab2Activity extends FragmentActivity {

    private ColumnHorizontalScrollView horizontalScrollView;

    private MyViewPager vPager;

    private ActionBar actionBar;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab2);
        init();
    }

    private void init() {
        Tuichu.getSingleton().addActivity(this);
        vPager = (MyViewPager) findViewById(R.id.vPager);
        // Read before title(), because initFragment uses it to pick the page arguments.
        type = getIntent().getIntExtra("type", 1);
       title();
    }

    private void title() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // The tab row lives inside the action bar rather than in this layout.
        horizontalScrollView = actionBar.getTitleColumnHorizontalScrollView(0);
        actionBar.setRightDrawable(R.drawable.xiazai);
        actionBar.setLeftDrawable(R.drawable.search_magnifier_left);
        initFragment();
    }

    private void initFragment() {
        // The tab row gets two thirds of the screen width; each tab's text tag holds its page
        // index.
        horizontalScrollView.set_view((int) App.sWidth / 3 * 2, 2,
                Constants.gettab2(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = Integer.parseInt(v.getTag().toString());
                        vPager.setCurrentItem(i);
                        horizontalScrollView.selectTab(i);
                    }
                });
        List<Fragment> list = new ArrayList<Fragment>();
        String classtype, apptype, apppaihang;
        // Only type 2 selects game identifiers; every other value falls back to the app ones.
        if (type == 2) {
            classtype = "2";
            apptype = "yxtj";
            apppaihang = "yx";
        } else {
            apptype = "yytj";
            classtype = "1";
            apppaihang = "yy";
        }
        list.add(AppListFragment.newInstance(apptype));
        list.add(ClassificationFragment.newInstance(classtype));
        list.add(AppListFragment.newInstance(apppaihang));
        MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
                getSupportFragmentManager(), list);
        vPager.setAdapter(mAdapetr);
        vPager.setOnPageChangeListener(pageListener);
        // A limit of 2 with three pages keeps both neighbours of any page alive, so all three stay
        // loaded.
        vPager.setOffscreenPageLimit(2);
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {// 页卡切换..
            vPager.setCurrentItem(position);
            // Keeps the tab highlight in step when the user swipes instead of tapping.
            horizontalScrollView.selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * 标题栏点击
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.title_rightf:
                Intent intent = new Intent(this, Download_Activity.class);
                startActivity(intent);
                break;
            case R.id.title_left:
                Intent intent2 = new Intent(this, SearchActivity.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);

                break;

            default:
                break;
        }
    }

    /**
     * 返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as unhandled, bypassing the base Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Refreshes the download notice before the base resume; analytics resume follows it.
        actionBar.setRightNotice();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
