/*
 * Sends share requests to Weibo, QQ, Qzone and WeChat through their SDKs and reports shares to the
 * app's server. Each share method writes a channel code into the static Share_TYPE, and getShare
 * builds its report URL from Share_TYPE, KEY_TYPE and KEY_ID. Callers therefore set KEY_TYPE and
 * KEY_ID and share before calling getShare. The Weibo path also reads and stores an OAuth token in
 * SharedPreferences through readAccessToken and writeAccessToken.
 */
package com.quavanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quavanor.assistant.App;
import com.quavanor.assistant.MainActivity;
import com.quavanor.assistant.R;
import com.quavanor.litener.SimpleRequestCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

public class ShareUtils {

	/**
	 * Process-wide mutable values, each "1" until overwritten; all callers share them, so a later
	 * share overwrites an earlier share's codes.
	 */
	public static String KEY_TYPE = "1";
	public static String Share_TYPE = "1";
	public static String KEY_ID = "1";
	
	/**
	 * imgurl is not used on this path; the thumbnail comes from the launcher icon. Share_TYPE
	 * becomes "5" before the request is built, whether or not the send later succeeds.
	 */
	public static void setShareWeibo(IWeiboShareAPI mWeiboShareAPI, final Activity activity, String title, String content, String imgurl, String linkurl){
		int ret_api = mWeiboShareAPI.getWeiboAppSupportAPI();
		
		BaseRequest request = null;
		Share_TYPE = "5";
		// Clients that report a supported API level of 10351 or higher get a multi-message with
		// text plus web page; lower levels get the single web-page message.
		if (ret_api >= 10351) {
			request = sendMultiMessage(activity, title, content, linkurl);
        } else {
        	request = sendSingleMessage(activity, title, content, linkurl);
        }
		// With the client installed, the request goes straight to it. Otherwise the SDK is given
		// an AuthInfo and the saved access token, which stays empty when none was stored, and
		// onComplete saves the token returned by authorization so later shares reuse it.
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.sendRequest(activity, request);
		}else {
			AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://open.weibo.com",
	        "email,direct_messages_read,direct_messages_write,"
	        +"friendships_groups_read,friendships_groups_write,"
	        +"statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken mAccessToken = readAccessToken(activity.getApplicationContext());
			String token = "";
			if (mAccessToken != null) {
				token = mAccessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
				
				// Authorization errors and cancellation are ignored; nothing is reported to the
				// user.
				@Override
				public void onWeiboException(WeiboException arg0) {
				}
				
				@Override
				public void onComplete(Bundle bundle) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					writeAccessToken(activity.getApplicationContext(), newToken);
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
	}
	
	private static SendMessageToWeiboRequest sendSingleMessage(Context context, String title, String description, String url) {
		
        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj(description);
        // This replaces the text object set just above, so the single message carries only the web
        // page object.
        weiboMessage.mediaObject = getWebpageObj(context, title, description,url);

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        
        return request;
    }
	
	private static SendMultiMessageToWeiboRequest sendMultiMessage(Context context, String title, String description, String url) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The multi-message keeps both parts: description as the text and as the web page body.
        weiboMessage.textObject = getTextObj(description);
        weiboMessage.mediaObject = getWebpageObj(context, title, description, url);

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        return request;
    }
	
	private static TextObject getTextObj(String content) {
        TextObject textObject = new TextObject();
        textObject.text = content;
        return textObject;
    }
	
	private static WebpageObject getWebpageObj(Context context, String title, String description, String url) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID identifies each web page object, and description also serves as
        // defaultText.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;

        // 设置缩略图
        Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        mediaObject.thumbData = ImageUtils.bitmapToBytes(bitmap,true);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = description;

