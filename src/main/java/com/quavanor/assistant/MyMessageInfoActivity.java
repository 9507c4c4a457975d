/*
 * Shows one developer status post with its comments listed beneath it. The post arrives as the
 * serializable extra "DeveloperState", which the header, the like action and every comment request
 * read, so it must be present before initView runs. Comments load in pages through
 * getPushMessageCommentList: the first call passes a null id, later pulls from the end pass the
 * adapter's id, and pulling is turned on only once at least 20 items are listed. Likes and new
 * comments update developerState, the header views and DeveloperStateFrament's copy together,
 * without waiting for a server reply.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.MessageCommentAdapter;
import com.quavanor.assistant.fragment.DeveloperStateFrament;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.bean.MessageComment;
import com.quavanor.bean.MessageDataCommentInfo;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.quavanor.view.CircleImageView;
import com.quavanor.view.MyPraiseView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能说明：消息详情页
 */
public class MyMessageInfoActivity extends Activity {
    /**
     * Pull-to-refresh wrapper; the inner ListView, which holds the header, is reached through
     * getRefreshableView().
     */
    private PullToRefreshListView listView;
    private MessageCommentAdapter adapter;
    private ActionBar actionBar;
    private MyPraiseView is_good;
    private PopupWindow popupWindow;
    private DeveloperStateBean.DeveloperState developerState;//开发者状态
    private TextView tv_is_pl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_comment);
        init();
    }
    private void init() {
        Tuichu.getSingleton().addActivity(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        title();
        // Read before initView because both the header and the first request dereference it.
        developerState = (DeveloperStateBean.DeveloperState) this.getIntent().getSerializableExtra("DeveloperState");
        initView();
    }

    private void title() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitleText("状态详情");
        actionBar.setLeftDrawable(R.drawable.back);
    }

    private void initView() {
        adapter = new MessageCommentAdapter(this, listView.getRefreshableView());
        listView.setAdapter(adapter);
        // Pulling stays off until the first reply shows whether more comments may exist.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A load starts only while a pull is in progress, and the value
                // adapter.getId(false) returns is passed as the paging id.
                if (listView.isRefreshing()) {
                    getPushMessageCommentList(adapter.getId(false));
                }
            }
        });
        listView.getRefreshableView().addHeaderView(addHeaderView());
        //第一次进入
        getPushMessageCommentList(null);
    }

    /**
     * 评论列表
     */
    private void getPushMessageCommentList(String id){
        // The id is null on the first call and the adapter's id on later pulls. The other
        // arguments are the post author's u_id, the current user's u_id and the post id.
        final String url = UrlUtils.getNewsdetails(developerState.getU_id(), App.getUserinfo_Bean().getU_id(), developerState.getId(), id);
        HttpManager.get(null, url, new SimpleRequestCallback<String>(){
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                // Ends the pull animation so that a failed request does not leave the list stuck
                // refreshing.
                MyMessageInfoActivity.this.listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Logout.log("Mymessageinfo:"+responseInfo.result);
                MessageComment info = JsonUtils.getObject(responseInfo.result, MessageComment.class);
                // Status 200 adds the returned items, or passes null when none came back. Status
                // 103 only shows a toast and adds nothing. Any other status, or a null parse, also
                // passes null.
                if(info!=null&&info.status==200){
                    if (info.datas != null) {
                        adapter.addItems(info.datas);
                    }else{
                        adapter.addItems(null);
                    }
                }else if(info!=null&&info.status==103){
                    ToolUtils.showToast(MyMessageInfoActivity.this, R.string.data_not_more);
                }else{
                    adapter.addItems(null);
                }
                listView.onRefreshComplete();
                // The check uses the adapter's running total, not the size of this page. For
                // example, 12 items in all keep the list static, while 20 or more allow loading
                // from the end.
                if (adapter.getCount() < 20) {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        });
    }
    /**
     * Builds the post header once from developerState. After that, its counts change only through
     * the like and comment handlers, never through a server refresh.
     */
    private View addHeaderView(){
        View view= View.inflate(this,R.layout.layout_message,null);
        View head=view.findViewById(R.id.mess_headll);
        TextView tv_message_nickname=(TextView)view.findViewById(R.id.tv_message_nickname);
        TextView tv_message_time = (TextView)view.findViewById(R.id.tv_message_time);
        TextView tv_message_content = (TextView)view.findViewById(R.id.tv_message_content);
        CircleImageView avatar = (CircleImageView)view.findViewById(R.id.civ_message_avatar);
        ImageView img=(ImageView)view.findViewById(R.id.iv_message_url);
        is_good = (MyPraiseView) view.findViewById(R.id.is_good);
        is_good.setGravity(2);
        tv_is_pl=(TextView)view.findViewById(R.id.tv_is_pl);
        // The comment count and the like total are shown exactly as the strings held in
        // developerState.
        tv_is_pl.setText(developerState.getComment_total());
        is_good.settv(developerState.getTotal());
        is_good.setSelected("1".equals(developerState.getIflike()));
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the author area passes the author's u_id to
                // IntentUtils.getDeveloperinfo.
                IntentUtils.getDeveloperinfo(MyMessageInfoActivity.this, developerState.getU_id());
            }
        });
        is_good.setOnclick(new MyPraiseView.onClick() {
            @Override
            public boolean onck() {
                // Returns true only when a like is newly applied; a user who is not logged in or
                // has already liked gets false. The count rises locally first, for example total
                // "7" becomes "8", and the like request is sent with no callback, so its reply is
                // never checked. total must parse as a decimal integer.
                if (App.islog(true)) {
                    if (!"1".equals(developerState.getIflike())) { //未赞
                        MyMessageInfoActivity.this.developerState.setIflike("1");
                        String newTotal = String.valueOf(Integer.parseInt(developerState.getTotal()) + 1);
                        MyMessageInfoActivity.this.developerState.setTotal(newTotal);
                        is_good.settv(newTotal);
                        is_good.setSelected(true);
                        //修改本地数据
                        final String url = UrlUtils.getLike(App.getUserinfo_Bean().getU_id(), developerState.getId(), App.sign, 1);
                        HttpManager.get(null, url, null);
                        DeveloperStateFrament.updatatotal(developerState.getId(), newTotal);
                        return true;
                    } else { //已赞
                        ToolUtils.showToast(MyMessageInfoActivity.this, R.string.yizanguo);
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        Image_Utils.getSingleton(MyMessageInfoActivity.this).display(avatar, developerState.getHeadimg());
        // A portrait image has its width capped at half the screen width, and a landscape or
        // square image has its height capped, keeping the ratio. On a 1080 wide screen (cap 540),
        // a 900x1200 image becomes 540x720 and a 1600x900 one becomes 960x540. Images already
        // under the cap keep their size.
        if(!TextUtils.isEmpty(developerState.getImg())){
            int height=developerState.getHeight();
            int width=developerState.getWidth();
            if(height>width){
                if(width>App.sWidth/2.0f){
                    height=(int)(height*((App.sWidth/2.0f*100.0)/width/100.0));
                    width=(int)(App.sWidth/2.0f);
                }
            }else{
                if(height>App.sWidth/2.0f){
                    width=(int)(width*((App.sWidth/2.0f*100.0)/height/100.0));
                    height=(int)(App.sWidth/2.0f);
                }
            }
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, height);
            img.setLayoutParams(params);
            Image_Utils.getSingleton(MyMessageInfoActivity.this).display(img, developerState.getImg());
            img.setVisibility(View.VISIBLE);
        }else{
            img.setVisibility(View.GONE);
        }
        // Each tap builds a new full-screen popup that shows the same image over a dark
        // translucent backdrop. Tapping the popup's image closes it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView tgimg = new ImageView(MyMessageInfoActivity.this);
                tgimg.setBackgroundColor(Color.parseColor("#ee333333"));
                tgimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
                Image_Utils.getSingleton(MyMessageInfoActivity.this).display(tgimg, developerState.getImg());
                // The height is the screen height minus the status bar, so when shown at the
                // bottom the popup fills the area below the bar.
                popupWindow = new PopupWindow(tgimg, LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.sHeight - ToolUtils.getStatusBarHeight(MyMessageInfoActivity.this)));
                // A background drawable together with focus lets the back key and touches outside
                // the popup close it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
        // add_time must be a numeric string, and it is shown in the "MM/dd HH:mm" pattern.
        tv_message_time.setText(ToolUtils.convertToTime(Long.parseLong(developerState.getAdd_time()), "MM/dd HH:mm"));
        // The nickname view is marked selected only when sex is "1".
        tv_message_nickname.setSelected("1".equals(developerState.getSex())?true:false);
        tv_message_nickname.setText(developerState.getNickname());
        tv_message_content.setText(developerState.getContent());
        return view;
    }
    /**
     * The submit button opens SubmitCommentActivity with the post id as c_id and a type of 1; its
     * reply comes back as request code 1.
     */
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.tv_message_submit: //提交一级评论
                Intent intent = new Intent(this, SubmitCommentActivity.class);
                intent.putExtra("c_id", developerState.getId());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
                break;

            case R.id.title_left:
                Tuichu.getSingleton().destroy(this);
                break;

        }
    }

    /**
     * 添加完评论后插入listview
     */
    private void addComment(String result){
            // Parses the JSON that the comment screen returned; a null parse changes nothing.
            // Otherwise it scrolls to the top, puts the comment at the head of the adapter, raises
            // the comment count by one (for example "4" to "5") and pushes the new count to
            // DeveloperStateFrament.
            MessageDataCommentInfo info=JsonUtils.getObject(result, MessageDataCommentInfo.class);
            if (info != null) {
                listView.getRefreshableView().setSelection(0);
                adapter.addHeaderItems(info);
                developerState.setComment_total(String.valueOf(Integer.parseInt(developerState.getComment_total()) + 1));
                tv_is_pl.setText(developerState.getComment_total());
                //修改本地数据
                DeveloperStateFrament.updataComment(developerState.getId(),developerState.getComment_total());
            }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are read, and they carry their payload as the "result" string
        // extra.
        if (resultCode == Activity.RESULT_OK) {
            Logout.log(data.getStringExtra("result"));
            if (1 == requestCode) {//提交一级评论
                addComment(data.getStringExtra("result"));
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so that the analytics agent can time how long this screen is
        // visible.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        // Closes an open image popup so that it does not outlive the activity's window.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
}
