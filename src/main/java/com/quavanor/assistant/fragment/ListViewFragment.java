/*
 * A ViewPager tab that shows a paged list of apps from the server, for one of four categories
 * picked by the "BaseFragment.BUNDLE_FRAGMENT_INDEX" argument. onCreateView finds the list, and
 * onActivityCreated reads the index and calls set_list() to wire the adapter, the refresh and
 * click listeners and a broadcast receiver. It then re-applies the visibility hint, so a visible
 * tab with no data fetches page 1. set_list(int) sends the request, and its callback either
 * replaces or appends the rows, and keeps the last parsed response in appinfoBean, which drives
 * pull-up paging. The isshow flag, kept by onResume, onPause and setUserVisibleHint, gates redraws
 * triggered by broadcasts.
 */
package com.quavanor.assistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.assistant.R;
import com.quavanor.assistant.delegate.AbsListViewDelegate;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.App_listBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class ListViewFragment extends BaseViewPagerFragment {

    /**
     * Rows backing the adapter; a successful page 1 replaces this reference, later pages append to
     * it.
     */
    private List<App_brean> info;
    private Tab_List_Adapter adapterlist;
    /**
     * True only while the tab is both resumed and visible to the user; Myreceiver redraws only
     * when it is set.
     */
    private boolean isshow = false;

    /**
     * The index string is stored under the same key that onActivityCreated and setUserVisibleHint
     * read back, so both must keep the same spelling.
     */
    public static ListViewFragment newInstance(String index) {
        ListViewFragment mFragment = new ListViewFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("BaseFragment.BUNDLE_FRAGMENT_INDEX", index);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    private AbsListViewDelegate mAbsListViewDelegate = new AbsListViewDelegate();
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_list, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.xlist);
        progressView = view.findViewById(R.id.list_pb);
        // The list view is hidden or shown through set_pb, and it uses the progress bar as its
        // empty view.
        mListView.setEmptyView(progressView);
        view.findViewById(R.id.chongxinjiazai).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both pull gestures are disabled while the reload runs; the response
                        // callback enables them again if enough rows arrive.
                        mListView.setMode(Mode.DISABLED);
                        set_list(1);
                    }
                });

        return view;
    }

    /**
     * Despite its name, this toggles the list view itself: true makes it VISIBLE and false makes
     * it GONE, and it does nothing before onCreateView has set mListView.
     */
    private void set_pb(boolean visible) {
        if (mListView != null) {
            if (visible) {
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    private String index;
    private PullToRefreshListView mListView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The index is read from the arguments only if setUserVisibleHint has not already filled
        // it in.
        if (index == null || "".equals(index)) {
            index = getArguments().getString("BaseFragment.BUNDLE_FRAGMENT_INDEX");
        }
        set_list();
        // Re-applying the hint now that the view and adapter exist lets a tab that is already
        // visible start its first load, because setUserVisibleHint skips loading while mListView
        // is null.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * Last parsed response, stored whatever its status, so it may hold a non-"200" reply; pull-up
     * paging reads its page counts.
     */
    private App_listBean appinfoBean;

    /**
     * This must run after onCreateView, because it uses mListView's refreshable view for the
     * adapter; it sets up wiring only and fetches nothing itself.
     */
    private void set_list() {
        info = new ArrayList<App_brean>();
        adapterlist = new Tab_List_Adapter(getActivity(), info, true,
                mListView.getRefreshableView());
        mListView.setAdapter(adapterlist);
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                set_list(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page counts come from the most recent response, so once the last page has
                // loaded (for example now 3 of 3) the footer shows the meiyouxiayiye text instead
                // of requesting more.
                if (appinfoBean != null && appinfoBean.getData() != null
                        && appinfoBean.getData().getInfo() != null
                        && appinfoBean.getData().getInfo().size() > 0) {
                    // With 5 total and 2 current, page 3 is loaded.
                    int totalPages = appinfoBean.getData().getTotalPages();
                    int nowPages = appinfoBean.getData().getNowPages();
                    if (totalPages > nowPages) {
                        set_list(nowPages+1);
                    } else {
                        mListView.getLoadingLayoutProxy(false, true)
                                .setRefreshingLabel(
                                        getActivity().getString(
                                                R.string.meiyouxiayiye));
                        // No request is sent on this branch, so the refresh state has to be ended
                        // here or the footer would keep spinning.
                        mListView.onRefreshComplete();
                    }
                } else {
                    mListView.getLoadingLayoutProxy(false, true)
                            .setRefreshingLabel(
                                    getActivity().getString(
                                            R.string.meiyouxiayiye));
                    mListView.onRefreshComplete();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Logout.log(position);
                Logout.log("arg2:" + position);
                // the list view's first position is taken by the pull-to-refresh header
                IntentUtils.getApp_info(getActivity(), info.get(position - 1)
                        .getPaystatus(), info.get(position - 1).getGenre(), info
                        .get(position - 1).getAppid(), false);
            }
        });
        // The receiver is registered at most once, because setmyr checks whether myreceiver is
        // already set.
        setmyr();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // myreceiver stays null if set_list() never ran, so there is nothing to unregister.
        if (myreceiver != null) {
            getActivity().unregisterReceiver(myreceiver);
        }
    }

    /**
     * Redraws the rows on the "com.quavanor.assistant.type" broadcast, but only while the tab is
     * shown.
     */
    public class Myreceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isshow && adapterlist != null) {
                adapterlist.notifyDataSetChanged();
            }
        }
    }

    private Myreceiver myreceiver;

    /**
     * It registers on the host activity, which is why onDestroy unregisters it through
     * getActivity().
     */
    private void setmyr() {
        if (myreceiver == null) {
            myreceiver = new Myreceiver();
            IntentFilter filter = new IntentFilter("com.quavanor.assistant.type");
            getActivity().registerReceiver(myreceiver, filter);
        }
    }

    /**
     * Index "0" to "3" selects one of four category codes for UrlUtils.getHomelist together with
     * the page number.
     */
    private void set_list(final int page) {
        set_pb(true);
        String url = "";
        if ("0".equals(index)) {
            url = UrlUtils.getHomelist(getActivity(), page, "rm");
        } else if ("1".equals(index)) {
            url = UrlUtils.getHomelist(getActivity(), page, "qxw");
        } else if ("2".equals(index)) {
            url = UrlUtils.getHomelist(getActivity(), page, "nan");
        } else if ("3".equals(index)) {
            url = UrlUtils.getHomelist(getActivity(), page, "nv");
        }
        Logout.log("url:" + url);
        // The footer's refreshing label is reset to the loading text, because the pull-up handler
        // may have changed it to the end-of-list text earlier.
        if (mListView != null) {
            mListView.getLoadingLayoutProxy(false, true)
                    .setRefreshingLabel(
                            getActivity().getString(
                                    R.string.xlistview_header_hint_loading));
        }
        HttpManager.get(
                null,
                url,
                new SimpleRequestCallback<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        // If the fragment has detached by the time the request fails, it returns
                        // before touching any views or resources.
                        if (getActivity() == null) return;
                        mListView.onRefreshComplete();
                        Logout.log("msg:" + msg);
                        // On failure the rows already loaded are kept and redrawn; only when there
                        // are none is the list hidden. A network toast is shown in both cases.
                        if (info != null && info.size() > 0) {
                            if (info.size() >= 20) {
                                mListView.setMode(Mode.BOTH);
                            } else {
                                mListView.setMode(Mode.DISABLED);
                            }
                            adapterlist.notifyDataSetChanged(info);
                        } else {
                            set_pb(false);
                        }
                        ToolUtils.showToast(getActivity(), getActivity()
                                .getResources().getText(R.string.wangluo)
                                .toString());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        Logout.log("responseInfo:" + responseInfo.result);
                        appinfoBean = JsonUtils.getObject(responseInfo.result,
                                App_listBean.class);

                        // Page 1 replaces the rows and any later page appends to them; a reply
                        // that does not parse or has a status other than "200" leaves info as it
                        // was. For example, 20 rows plus a page 2 of 20 gives 40.
                        if (page == 1
                                && appinfoBean != null
                                && "200".equals(appinfoBean.getStatus())) {
                            info = appinfoBean.getData().getInfo();
                        } else if (appinfoBean != null
                                && "200".equals(appinfoBean.getStatus())) {
                            info.addAll(appinfoBean.getData().getInfo());
                        }

                        // With 20 or more rows both pull gestures are enabled; with 1 to 19 both
                        // are disabled, so a first page of 15 rows cannot be pulled at all.
                        if (info != null && info.size() > 0) {
                                if (info.size() >= 20) {
                                    mListView.setMode(Mode.BOTH);
                                } else {
                                    mListView.setMode(Mode.DISABLED);
                                }
                            adapterlist.notifyDataSetChanged(info);
                        } else {
                            set_pb(false);
                        }
                        mListView.onRefreshComplete();
                    }

                });
    }

    @Override
    public boolean isViewBeingDragged(MotionEvent event) {
        // Drag detection is left to the shared delegate, passing this tab's pull-to-refresh list.
        return mAbsListViewDelegate.isViewBeingDragged(event, mListView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // isshow is set again on resume, so broadcast redraws start again only if the tab is the
        // visible one.
        isshow = getUserVisibleHint();
        if (getUserVisibleHint() && isshow) {
            if (adapterlist != null) {
                adapterlist.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        // isshow is cleared before the superclass pauses, so broadcasts that arrive while paused
        // are ignored.
        isshow = false;
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isshow = isVisibleToUser;
        if (isVisibleToUser) {
            if (adapterlist != null) {
                adapterlist.notifyDataSetChanged();
            }
            // A fetch happens only when there is no data yet, so switching back to a tab that has
            // loaded just redraws its rows.
            if (appinfoBean == null || appinfoBean.getData() == null
                    || appinfoBean.getData().getInfo() == null
                    || appinfoBean.getData().getInfo().size() <= 0) {
                // This may be called before onActivityCreated, so the index is read from the
                // arguments here as well.
                if (index == null || "".equals(index)) {
                    index = getArguments().getString(
                            "BaseFragment.BUNDLE_FRAGMENT_INDEX");
                }
                // Before onCreateView there is no list to load into; onActivityCreated calls this
                // method again once the view exists.
                if (mListView != null) {
                    mListView.setMode(Mode.DISABLED);
                    set_list(1);
                }
            }
        }
    }
}
