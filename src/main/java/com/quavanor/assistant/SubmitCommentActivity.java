/*
 * Posts either a comment on an item or a new forum post with an optional picture, depending on the
 * intent extra "type". Tapping the right action-bar button shows a loading dialog and checks the
 * text. If a cropped picture was picked, it is compressed on a background task first; the text is
 * then sent through HttpManager. A "200" status sets RESULT_OK with the response's "data" and
 * closes the screen. Picking a picture runs in two steps: the photo picker uses request 1 and the
 * crop uses request 2, and onActivityResult chains them into path.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.quavanor.assistant.dialog.LoadingDialog;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.BitmapUtils;
import com.quavanor.util.File_Utils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.ImageUtils;
import com.quavanor.util.InputMethodUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 评论或者是发贴的页面
 */
public class SubmitCommentActivity extends Activity {

	private EditText et_content;
	private RadioGroup submit_rg;
	private ImageView img;
	/**
	 * Only 2 selects posting; every other value behaves as a comment.
	 */
	private int type;// 评论=1还是发贴=2;
	/**
	 * Sent only with comments, never with posts.
	 */
	private String c_id;// 当前评论的id;
	/**
	 * Set after cropping, then replaced by the compressed file's path before upload.
	 */
	private String path;// 发帖图片的路径;
	/**
	 * Set before compression starts and cleared after a successful submit; the compression
	 * callback does nothing unless it is true.
	 */
	private boolean awaitingCompress;// 是否正在获取地址;
	private LoadingDialog loadingDialog;
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_submit);
		init();
	}

	private void init() {
		Tuichu.getSingleton().addActivity(this);
		// Defaults to 1 (comment) when the caller passes no "type" extra.
		type = getIntent().getIntExtra("type", 1);
		c_id = getIntent().getStringExtra("c_id");
		et_content = (EditText) findViewById(R.id.et_content);
		submit_rg = (RadioGroup) findViewById(R.id.submit_rg);
		img = (ImageView) findViewById(R.id.img);
		if (type == 2) {
			et_content.setHint(R.string.shuruninyaofabudeneirong);// 设置内容提示;
			img.setVisibility(View.VISIBLE);
			submit_rg.setVisibility(View.GONE);
		} else {
			et_content.setHint(getResources().getString(R.string.input_your_review));// 设置内容提示;
			img.setVisibility(View.GONE);
			// The radio group is hidden in both modes.
			submit_rg.setVisibility(View.GONE);
		}
		
		title();
	}

	private void title() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setLeftDrawable(R.drawable.back);
		if (type == 2) {
			actionBar.setTitleText(R.string.fabutiezi);
			actionBar.setRightText(R.string.fabu);
		} else {
			actionBar.setTitleText("评论");
			actionBar.setRightText(R.string.tijiao);
		}
	}

	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.title_left:// 返回事件;
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.img:// 选择图片;
			ImageUtils.openPhoto(this, 1);
			break;
		case R.id.title_rightf:// 提交评论或者是发贴
			// Skips showing the dialog on a finishing activity, whose window is going away.
			if (!isFinishing()) {//关键判断语句;
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(this);
				}
				loadingDialog.show();
			}
			if (type == 2) {
				// With a picture, checking and sending happen inside compressImage once
				// compression finishes; without one, submitComment checks the text right away.
				if (path != null && !"".equals(path)) {// 有图片需要压缩;
					compressImage(path);
				} else {
					submitComment(et_content.getText());
				}
			} else {
				submitComment(et_content.getText());
			}
			// Runs whether or not the text passes the check.
			InputMethodUtils.hideSoftInput(this);
			break;
		}
	}

	/**
	 * Checks the text, builds the POST body for the current mode and hands it to set_url. A
	 * rejected text closes the loading dialog here. The body reads the content from et_content
	 * again rather than from the argument.
	 */
	private void submitComment(Editable content) {
		RequestParams params = new RequestParams();
		if (infoIsOK(content)) {
			String url;
			if (type == 2) {
				url = UrlUtils.getPublish();
				params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
				params.addBodyParameter("content", et_content.getText().toString());
				params.addBodyParameter("forum_status", "1");
				
				if (path != null && !"".equals(path)) {
					// Only a non-empty path attaches the file, which at this point is the
					// compressed image.
					params.addBodyParameter("img", new File(path));
				}
				params.addBodyParameter("type", "1");
				params.addBodyParameter("sign", App.sign);
				set_url(url, params, false);
			} else {
				url = UrlUtils.getComment();
				params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
				params.addBodyParameter("c_id", c_id);
				params.addBodyParameter("content", et_content.getText().toString());
				params.addBodyParameter("sign", App.sign);
				set_url(url, params, true);
			}
		} else {
			ToolUtils.getSingleton().dismiss_log(loadingDialog);
		}
	}

	/**
	 * Sends the POST and passes the loading flag through to SimpleRequestCallback. Both outcomes
	 * close the loading dialog and show a toast.
	 */
	private void set_url(String url, RequestParams params, boolean loading) {
		HttpManager.post(params, url, new SimpleRequestCallback<String>(loading,this) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("sub:" + msg);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToolUtils.showToast(SubmitCommentActivity.this, R.string.push_comment_failure);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("sub:" + responseInfo.result);
				String status = "";
				String info = "";
				// status is set before "data" is read. Unparsable JSON leaves status as "", so the
				// send counts as a failure. A "200" reply with no "data" key still succeeds, with
				// info left as "".
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					status = object.getString("status");
					info = object.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status != null && "200".equals(status)) {
					// Hands the server's "data" string back to the caller as the "result" extra.
					setResult(Activity.RESULT_OK, new Intent().setAction("inline-data").putExtra("result", info));
					ToolUtils.showToast(SubmitCommentActivity.this, R.string.push_comment_success);
					Tuichu.getSingleton().destroy(SubmitCommentActivity.this);
				} else {
					ToolUtils.showToast(SubmitCommentActivity.this, R.string.push_comment_failure);
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Empty text and text shorter than 5 characters each get their own toast. For example, "abcd"
	 * (4 characters) fails and "abcde" passes. Spaces count toward the length.
	 */
	private boolean infoIsOK(Editable content) {
		boolean b = false;
		if (TextUtils.isEmpty(content)) {
			ToolUtils.showToast(SubmitCommentActivity.this, R.string.please_content);
		} else if (content.length() < 5) {
			ToolUtils.showToast(SubmitCommentActivity.this, R.string.content_min);
		} else {
			b = true;
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {// 选择图片;
				if (data != null && data.getData() != null) {
					// Feeds the picked image's URI into the crop step, whose result comes back as
					// request 2.
					ImageUtils.startPhotoZoom(this, 2, data.getData(), 0, 0, false);
				} else {
					ToolUtils.showToast(SubmitCommentActivity.this, R.string.tupiantianjiashibai);
				}
			} else if (requestCode == 2) {// 剪切图片;
				// The cropped image is read from the fixed file imgtemp.jpg in
				// File_Utils.get_img(). The preview is decoded with 100dp, converted to pixels,
				// for both dimensions.
				path = File_Utils.get_img().getAbsoluteFile() + "/" + "imgtemp.jpg";
				Logout.log("path:" + path);
				img.setImageBitmap(BitmapUtils.getBitmapByPath(path, ToolUtils.dip2px(SubmitCommentActivity.this, 100.0F),
						ToolUtils.dip2px(SubmitCommentActivity.this, 100.0F)));
			}
		}
	}

	/**
	 * Checks the text before compressing, so text that is too short never starts a background
	 * task.
	 */
	private void compressImage(final String path) {
		if (!infoIsOK(et_content.getText())) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} else {
			awaitingCompress = true;
			MyAsyncTask.executor(new MyTask.OperateResultListener<String>() {
				@Override
				public String operate() {
					// A failure answers "" rather than null, as a null result never reaches result().
					String newPath = ImageUtils.compressImage(path, "temp");
					return newPath == null ? "" : newPath;
				}

				@Override
				public void result(String newPath) {
					// An empty or missing output file leaves the post unsent; the loading dialog
					// closes with a message.
					if (!TextUtils.isEmpty(newPath) && new File(newPath).exists() && awaitingCompress) {
						// Replaces the field so that submitComment attaches the compressed file
						// instead of the crop.
						SubmitCommentActivity.this.path = newPath;
						Logout.log(newPath);
						submitComment(et_content.getText());
						awaitingCompress = false;
					} else if (awaitingCompress) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ToolUtils.showToast(SubmitCommentActivity.this, R.string.tupiantianjiashibai);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a still-open dialog before the window is torn down.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics session covers the time this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
