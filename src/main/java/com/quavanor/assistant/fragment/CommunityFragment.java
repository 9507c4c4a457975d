/*
 * Shows a pull-to-refresh list of developer posts for one category index, loads its pages from a
 * server, and lets the user like a post, open its author or open its detail. The first page loads
 * when the page is visible and the list is empty. The trigger is onActivityCreated,
 * setUserVisibleHint or the reload button. set_list(id) fetches a page, and the response either
 * replaces data (first page) or is appended to it (next page, keyed by the last item's id).
 * DeveloperStateAdapter reads the shared data field directly, so list changes show only after
 * notifyDataSetChanged, which loads and onResume call. updatatotal and updataComment let outside
 * code patch a post's counts by id.
 */
package com.quavanor.assistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.assistant.App;
import com.quavanor.assistant.MyMessageInfoActivity;
import com.quavanor.assistant.R;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.CircleImageView;
import com.quavanor.view.MyPraiseView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 开发者社区页面
 */
public class CommunityFragment extends Fragment {

    /**
     * Rows shown by the adapter: created empty in set_list(), replaced by a first-page response
     * list, and appended to by next-page responses.
     */
    private List<DeveloperStateBean.DeveloperState> data;
    private DeveloperStateAdapter adapterlist;
    private PullToRefreshListView mListView;
    /**
     * Last parsed response of any page; pull-up reads its status and last item to decide whether
     * to load more and from where.
     */
    private DeveloperStateBean developerStateBean;
    private View progressView;
    /**
     * Category sent with every list request, filled from the arguments in onActivityCreated.
     */
    private String index;


