/*
 * Lets the signed-in user change their profile: head image, dress image, nickname and sex, or
 * reset it to the server default. Every view reads from the user bean held by App, and set_view
 * redraws the four fields from it after each change. Image changes pass through a chain of
 * activity results: a gallery pick (request 2 or 3), then a crop (4 or 5), then compressImage,
 * whose result hands the compressed file to submitComment. Each accepted server reply replaces
 * App's bean and its raw JSON before the views are refreshed. compressPending guards the step
 * between compression and upload, and loadingDialog stays open from compression until the upload
 * answers.
 */
package com.quavanor.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.dialog.LoadingDialog;
import com.quavanor.assistant.dialog.SexDialog;
import com.quavanor.bean.User_Bean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.ImageUtils;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.MyAsyncTask;
import com.quavanor.util.MyTask;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ModifyingDataActivity extends FragmentActivity {
    private ImageView mod_headimg;
    private ImageView mod_dimg;
    private TextView mod_rl3tv;
    private TextView mod_rl4tv;
    private SexDialog sexDialog;
    private LoadingDialog loadingDialog;
    /**
     * Set when a compression starts. result() acts only while it is true, and it is cleared once
     * an upload has been started.
     */
    private boolean compressPending;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifyingdata);
        init();
    }

    private void init() {
        Tuichu.getSingleton().addActivity(this);
        title();
        mod_headimg = (ImageView) findViewById(R.id.mod_headimg);
        mod_dimg = (ImageView) findViewById(R.id.mod_dimg);
        // Sizes the dress preview to one eighth of the screen on each axis. The cast happens
        // before the division, so a 1080x1920 screen gives 1080/8 = 135 by 1920/8 = 240 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) App.sWidth / 8, (int) App.sHeight / 8);
        mod_dimg.setLayoutParams(layoutParams);
        mod_rl3tv = (TextView) findViewById(R.id.mod_rl3tv);
        mod_rl4tv = (TextView) findViewById(R.id.mod_rl4tv);
        set_view();
    }
    private void set_view(){
        // Redraws from the bean App holds, so a caller must store a new bean there first for a
        // change to show.
        Image_Utils.getSingleton(this, R.drawable.ic_launcher, R.drawable.ic_launcher).display(mod_headimg,App.getUserinfo_Bean().getHeadimg());
        Image_Utils.getSingleton(this, R.drawable.loading, R.drawable.loading).display(mod_dimg,App.getUserinfo_Bean().getDressimg());
        mod_rl3tv.setText(App.getUserinfo_Bean().getNickname());
        // Only the exact string "1" gives the first label; "2", null or any other value shows the
        // second.
        mod_rl4tv.setText("1".equals(App.getUserinfo_Bean().getSex())?"男":"女");
    }
    private void title() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setLeftDrawable(R.drawable.back);
        actionBar.setTitleText(R.string.xiugaiziliao);
    }

    /**
     * Dispatches taps by view id. Rows 1 and 2 open the photo picker with request codes 2 (head
     * image) and 3 (dress image), which onActivityResult follows up. mod_moren posts the default
     * reset at once as type 6, with no file.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.mod_rl1:
                ImageUtils.openPhoto(this, 2);
                break;
            case R.id.mod_rl2:
                ImageUtils.openPhoto(this, 3);
                break;
            case R.id.mod_moren:
                submitComment(null, 6, true);
                break;
            case R.id.mod_rl3:
                // The nickname editor opens only when App.islog(true) passes; its result comes
                // back as request code 1.
                if (App.islog(true)) {
                    Intent intent = new Intent(this, Nickname_Activity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.mod_rl4:
                // The dialog is built once and reused. Its listener closes it before posting the
                // choice, "1" for ll_boy and "2" for ll_girl.
                if (sexDialog == null) {
                    sexDialog = new SexDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sexDialog.dismiss();
                            switch (v.getId()) {
                                case R.id.ll_boy:
                                    setSxe("1");
                                    break;
                                case R.id.ll_girl:
                                    setSxe("2");
                                    break;
                            }
                        }
                    });
                }
                sexDialog.show();
                break;
            case R.id.title_left:
                Tuichu.getSingleton().destroy(this);
                break;
        }
    }
    /**
     * Posts only the sex field along with the user id and sign. set_view runs after every reply,
     * accepted or not, so on failure the label falls back to the value in App's stored bean.
     */
    public void setSxe(final String type){
        String url = UrlUtils.getUpdateinfo();
        RequestParams params =new RequestParams();
        params.addBodyParameter("sex",type);
        params.addBodyParameter("u_id",App.getUserinfo_Bean().getU_id());
        params.addBodyParameter("sign",App.sign);
        HttpManager.post(params, url, new SimpleRequestCallback<String>(true,this){
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                Logout.log(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Logout.log(responseInfo.result);
                User_Bean bean=JsonUtils.getObject(responseInfo.result, User_Bean.class);
                // A reply counts as accepted only when the bean is non-null, its status is "200"
                // and its data is non-null; anything else takes the toast branch.
                if(bean!=null&&"200".equals(bean.getStatus())&&bean.getData()!=null){
                    App.setUserinfo_Bean(bean,responseInfo.result);
                }else{
                    ToolUtils.showToast(ModifyingDataActivity.this, R.string.xiugaishibai);
                }
                set_view();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Codes 2 and 3 pass the picked URI to the
        // cropper as codes 4 and 5, and codes 4 and 5 then compress the fixed temp file and upload
        // it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                set_view();
            } else if (requestCode == 2) {
                if (data != null && data.getData() != null) {
                    // The head image crop uses a 1:1 aspect ratio.
                    ImageUtils.startPhotoZoom(this, 4, data.getData(),1,1,false);
                } else {
                    ToolUtils.showToast(this, R.string.tupiantianjiashibai);
                }

            } else if (requestCode == 3) {
                if (data != null && data.getData() != null) {
                    // The dress image crop uses the screen size minus the status bar. For example,
                    // a 1080x1920 screen with a 72 pixel bar gives 1080 by 1848.
                    ImageUtils.startPhotoZoom(this, 5, data.getData(), (int) (App.sWidth), (int) (App.sHeight - ToolUtils.getStatusBarHeight(this)),false);
                } else {
                    ToolUtils.showToast(this, R.string.tupiantianjiashibai);
                }
            } else if (requestCode == 4) {
                // Both crop results read the same fixed file name, so from here on only the
                // request code tells a head image from a dress image.
                String imagePath = File_Utils.get_img().getAbsoluteFile() + "/imgtemp.jpg";
                compressImage(imagePath, requestCode);
            } else if (requestCode == 5) {
                String imagePath = File_Utils.get_img().getAbsoluteFile() + "/imgtemp.jpg";
                compressImage(imagePath, requestCode);
            }
        }
    }

    /**
     * 图片压缩
     *
     * @param imagePath
     * @param type
     */
    private void compressImage(final String imagePath, final int type) {
        // Raised before the task starts, so that result() knows an upload is still expected.
        compressPending = true;
        // The dialog is shown only while the activity is not finishing, because a dialog window
        // needs a live activity.
        if (!isFinishing()) {
            if(loadingDialog==null){
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }
        MyAsyncTask.executor(new MyTask.OperateResultListener<String>() {
            @Override
            public String operate() {
                // A failure answers "" rather than null, as a null result never reaches result().
                String t = ImageUtils.compressImage(imagePath, "temp"+type);
                // The output name passed above carries the request code, for example "temp4" for a
                // head image and "temp5" for a dress image.
                return t == null ? "" : t;
            }

            @Override
            public void result(String t) {
                // An empty path or a missing file means compression failed. Nothing is uploaded in
                // that case, the flag stays set, and the dialog closes with a message.
                if (!TextUtils.isEmpty(t) && new File(t).exists()&&compressPending) {
                    Logout.log(t);
                    // Passes ishow as false because the loading dialog is already open, and
                    // submitComment's callbacks close it. Clearing the flag after this call stops
                    // a repeated result() from uploading the same file twice.
                    submitComment(t, type, false);
                    compressPending=false;
                } else if (compressPending) {
                    if (loadingDialog!=null&&loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToolUtils.showToast(ModifyingDataActivity.this, R.string.tupiantianjiashibai);
                }
            }
        });
    }

    /**
     * 修改资料
     *
     * @param imagePath
     * @param type
     * @param  ishow
     */
    private void submitComment(String imagePath, int type, boolean ishow) {
        // Type 5 sends the file as dressimg, type 6 sends default=1 with no file, and any other
        // type (4 from onActivityResult) sends the file as headimg. imagePath is null only for
        // type 6, and that branch never reads it.
        String url = UrlUtils.getUpdateinfo();
        RequestParams params = new RequestParams();
        params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
        params.addBodyParameter("sign", App.sign);
        Logout.log(url);
        if (type == 5) {
            params.addBodyParameter("dressimg", new File(imagePath));
        } else if (type == 6) {
            params.addBodyParameter("default", "1");
        } else {
            params.addBodyParameter("headimg", new File(imagePath));
        }
        // ishow is true only for the type 6 reset, the one path that opened no loading dialog of
        // its own.
        HttpManager.post(params, url, new SimpleRequestCallback<String>(ishow,this) {
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                Logout.log("onFailure:" + msg);
                // Both outcomes close the dialog opened in compressImage. For the type 6 reset the
                // dialog is either absent or not showing, so the check skips it.
                if (loadingDialog!=null&&loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToolUtils.showToast(ModifyingDataActivity.this, R.string.xiugaishibai);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                if (loadingDialog!=null&&loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Logout.log("onSuccess:" + responseInfo.result);
                User_Bean  bean=JsonUtils.getObject(responseInfo.result, User_Bean.class);
                // Uses the same acceptance rule as setSxe, but here set_view runs only on success,
                // so a failed upload leaves the screen unchanged.
                if( bean!=null&&"200".equals(bean.getStatus())&&bean.getData()!=null){
                    App.setUserinfo_Bean(bean,responseInfo.result);
                    set_view();
                    ToolUtils.showToast(ModifyingDataActivity.this,R.string.xiugaichengong);
                }else{
                    ToolUtils.showToast(ModifyingDataActivity.this, R.string.xiugaishibai);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a dialog that is still showing from outliving
        // its activity's window.
        if (loadingDialog!=null&&loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Paired with onPause so that the analytics agent can time how long this screen is
        // visible.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
