/*
 * Shows a pull-to-refresh, paged list of developer state posts for one column id. The list has a
 * normal mode (type 1) and a manage mode (type 2), which adds a delete button to each row.
 * newInstance stores the column id and mode as arguments. onActivityCreated wires the action bar
 * and list, and setUserVisibleHint starts the first load when the list is empty. set_list(String)
 * fetches a page into the static datas list, which the adapter reads directly and the static
 * updaters patch by id. Deletes go through DeleteDialog, which calls back into onClick with the
 * chosen row index. New posts from SubmitCommentActivity are put at the top of the list.
 */
package com.quavanor.assistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.assistant.App;
import com.quavanor.assistant.MyMessageInfoActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SubmitCommentActivity;
import com.quavanor.assistant.dialog.DeleteDialog;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.bean.DeveloperStateBean.DeveloperState;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.FragmentUtils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.quavanor.view.MyPraiseView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 开发者状态 列表*/
public class DeveloperStateFrament extends Fragment implements OnClickListener{
    /**
     * 数据*/
    private static List<DeveloperState> datas;
    /**
     * adpter*/
    private DeveloperStateAdapter adapterlist;
    /**
     * view*/
    private PullToRefreshListView mListView;
    private ActionBar actionBar;
    private View loadingView;
    /**
     * Created on the first delete tap. Its index holds the row waiting for deletion and is set
     * back to -1 after a cancel or a successful delete.
     */
    private DeleteDialog deleteDialog;
    /**
     * Holds the most recent parsed response. Pull-up paging reads the id of its last item as the
     * cursor for the next page.
     */
    private DeveloperStateBean developerStateBean;
    private String index;//栏目id
    private int type;//type 1开发状态   2 管理状态
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The hot_list layout supplies the list, the loading view, the reload button and, used
        // later, the action bar and the input entry.
        View view=inflater.inflate(R.layout.hot_list, container ,false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.xlist);
        loadingView=view.findViewById(R.id.list_pb);
        // Reload turns off pulling while the request runs. An empty id is treated like null by the
        // success handler, so the first page replaces the list.
        view.findViewById(R.id.chongxinjiazai).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mListView.setMode(Mode.DISABLED);
                set_list("");
            }
        });
        // With the loading view as the empty view, the progress view shows whenever the adapter
        // has no rows.
        mListView.setEmptyView(loadingView);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the arguments written by newInstance, and the keys must match the ones used there.
        index=getArguments().getString("DeveloperStateFrament");
        type=getArguments().getInt("type");
        actionBar = (ActionBar) getView().findViewById(R.id.actionbar);
        Logout.log("index"+index);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setLeftDrawable(R.drawable.back);
        // In manage mode, back returns to normal mode instead of leaving. Only in normal mode does
        // it remove the fragment.
        getView().findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (type==2) {
                type=1;
                setview();
            }else {
                FragmentUtils.removeFragment(getActivity());
            }
            }
        });
        // set_list() creates the adapter and listeners first, so the notify at the end of setview
        // has an adapter to refresh.
        set_list();
        setview();
        // setUserVisibleHint may have run before the view existed, when mListView was still null.
        // Calling it again now triggers the initial fetch.
        setUserVisibleHint(getUserVisibleHint());
    }
    /**按键事件*/
    public void onKeyDown() {
        if (type==2) {
            type=1;
            setview();
        }else {
            FragmentUtils.removeFragment(getActivity());
        }
    }
    /**
     * 开发者状态栏目不同状态下 view的样式*/
    private void setview() {
        View view=getView().findViewById(R.id.state_inputtv);
        if (type==2) {
            view.setVisibility(View.GONE);
            actionBar.setTitleText(R.string.guanlizhuangtai);
            actionBar.setRightDrawable(-1);
            getView().findViewById(R.id.title_rightf).setOnClickListener(null);
        }else {
            actionBar.setTitleText(R.string.wofabude);
            actionBar.setRightDrawable(R.drawable.shanchu);
            // The right icon switches normal mode to manage mode. The type check guards against a
            // listener left over from an earlier state.
            getView().findViewById(R.id.title_rightf).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type==1) {
                        type=2;
                        setview();
                    }
                }
            });
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), SubmitCommentActivity.class);
                    intent.putExtra("type", 2);
                    // Request code 2 is the code that onActivityResult checks before adding the
                    // new post.
                    startActivityForResult(intent, 2);
                }
            });
        }
        // Rows read type while they are bound, so a refresh shows or hides the delete buttons for
        // the new mode.
        if (adapterlist!=null) {
            adapterlist.notifyDataSetChanged();
        }
    }
    /**
     * 列表逻辑*/
    private void set_list() {
        // Starts from an empty static list. This list is shared with the static updaters and with
        // any other instance.
        datas = new ArrayList<>();
        adapterlist = new DeveloperStateAdapter();
        mListView.setAdapter(adapterlist);
        mListView
              .setOnRefreshListener(new OnRefreshListener2<ListView>() {

                  @Override
                  public void onPullDownToRefresh(
                          PullToRefreshBase<ListView> refreshView) {
                      set_list(null);
                  }

                  @Override
                  public void onPullUpToRefresh(
                          PullToRefreshBase<ListView> refreshView) {
                      // Pages only when the last response was status 200 with data. The cursor is
                      // the id of the last item of that last page, which is the last row after an
                      // append.
                      if (developerStateBean != null
                              && "200".equals(developerStateBean.getStatus())
                              && developerStateBean.getData() != null
                              && developerStateBean.getData().size() > 0) {
                          set_list(developerStateBean.getData().get(
                                  developerStateBean.getData().size() - 1).getId());
                      } else {
                          // With no usable last page, the spinner is stopped and nothing more is
                          // loaded.
                          mListView.onRefreshComplete();
                      }

                  }
              });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Positions from the inner ListView count its header row, so the first data row
                // arrives as 1 and becomes index 0.
                arg2-=1;
                Logout.log(arg2);
                Intent intent = new Intent(getActivity(),
                        MyMessageInfoActivity.class);
                Bundle bundle = new Bundle();
                // The cast needs DeveloperState to be Serializable, otherwise it throws
                // ClassCastException.
                bundle.putSerializable("DeveloperState", (Serializable) datas.get(arg2));
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }

        });
    }
    /**列表是否显示*/
    private void set_pb(boolean visible) {
        if (mListView != null) {
            if (visible) {
                mListView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the list's layout space while it hides.
                mListView.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * 列表数据请求
     * @param id 分页参数*/
    private void set_list(final String id) {
        Logout.log("set_list");
        set_pb(true);
        // Sets the footer's refreshing label back to the loading text, because a 103 response
        // earlier may have changed it.
        mListView
            .getLoadingLayoutProxy(false, true)
            .setRefreshingLabel( getActivity().getString(R.string.xlistview_header_hint_loading));
        String url = UrlUtils.getNewslist(index, id, "1", true);
        Logout.log("url:"+url);
        HttpManager.get(null, url, new SimpleRequestCallback<String>() {
            
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                // When the fragment is no longer attached, the UI work is skipped.
                if (getActivity() == null) return;
                mListView.onRefreshComplete();
                Logout.log("msg:"+msg);
                // Rows already loaded stay visible after a failure. The list is hidden only when
                // it is empty.
                if (datas != null && datas.size() > 0) {
                    adapterlist.notifyDataSetChanged();
                }else {
                    set_pb(false);
                }
                ToolUtils.showToast(
        				getActivity(),
        				getActivity().getResources().getString(R.string.wangluo)
        						.toString());
                
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                if (getActivity() == null) return;
                Logout.log("responseInfo:"+responseInfo.result);
                developerStateBean = JsonUtils.getObject(
                        responseInfo.result,
                        DeveloperStateBean.class);
                // A first-page request with status 200 replaces the list with the response data.
                if ((id == null || "".equals(id)) && developerStateBean != null&& "200".equals(developerStateBean.getStatus())) {
                    datas = developerStateBean.getData();
                } else if (developerStateBean != null
                        && "200".equals(developerStateBean.getStatus())) {
                    // A next-page request with status 200 adds the new rows to the end of the
                    // current list.
                    datas.addAll(developerStateBean.getData());
                } else if (developerStateBean != null && "103".equals(developerStateBean.getStatus())) {
                    // Status 103 adds no rows. It only changes the footer label to the
                    // meiyouxiayiye text.
                    mListView.getLoadingLayoutProxy(false, true)
                            .setRefreshingLabel(
                            			getActivity().getString(R.string.meiyouxiayiye));
                }
                if (datas!=null&&datas.size()>0) {
                    // The threshold is on the total row count. For example, 12 rows allow pulling
                    // in both directions, while 7 rows allow only pull-down refresh.
                    if (datas.size() >= 10) {
                        mListView.setMode(Mode.BOTH);
                    } else {
                        mListView.setMode(Mode.PULL_FROM_START);
                    }
                    adapterlist.notifyDataSetChanged();
                }else {
                    set_pb(false);
                }
                 // Runs on every success path, so the pull indicator always stops.
                 mListView.onRefreshComplete();
            }
        });
    }
    /**
     * 判断是否可见
     * 当切换标签时 为false*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (index ==null||"".equals(index)) {
                index=getArguments().getString("DeveloperStateFrament");
                type=getArguments().getInt("type");
            }
            // 没有数据拉取数据
                if (mListView != null && (datas == null || datas.size() <= 0)) {
                    Logout.log("onVisible");
                    // Pulling stays off until the success handler sets the mode from the row
                    // count.
                    mListView.setMode(Mode.DISABLED);
                    set_list(null);
                }
        }
    }
    /**
     * 事件点击*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.delete_quxiao:
            // -1 marks that no row is waiting for deletion.
            deleteDialog.setIndex(-1);   
            deleteDialog.dismiss();
            
            break;
        case R.id.delete_queding:
            deleteDialog.dismiss();
            // The row index comes from the dialog, set by the row's delete button. onSuccess reads
            // the same index again, so it must not change while the request is running.
            String url = UrlUtils.deleteNews(index, datas.get(deleteDialog.getIndex()).getId(), App.sign);
           HttpManager.get(null, url, new SimpleRequestCallback<String>(true,getActivity()) {
                @Override
                public void onFailure(HttpException error, String msg) {
                    
                    super.onFailure(error, msg);
                    ToolUtils.showToast(getActivity(), R.string.shanchushibai);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    // Removes by position, using the dialog index stored when the delete button
                    // was tapped.
                    datas.remove(deleteDialog.getIndex());
                    // After a delete, the paging mode is recomputed from the smaller count, or the
                    // list is hidden once it is empty.
                    if (datas != null && datas.size() > 0) {
                        if (datas.size() >= 10) {
                            mListView.setMode(Mode.BOTH);
                        } else {
                            mListView.setMode(Mode.PULL_FROM_START);
                        }
                    } else {
                        set_pb(false);
                    }
                    deleteDialog.setIndex(-1);
                    adapterlist.notifyDataSetChanged();
                }
           });
            
            break;
        }
        }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        /**
         * 发表动态返回 此动态 在列表最前面*/
        super.onActivityResult(requestCode, resultCode, data);
        // The "result" extra holds the new post as JSON. It is inserted at index 0 so it appears
        // first.
        if (resultCode==Activity.RESULT_OK&&requestCode==2) {
            String iresultjson=data.getStringExtra("result");
            if (iresultjson!=null&&!"".equals(iresultjson)) {
                Logout.log("onActivityResult:"+iresultjson);
                DeveloperState bean=JsonUtils.getObject(iresultjson, DeveloperState.class);
                if (bean != null) {
                    datas.add(0, bean);
                    if (datas!=null&&datas.size()>0) {
                        // Shows the list again in case an earlier empty response had hidden it.
                        set_pb(true);
                        if (datas.size() >= 10) {
                            mListView.setMode(Mode.BOTH);
                        } else {
                            mListView.setMode(Mode.PULL_FROM_START);
                        }
                        if (adapterlist!=null) {
                            adapterlist.notifyDataSetChanged();
                        }
                    } else {
                        set_pb(false);
                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        // Redraws rows on return, so counts patched by the static updaters while away become
        // visible.
        if (adapterlist != null) {
            adapterlist.notifyDataSetChanged();
        }
        super.onResume();
    }
    /**
     * 更新点赞数据*/
    public static void updatatotal(String id,String total) {
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                Logout.log(datas.get(i).getId());
                if (datas.get(i).getId().equals(id)) {
                    datas.get(i).setTotal(total);
                    datas.get(i).setIflike("1");
                    break;
                }
            }
        }
    }
    /**
     * 更新评论数据*/
    public static void updataComment(String id,String total) {
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                Logout.log(datas.get(i).getId());
                if (datas.get(i).getId().equals(id)) {
                    datas.get(i).setComment_total(total);
                    break;
                }
            }
        }
    }
    /**
     * 列表adapter*/
    public class DeveloperStateAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored in the view's tag, so lookups happen
            // once per inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.developerstateitem, null);
                holder.developerstate_iv = (ImageView) convertView
                        .findViewById(R.id.developerstate_iv);
                holder.developerstate_comment = (TextView) convertView
                        .findViewById(R.id.tv_is_pl);
                holder.is_good = (MyPraiseView) convertView
                        .findViewById(R.id.is_good);
                holder.is_good.setGravity(2);
                holder.developerstate_content = (TextView) convertView.findViewById(R.id.developerstate_content);
                holder.developerstate_time = (TextView) convertView.findViewById(R.id.developerstate_time);
                holder.developerstate_bt = (TextView) convertView.findViewById(R.id.developerstate_bt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null or empty image url hides the image, so a recycled row never shows the
            // previous post's picture.
            if (datas.get(position).getImg() != null
                    && !"".equals(datas.get(position).getImg())) {
                holder.developerstate_iv.setVisibility(View.VISIBLE);
                Image_Utils.getSingleton(getActivity()).display(
                        holder.developerstate_iv, datas.get(position).getImg());
            } else {
                holder.developerstate_iv.setVisibility(View.GONE);
            }
            holder.is_good.settv(datas.get(position).getTotal());
            holder.is_good.setSelected("1".equals(datas.get(position)
                    .getIflike()));
            final ViewHolder holderRef= holder;
            holder.is_good.setOnclick(new MyPraiseView.onClick() {
                @Override
                public boolean onck() {
                    // Only logged-in users can like, and each post can be liked once. The count
                    // goes up locally before the request, for example "5" becomes "6". The request
                    // result is ignored, since its callback is null.
                    if (App.islog(true)) {
                        if (!"1".equals(datas.get(position).getIflike())) {
                            datas.get(position).setIflike("1");
                            String total = String.valueOf(Integer
                                    .parseInt(datas.get(position).getTotal()) + 1);
                            datas.get(position).setTotal(total);
                            holderRef.is_good.settv(total);
                            holderRef.is_good.setSelected(true);
                            String url = UrlUtils.getLike(App.getUserinfo_Bean().getU_id(),datas.get(position).getId(),App.sign,1);
                            Logout.log(url);
                            HttpManager.get(null, url, null);
                            return true;
                        }else {
                            ToolUtils.showToast(getActivity(), R.string.yizanguo);
                        }
                    }
                    // Returning false tells the praise view that no like was applied, either
                    // because the user is not logged in or already liked the post.
                    return false;
                }
            });
            holder.developerstate_comment.setVisibility(View.VISIBLE);
            holder.developerstate_comment.setText(datas.get(position)
                    .getComment_total());
            holder.developerstate_content.setText(datas.get(position).getContent());
            // The row position is stored as a string tag and parsed back on click. That gives the
            // dialog the index that onClick later deletes.
            if (type==2) {//管理状态下才有删除按钮
                holder.developerstate_bt.setVisibility(View.VISIBLE);
                holder.developerstate_bt.setTag(position+"");
                holder.developerstate_bt.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (deleteDialog==null) {
                            deleteDialog=new DeleteDialog(getActivity(), DeveloperStateFrament.this);
                        }
                        deleteDialog.setIndex(Integer.parseInt(v.getTag().toString()));
                        deleteDialog.show();
                    }
                });
            }else {
                holder.developerstate_bt.setVisibility(View.GONE);
            }
            // add_time must parse as a long, and it is formatted as month/day hour:minute.
            holder.developerstate_time.setText(ToolUtils.convertToTime(Long.parseLong(datas.get(position).getAdd_time()), "MM/dd HH:mm"));
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private class ViewHolder {
            private ImageView developerstate_iv;
            private TextView developerstate_comment;
            private MyPraiseView is_good;
            private TextView developerstate_content;//内容
            private TextView developerstate_time;//时间
            private TextView developerstate_bt;//管理
        }
    }
    /**
     * 销毁视图时重置type
     */
    @Override
    public void onDestroyView() {
        // Type 0 takes the normal-mode branch in setview. When the view is created again,
        // onActivityCreated reads the type from the arguments.
        type=0;
        super.onDestroyView();
    }
    public int getType() {
        return type;
    }
    /**
     * Changes the mode without refreshing any views. Rows pick it up the next time they are bound.
     */
    public void setType(int type) {
        this.type = type;
    }
    /**
     * The argument keys written here are the ones read in onActivityCreated and
     * setUserVisibleHint.
     */
    public static DeveloperStateFrament newInstance(String id ,int type){
        DeveloperStateFrament fragment=new DeveloperStateFrament();
       Bundle bundle=new Bundle();
       bundle.putString("DeveloperStateFrament", id);
       bundle.putInt("type", type);
       fragment.setArguments(bundle);
       return fragment;
    }
}