        return mediaObject;
    }
	
	/**
	 * Preference keys and file name for the Weibo token fields; readAccessToken and
	 * writeAccessToken must use the same ones.
	 */
	private static final String KEY_UID          = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN   = "expires_in";
    private static final String KEY_REFRESH_TOKEN= "refresh_token";
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    
    /**
     * Returns null only for a null context. Otherwise it returns a new token filled from
     * preferences, with missing entries read as empty strings and an expiry of 0, so callers get
     * an object even when nothing was ever saved.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }
        
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return token;
    }
    
    
    /**
     * Returns without writing on a null context or token. commit() writes all four fields
     * synchronously, and its success flag is ignored.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (null == context || null == token) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        editor.commit();
    }
    
    /**
     * Qzone share: imageUrl is sent as a one-element list and siteUrl is not used. Needs
     * MainActivity.tencent already set up, and writes "3" into Share_TYPE before sharing.
     */
    public static void setShareQqKongjian(Activity activity,String title,String content,String imgurl,String titleUrl,String siteUrl,IUiListener qqShareListener){
    	final Bundle params = new Bundle();
    	Share_TYPE = "3";
		params.putInt("req_type", 1);
		params.putString("title", title); // 标题
		params.putString("summary", content);// 描述
		params.putString("targetUrl", titleUrl);
		params.putString("appName", activity.getResources().getString(R.string.app_name));

		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imgurl);
		params.putStringArrayList("imageUrl", imageUrls);
		MainActivity.tencent.shareToQzone(activity, params, qqShareListener);
		
    }
    
    /**
     * QQ share: unlike the Qzone variant, imageUrl is a single string. siteUrl is not used, and
     * Share_TYPE becomes "1".
     */
    public static void setShareQq(Activity activity,String title,String content,String imgurl,String titleUrl,String siteUrl,IUiListener qqShareListener){
    	final Bundle params = new Bundle();
    	Share_TYPE = "1";
		params.putString("title", title);// 标题
		params.putString("summary", content);// 摘要
		params.putString("targetUrl",titleUrl);// 内容地址
		params.putString("imageUrl", imgurl);
		params.putInt("req_type", 1);
		params.putString("appName", activity.getResources().getString(R.string.app_name));
		MainActivity.tencent.shareToQQ(activity, params, qqShareListener);
    }
    
    /**
     * WeChat link share with a launcher-icon thumbnail. A null App.wxapi or a false sendReq result
     * shows the fenxiangshibai toast, and a missing client shows weianzhuangzuixinban. Share_TYPE
     * is set to "4" only once the client is found installed, so it keeps its previous value on
     * those early exits.
     */
    public static void setShareWx(String title,String content,String titleUrl,boolean ixwx){
    	if(App.wxapi!=null){
			if(App.wxapi.isWXAppInstalled()){
				Share_TYPE = "4";
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = titleUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = content;
				Bitmap thumb = BitmapFactory.decodeResource(App.context.getResources(), R.drawable.ic_launcher);
				msg.thumbData = ImageUtils.bitmapToBytes(thumb, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = ixwx?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;//分享给微信好友则SendMessageToWX.Req.WXSceneSession；如果是朋友圈SendMessageToWX.Req.WXSceneTimeline；
				boolean ret = App.wxapi.sendReq(req);
				if (!ret) {
					ToolUtils.showToast(App.context, R.string.fenxiangshibai);
				}
			}else{
				ToolUtils.showToast(App.context, R.string.weianzhuangzuixinban);
			}
		}else{
			ToolUtils.showToast(App.context, R.string.fenxiangshibai);
		}
    }
    
    /**
     * Fires a GET report built from the three static codes. The response or failure is only
     * logged, so callers get no result.
     */
    public static void getShare(Context context){
    	
    	String url = UrlUtils.getShare(context, KEY_TYPE, KEY_ID, Share_TYPE);
    	Logout.log("KEY_TYPE:"+KEY_TYPE);
		Logout.log("KEY_ID:"+KEY_ID);
		Logout.log("Share_TYPE:"+Share_TYPE);
		
    	HttpManager.get(null, url, new SimpleRequestCallback<String>(){
    		@Override
    		public void onFailure(HttpException error, String msg) {
    			super.onFailure(error, msg);
    			Logout.log("getShare:"+msg);
    		}
    		
    		@Override
    		public void onSuccess(ResponseInfo<String> responseInfo) {
    			super.onSuccess(responseInfo);
    		Logout.log("getShare:"+responseInfo.result);
    		}
    	});
    }

    
    
}
