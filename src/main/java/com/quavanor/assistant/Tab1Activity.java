/*
 * Shows the home tab: a collapsing header with an image carousel sits above four swipeable list
 * pages, and dragging anywhere in the layout folds or unfolds that header. Touches from the
 * TouchCallbackLayout go to ViewPagerHeaderHelper, and this activity receives its onMove and
 * onMoveEnded callbacks. Those callbacks move the header and pager together and fade the action
 * bar from transparent to solid blue as the header folds. Carousel entries are fetched over HTTP
 * into the shared data list, which the carousel's click and page listeners index by slide
 * position. While that list is still empty, the fetch is retried from onResume, tab taps and page
 * swipes.
 */
package com.quavanor.assistant;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.adapter.MyViewPagerAdapter;
import com.quavanor.assistant.fragment.ListViewFragment;
import com.quavanor.assistant.tools.ScrollableFragmentListener;
import com.quavanor.assistant.tools.ScrollableListener;
import com.quavanor.assistant.tools.ViewPagerHeaderHelper;
import com.quavanor.assistant.widget.TouchCallbackLayout;
import com.quavanor.bean.App_tuijianinfoBean;
import com.quavanor.bean.Viewpager_brean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.Constants;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.quavanor.view.AdsShowView;
import com.quavanor.view.ColumnHorizontalScrollView;
import com.quavanor.view.StickyLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Tab1Activity extends FragmentActivity implements
        TouchCallbackLayout.TouchEventListener, ScrollableFragmentListener, ViewPagerHeaderHelper.OnViewPagerTouchListener {
    private ColumnHorizontalScrollView horizontalScrollView;
    StickyLayout stickyLayout;
    private ViewPager mViewPager;

    /**
     * Minimum finger travel in pixels that onMoveEnded treats as a deliberate drag direction
     * rather than a small wobble.
     */
    private int mTouchSlop;
    private View mHeaderLayoutView;

    /**
     * Shared by headerFold and headerExpand so snapping animations slow down as they finish.
     */
    private Interpolator mInterpolator = new DecelerateInterpolator();
    /**
     * Scrollable pages keyed by their pager position, filled and emptied as fragments attach and
     * detach; isViewBeingDragged reads from it.
     */
    private SparseArrayCompat<ScrollableListener> mScrollableListenerArrays = new SparseArrayCompat<ScrollableListener>();

    /**
     * Pixel size of R.dimen.titleit_h, used for the pager's top margin and subtracted from the
     * header height.
     */
    private int mTabHeight;

    /**
     * How far the header can fold: half the screen width (the carousel's height) minus one tab
     * height, e.g. width 1080 and tab height 120 give 540 - 120 = 420 px. The header's translation
     * stays between -mHeaderHeight (folded) and 0 (expanded).
     */
    private int mHeaderHeight;

    private ViewPagerHeaderHelper mViewPagerHeaderHelper;

    private ActionBar actionBar;

    private AdsShowView adsShowView;
    /**
     * Entries from the last successful fetch; null until then. Carousel clicks and title updates
     * index into it by slide position.
     */
    private List<App_tuijianinfoBean> data; // 轮播图数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab1);

        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // Must be read before InitTextView, which uses it for the pager's top margin, and before
        // mHeaderHeight is derived from it.
        mTabHeight = getResources().getDimensionPixelSize(R.dimen.titleit_h);
        mHeaderHeight = (int) (App.sWidth / 2.0f) - mTabHeight;

        InitTextView();
        // Needs mViewPager from InitTextView so it can offset the pager below the expanded header.
        init();
        // Sets titleSousuoTv, which the carousel code later writes slide names into.
        settitle();
        adsShowView = (AdsShowView) findViewById(R.id.adsshouview);
        // Gives the carousel a 2:1 box, full screen width by half of it, matching the height used
        // for mHeaderHeight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) App.sWidth, (int) App.sWidth / 2);
        adsShowView.setLayoutParams(layoutParams);
        initFragment();
    }

    /**
     * 加载半首页图片轮播
     */
    private void set_viewpager() {
        // Collects one image URL per carousel entry; on any failure the list stays empty, and
        // set_viewpager(List) then leaves the carousel untouched.
        final List<String> sList = new ArrayList<String>();
        String url = UrlUtils.getAdvertimg();
        Logout.log("tab1top:" + url);
        HttpManager.get(null, url, new SimpleRequestCallback<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                Logout.log("tab1top:" + msg);
                // Passes the still-empty list, so nothing is shown and data keeps its old value,
                // letting a later resume or page change retry.
                set_viewpager(sList);
            }

            @Override
            public void onSuccess(
                    ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Logout.log("tab1top:" + responseInfo.result);
                Viewpager_brean viewpager_brean = JsonUtils.getObject(responseInfo.result, Viewpager_brean.class);
                // Only a parsed response with status "200" and a non-empty list replaces data;
                // anything else falls through with an empty list.
                if (viewpager_brean != null && "200".equals(viewpager_brean.getStatus())) {
                    if (viewpager_brean.getData() != null && viewpager_brean.getData().size() > 0) {
                        data = viewpager_brean.getData();
                        for (int i = 0; i < data.size(); i++) {
                            sList.add(data.get(i).getYytimg());
                        }
                    }
                }
                set_viewpager(sList);
            }
        });
    }

    /**
     * 设置轮播图片
     */
    private void set_viewpager(List<String> sList) {
        // A non-empty list means data was just filled with the same entries, so data.get(0) and
        // the index lookups below line up with the slides.
        if (sList != null && sList.size() > 0) {
            titleSousuoTv.setText(data.get(0).getImgname());
            adsShowView.setData(sList, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each slide's tag holds its index as text, mapped back to the same entry in
                    // data to open its detail page.
                    int i = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(Tab1Activity.this, App_info_Activity.class);
                    intent.putExtra("type", ""+data.get(i).getPaystatus());
                    intent.putExtra("genre", data.get(i).getGenre());
                    intent.putExtra("appid", data.get(i).getAppid());
                    startActivity(intent);
                }
            });
            adsShowView
                    .setOnViewPagerListener(new AdsShowView.ViewPagerListener() {

                        @Override
                        public void onPageSelected(int index) {
                            // Keeps the search title showing the name of the slide currently in
                            // view.
                            titleSousuoTv.setText(data.get(index).getImgname());
                        }

                    });
        }
    }

    private void init() {
        // This activity implements the helper's OnViewPagerTouchListener interface, whose onMove
        // and onMoveEnded methods below drive the header.
        mViewPagerHeaderHelper = new ViewPagerHeaderHelper(this, this);

        mHeaderLayoutView = findViewById(R.id.header);

        TouchCallbackLayout touchCallbackLayout = (TouchCallbackLayout) findViewById(R.id.layout);
        // Routes intercepted and raw layout touches to onLayoutInterceptTouchEvent and
        // onLayoutTouchEvent below.
        touchCallbackLayout.setTouchEventListener(this);
        // Starts the pager directly beneath the fully expanded header; onMove, headerExpand and
        // headerFold keep it at mHeaderHeight plus the header's translation.
        ViewCompat.setTranslationY(mViewPager, mHeaderHeight);

    }

    public void settitle() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        // Starts transparent to match the expanded header; onMove and onMoveEnded change it as the
        // header folds.
        actionBar.setbackgroundcolor(Color.TRANSPARENT);
        actionBar.setTitleSousuo();
        actionBar.setRightDrawable(R.drawable.xiazai);
        titleSousuoTv = actionBar.getTitleSousuoTv();
    }

    private TextView titleSousuoTv;

    /**
     * 标题栏点击
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.title_sousuo:// 搜索
                Intent intent2 = new Intent(this, SearchActivity.class);
                intent2.putExtra("type", "1");
                startActivity(intent2);
                break;
            case R.id.title_rightf:// 更新
                Intent intent = new Intent(this, Download_Activity.class);
                startActivity(intent);
                break;
            case R.id.title_sousuo_saoma:// 扫码
                Intent intent3 = new Intent(this, CaptureActivity.class);
                startActivity(intent3);
                break;
            case R.id.title_log://头像
                // Opens the profile editor only when App.islog(true) returns true.
                if(App.islog(true)){// 是否登录
                    Intent intentlog = new Intent(this,ModifyingDataActivity.class);// 修改信息界面
                    startActivity(intentlog);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBar.setRightNotice();
        // Falls back to an empty string when the user has no avatar URL.
        String urlHead = "";
        if (App.getUserinfo_Bean().getHeadimg()!=null){
            urlHead = App.getUserinfo_Bean().getHeadimg();
        }
        actionBar.setTitleLog(urlHead);
        MobclickAgent.onResume(this);
        // Fetches only while no entries are loaded, so returning to the tab retries after a failed
        // fetch but never reloads a filled carousel.
        if (data == null || data.size() <= 0) {// 首页图片轮播
            set_viewpager();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化Column栏目项
     */
    private void InitTextView() {
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        horizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        horizontalScrollView.setbg(Color.TRANSPARENT);
        // The pager fills its parent but starts two tab heights down; its translationY then adds
        // mHeaderHeight more.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.topMargin = mTabHeight * 2;
        mViewPager.setLayoutParams(layoutParams);
        initFragment();
    }

    // 栏目菜单item事件监听
    private void initFragment() {
        horizontalScrollView.set_view((int) App.sWidth, 1,
                Constants.getData(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab views carry their index as a text tag; the same index selects the
                        // page and highlights the tab, and the tap also retries a missing
                        // carousel.
                        int i = Integer.parseInt(v.getTag().toString());
                        mViewPager.setCurrentItem(i);
                        horizontalScrollView.selectTab(i);
                        if (data == null || data.size() <= 0) {// 首页图片轮播
                            set_viewpager();
                        }
                    }
                });
        List<Fragment> list = new ArrayList<Fragment>();
        // One ListViewFragment per column id, "0" to "3", in tab order.
        list.add(ListViewFragment.newInstance("0"));
        list.add(ListViewFragment.newInstance("1"));
        list.add(ListViewFragment.newInstance("2"));
        list.add(ListViewFragment.newInstance("3"));
        MyViewPagerAdapter mAdapetr = new MyViewPagerAdapter(
                getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
        // A limit of 5 exceeds the four pages, so no page is destroyed when swiped away.
        mViewPager.setOffscreenPageLimit(5);// 智能缓存的位置
    }

    // 滑动切换监听
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {// 页卡切换..
            mViewPager.setCurrentItem(position);
            // Keeps the tab row's highlight in step with swipes, and uses the page change as
            // another chance to load a missing carousel.
            horizontalScrollView.selectTab(position);
            if (data == null || data.size() <= 0) {// 首页图片轮播
                set_viewpager();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    public void onFragmentAttached(ScrollableListener fragment, int position) {
        // Fragments register under their pager position so that isViewBeingDragged can ask the
        // page on screen.
        mScrollableListenerArrays.put(position, fragment);
    }

    @Override
    public void onFragmentDetached(ScrollableListener fragment, int position) {
        mScrollableListenerArrays.remove(position);
    }

    @Override
    public boolean onLayoutInterceptTouchEvent(MotionEvent ev) {
        // Hands the helper the combined header and tab strip height along with the event.
        return mViewPagerHeaderHelper.onLayoutInterceptTouchEvent(ev, mTabHeight + mHeaderHeight);
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent ev) {
        return mViewPagerHeaderHelper.onLayoutTouchEvent(ev);
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        // A null event is never treated as a drag; otherwise the listener registered for the
        // current page decides.
        if (event == null) {
            return false;
        } else {
            return mScrollableListenerArrays.valueAt(mViewPager.getCurrentItem()).isViewBeingDragged(event);
        }
    }

    @Override
    public void onMoveStarted(float eventY) {
    }

    @Override
    public void onMove(float eventY, float yDx) {
        // yDx is the change since the previous move event, so the new header position is the
        // current translation plus that step.
        float headerTranslationY = ViewCompat.getTranslationY(mHeaderLayoutView) + yDx;
        // Dragged past fully open: snap to expanded with zero duration and a transparent bar.
        if (headerTranslationY >= 0) {
            actionBar.setbackgroundcolor(getResources().getColor(R.color.transparent));
            headerExpand(0);
        } else if (headerTranslationY <= -mHeaderHeight) {
            actionBar.setbackgroundcolor(getResources().getColor(R.color.c_1bb4fa));
            headerFold(0);
        } else {
            // 标题栏透明度随头部折叠程度变化
            int col = (int) (255d * 100 / mHeaderHeight * -headerTranslationY / 100);
            if (col < 0) {
                col = 0;
            } else if (col > 255) {
                col = 255;
            }
            // Pads to two hex digits so the string stays #AARRGGBB: 127 becomes "7f" for
            // #7f1bb4fa, and 5 becomes "05".
            String alphaHex = Integer.toHexString(col);
            if (alphaHex.length() < 2) {
                alphaHex = "0" + alphaHex;
            }
            actionBar.setbackgroundcolor(Color.parseColor("#" + alphaHex + "1bb4fa"));
            // Zero-duration animations move the header and pager with the finger, keeping the
            // pager mHeaderHeight below the header's offset.
            ViewCompat.animate(mHeaderLayoutView).translationY(headerTranslationY).setDuration(0).start();
            ViewCompat.animate(mViewPager).translationY(mHeaderHeight + headerTranslationY).setDuration(0).start();
        }
    }

    @Override
    public void onMoveEnded(boolean isFling, float flingVelocityY) {
        float headerY = ViewCompat.getTranslationY(mHeaderLayoutView);
        // Already resting fully open or fully folded, so there is nothing to snap.
        if (headerY == 0 || headerY == -mHeaderHeight) {

        } else if ((mViewPagerHeaderHelper.getInitialMotionY() - mViewPagerHeaderHelper.getLastMotionY()) < -mTouchSlop) {
            actionBar.setbackgroundcolor(Color.TRANSPARENT);
            headerExpand(headerMoveDuration(true, headerY, isFling, flingVelocityY));
        } else if ((mViewPagerHeaderHelper.getInitialMotionY() - mViewPagerHeaderHelper.getLastMotionY()) > mTouchSlop) {
            actionBar.setbackgroundcolor(getResources().getColor(R.color.c_1bb4fa));
            headerFold(headerMoveDuration(false, headerY, isFling, flingVelocityY));
        } else if (headerY > -mHeaderHeight / 2.0f) {
            actionBar.setbackgroundcolor(Color.TRANSPARENT);
            headerExpand(headerMoveDuration(true, headerY, isFling, flingVelocityY));
        } else {
            actionBar.setbackgroundcolor(getResources().getColor(R.color.c_1bb4fa));
            headerFold(headerMoveDuration(false, headerY, isFling, flingVelocityY));
        }
    }

    private long headerMoveDuration(boolean isExpand, float currentHeaderY,
                                    boolean isFling, float velocityY) {
        // Releases without a fling always use the fixed 200 ms.
        if (!isFling) {
            return DEFAULT_DURATION;
        } else {
            // Distance left to travel: when expanding, the part folded away; when folding, the
            // part still showing.
            float distance = isExpand ? Math.abs(currentHeaderY) : Math.abs(mHeaderHeight) - Math.abs(currentHeaderY);

            // Time to cover the remaining distance at the fling speed, converted to px/ms and
            // stretched by the damping factor, e.g. 300 px left at 3000 px/s gives 300 / 3 * 1.5 =
            // 150 ms.
            long duration = (long) (distance / (Math.abs(velocityY) / 1000f) * DEFAULT_DAMPING);

            // Capped at DEFAULT_DURATION; a zero velocity makes the quotient infinite, which casts
            // to Long.MAX_VALUE and is cut to 200.
            if (duration > DEFAULT_DURATION) {
                duration = DEFAULT_DURATION;
            }

            return duration;
        }
    }

    private final long DEFAULT_DURATION = 200L;
    private final float DEFAULT_DAMPING = 1.5f;


    private void headerFold(long duration) {
        // Folds fully: the header shifts up by mHeaderHeight, the pager returns to translation 0,
        // and the helper is told the header is collapsed.
        ViewCompat.animate(mHeaderLayoutView).translationY(-mHeaderHeight).setDuration(duration).setInterpolator(mInterpolator).start();
        ViewCompat.animate(mViewPager).translationY(0).setDuration(duration).setInterpolator(mInterpolator).start();
        mViewPagerHeaderHelper.setHeaderExpand(false);
    }

    private void headerExpand(long duration) {
        // Reverses headerFold: the header goes back to 0, the pager back to mHeaderHeight, and the
        // helper is told the header is expanded.
        ViewCompat.animate(mHeaderLayoutView).translationY(0).setDuration(duration).setInterpolator(mInterpolator).start();
        ViewCompat.animate(mViewPager).translationY(mHeaderHeight).setDuration(duration).setInterpolator(mInterpolator).start();
        mViewPagerHeaderHelper.setHeaderExpand(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are reported as unhandled and skip the base Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