    /**
     * Stores index in the arguments under the key "CommunityFragment", which onActivityCreated
     * reads back.
     */
    public static CommunityFragment newInstance(String index) {
        CommunityFragment communityFragment = new CommunityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CommunityFragment", index);
        communityFragment.setArguments(bundle);
        return communityFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.hot_list, container, false);
        mListView = (PullToRefreshListView) inflate.findViewById(R.id.xlist);
        progressView = inflate.findViewById(R.id.list_pb);
        // While the adapter is empty, the list shows progressView instead of rows.
        mListView.setEmptyView(progressView);
        inflate.findViewById(R.id.chongxinjiazai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pulls are disabled during the reload, and the request callbacks set the mode
                // again from the row count. An empty id is handled like null, so this reloads the
                // first page.
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                set_list("");
            }
        });
        return inflate;
    }

    /**
     * Sets up the empty backing list, the adapter and the pull and click listeners. It must run
     * before any load, since getCount reads data.
     */
    private void set_list() {
        data = new ArrayList<>();
        adapterlist = new DeveloperStateAdapter();
        mListView.setAdapter(adapterlist);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down reloads the first page, which replaces data.
                set_list(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads more only when the last response was a 200 with items, and uses the id of
                // that response's last item as the cursor. After a 103 or unparseable reply the
                // bean fails this test, so further pulls just show the no-more label.
                if (developerStateBean != null && "200".equals(developerStateBean.getStatus()) && developerStateBean.getData() != null && developerStateBean.getData().size() > 0) {
                    set_list(developerStateBean.getData().get(developerStateBean.getData().size() - 1).getId());
                } else {
                    mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getActivity().getString(R.string.meiyouxiayiye));// 最后加载
                    mListView.onRefreshComplete();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list count its header row, so one is
                // subtracted to index data: tapping position 3 opens data.get(2).
                position = position -1;
                Logout.log(position);

                Intent intent = new Intent(getActivity(), MyMessageInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeveloperState", data.get(position));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }


        });
    }


    /**
     * Requests one page: a null or empty id asks for the first page, and any other id asks for the
     * page after that item. Both callbacks return early once the fragment has no activity, so a
     * detached page is not touched.
     */
    private void set_list(final String id) {
        // The list is made visible before the request and is hidden again only if the load leaves
        // data empty.
        set_pb(true);
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getActivity().getString(R.string.xlistview_header_hint_loading));
        String url = UrlUtils.getNewslist("1", id, index, false);
        Logout.log("url:" + url);
        HttpManager.get(null, url, new SimpleRequestCallback<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                if (getActivity() == null) {
                    return;
                }
                mListView.onRefreshComplete();
                Logout.log("msg:" + msg);
                // On failure the existing rows stay. With 10 or more rows pull-up is allowed, with
                // 1 to 9 only pull-down, and with none the list is hidden.
                if (data != null && data.size() > 0) {
                    if (data.size() >= 10) {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    set_pb(false);
                }
                ToolUtils.showToast(getActivity(), getActivity().getResources().getText(R.string.wangluo).toString());

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                if (getActivity() == null) {
                    return;
                }

                Logout.log("responseInfo:" + responseInfo.result);
                developerStateBean = JsonUtils.getObject(responseInfo.result, DeveloperStateBean.class);

                Logout.log(developerStateBean == null);
                // True for next-page requests and for failed or non-200 responses, so only a 200
                // reply to a first-page request reaches the else branch. Here a 200 appends the
                // page and a 103 marks the end.
                if (id != null && !"".equals(id) || developerStateBean == null || !"200".equals(developerStateBean.getStatus())) {
                    if (developerStateBean != null && "200".equals(developerStateBean.getStatus())) {
                        data.addAll(developerStateBean.getData());
                    } else if (developerStateBean != null && "103".equals(developerStateBean.getStatus())) {
                        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getActivity().getString(R.string.meiyouxiayiye));// 最后加载
                    }
                } else {
                    // The response list becomes the backing list itself (an empty one when absent);
                    // later next-page calls append into this same object.
                    data = developerStateBean.getData() != null ? developerStateBean.getData() : new ArrayList<>();
                }
                // Same mode rule as on failure: 25 rows give BOTH, 4 rows give PULL_FROM_START.
                if (data != null && data.size() > 0) {
                    if (data.size() >= 10) {
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    adapterlist.notifyDataSetChanged();
                } else {
                    set_pb(false);
                }

                // Ends the refresh indicator in every outcome of a parsed reply.
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * true shows the list and false hides it; does nothing before the view exists.
     */
    private void set_pb(boolean is) {
        if (mListView != null) {
            if (is) {
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set_list() runs first so data and the adapter exist, and index is read next so that the
        // load triggered below sends it.
        set_list();
        if (index == null || "".equals(index)) {
            index = getArguments().getString("CommunityFragment");
        }
        // Replays the current hint so the first load starts if the page is already visible, since
        // earlier hint calls were skipped while mListView was null.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 当 VISIBLE 并且 数据为空 的时候才进行加载操作
        if (isVisibleToUser && mListView != null && (data == null || !(data.size() > 0))) {
            // Pulls stay disabled until the first page arrives, and then the callbacks set the
            // mode from the row count.
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            set_list(null);
        }
    }

    /**
     * Marks the first post with the given id as liked and sets its like total. Does nothing on an
     * empty list and does not redraw; onResume does that.
     */
    public void updatatotal(String id, String total) {
        if (data == null || !(data.size() > 0)) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Logout.log(data.get(i).getId());
            if (data.get(i).getId().equals(id)) {
                data.get(i).setTotal(total);
                data.get(i).setIflike("1");
                return;
            }
        }
    }

    /**
     * Sets the comment total of the first post with the given id. Like updatatotal, it leaves the
     * redraw to onResume or the next notify.
     */
    public void updataComment(String id, String comment) {
        if (data == null || !(data.size() > 0)) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Logout.log(data.get(i).getId());
            if (data.get(i).getId().equals(id)) {
                data.get(i).setComment_total(comment);
                return;
            }
        }
    }

    @Override
    public void onResume() {
        // Redraws the rows so values changed through updatatotal or updataComment show when the
        // page resumes. adapterlist is null only before onActivityCreated.
        if (adapterlist != null) {
            adapterlist.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Binds each DeveloperState in data to a layout_message row. It reads the fragment's data
     * field on every call, so a replaced list is picked up at the next notify.
     */
    public class DeveloperStateAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its child views are looked
            // up once and kept as the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(getActivity(), R.layout.layout_message, null);
                holder.mess_headll = convertView.findViewById(R.id.mess_headll);
                holder.tv_message_nickname = (TextView) convertView.findViewById(R.id.tv_message_nickname);
                holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
                holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_message_avatar);
                holder.img = (ImageView) convertView.findViewById(R.id.iv_message_url);
                holder.is_good = (MyPraiseView) convertView.findViewById(R.id.is_good);
                holder.is_good.setGravity(2);
                holder.tv_is_pl = (TextView) convertView.findViewById(R.id.tv_is_pl);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_message_nickname.setSelected("1".equals(data.get(position).getSex()));
            holder.tv_message_nickname.setText(data.get(position).getNickname());

            // add_time is parsed as a number and shown as month/day hour:minute.
            holder.tv_message_time.setText(ToolUtils.convertToTime(Long.parseLong(data.get(position).getAdd_time()), "MM/dd HH:mm"));
            holder.tv_message_content.setText(data.get(position).getContent());
            Image_Utils.getSingleton(getActivity()).display(holder.avatar, data.get(position).getHeadimg());
            holder.tv_is_pl.setText(data.get(position).getComment_total());
            holder.is_good.settv(data.get(position).getTotal());

            // A post without an image hides the image view, which clears it on recycled rows that
            // showed one.
            if (!TextUtils.isEmpty(data.get(position).getImg())) {
                holder.img.setVisibility(View.VISIBLE);
                int height = data.get(position).getHeight();
                int width = data.get(position).getWidth();
                // Scales the image so its longer side is at most half the screen width, keeping
                // the aspect ratio. With sWidth 1080, a 600x900 image gives height 540 and width
                // 600*540/900 = 360.
                if (height < width) {
                    // Only shrinks, never enlarges. A landscape image wider than half the screen
                    // gets width sWidth/2 and its height scaled by the same factor: with sWidth
                    // 1080, an 800x400 image becomes 540x270. Square images take the else branch.
                    if (width > App.sWidth / 2.0f) {
                        height = (int) (height * (App.sWidth / 2.0f * 100.00D / width / 100.00D));
                        width = (int) (App.sWidth / 2.0f);
                    }
                } else {
                    if (height > App.sWidth / 2.0f) {
                        width = (int) (width * (App.sWidth / 2.0f * 100.00D / height / 100.00D));
                        height = (int) (App.sWidth / 2.0f);
                    }
                }

                // Sets an explicit size on every bind, since a recycled row would otherwise keep
                // the previous image's size.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                holder.img.setLayoutParams(layoutParams);
                Image_Utils.getSingleton(getActivity()).display(holder.img, data.get(position).getImg());
            } else {
                holder.img.setVisibility(View.GONE);
            }


            holder.is_good.setSelected("1".equals(data.get(position).getIflike()));
            holder.is_good.setTag(position + "");

            // Listeners are set on every bind so recycled rows act on their current position, not
            // the one they were created for.
            holder.mess_headll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.getDeveloperinfo(getActivity(), data.get(position).getU_id());
                }
            });

            final ViewHolder finalHolder = holder;
            // Returns true only when this tap adds a new like. When App.islog(true) is false or
            // the post is already liked, nothing changes and it returns false.
            holder.is_good.setOnclick(new MyPraiseView.onClick() {
                @Override
                public boolean onck() {
                    boolean liked;
                    if (App.islog(true)) {
                        if (!"1".equals(data.get(position).getIflike())) {
                            data.get(position).setIflike("1");
                            // The total is a numeric string: "7" becomes "8". The local state and
                            // view are updated before the request is sent.
                            String total = String.valueOf(Integer.parseInt(data.get(position).getTotal()) + 1);
                            data.get(position).setTotal(total);
                            finalHolder.is_good.settv(total);

                            finalHolder.is_good.setSelected(true);
                            String likeUrl = UrlUtils.getLike(App.getUserinfo_Bean().getU_id(), data.get(position).getId(), App.sign, 1);
                            // No callback is passed, so the server's reply is not read.
                            HttpManager.get(null, likeUrl, null);
                            liked = true;
                        } else {
                            liked = false;
                        }
                    } else {
                        liked = false;
                    }
                    return liked;
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag so findViewById runs once per
         * inflated row.
         */
        private class ViewHolder {

            TextView tv_is_pl;
            ImageView img;
            MyPraiseView is_good;
            TextView tv_message_nickname;
            TextView tv_message_time;
            TextView tv_message_content;
            CircleImageView avatar;
            View mess_headll;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }
    }

}
