/*
 * Binds one list row either to a download record (type 1) or to an App_brean app entry, and keeps
 * the row's icon, texts, progress bar and action button in step with that record's state. update()
 * stores the inputs, checks whether the package is installed and wires the action button. It then
 * calls downoadlitener() to hook this holder into the download's callback and fill the fixed row
 * details, and finally refresh() to set the state-dependent labels. A click stops, resumes, opens
 * or installs a download, or starts a new one through download() and getdownload(). The row views
 * are public fields this class never assigns, so they must be set before update() runs.
 */
package com.quavanor.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.assistant.Rec_Activity;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.litener.DownloadRequestCallBack;
import com.quavanor.util.File_Utils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.view.PingfenView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadItemViewHolder {

    /**
     * When false, a finished download always offers install, even if the package is already
     * present.
     */
    private boolean installWhenDone;
    /**
     * Cached result of File_Utils.isanzhuang from the last update(); the click handler and
     * refresh() read it but never recompute it.
     */
    private boolean isanzhuang;
    private Context context;

    private App_brean app_brean;
    
    /**
     * 1 means the row shows a DownloadInfo. Any other value means it shows an App_brean and needs
     * a non-null app_brean.
     */
    public int type;
    public DownloadInfo downloadInfo;

    private BitmapUtils bitmapUtils;
    
    public ImageView download_list_item_iv;
    public TextView download_list_item_name;
    public TextView download_list_item_size;
    public TextView download_list_item_time;
    public PingfenView download_list_pingfenView;
    
    public TextView download_item_xiazai_tv;
    public TextView download_list_item_xziv;
    
    public ProgressBar download_progressBar;
    public TextView download_app_fltv;
    public View download_app_lb;
    public View download_app_rm;
    public View download_app_xb;
    
    public View tab_list_ll1;
    public View tab_list_ll2;

    private DownloadManager downloadManager;
    
    /**
     * Created at most once per holder, in downoadlitener(), and passed to resume and new downloads
     * so progress is reported back through it.
     */
    public DownloadRequestCallBack downloadRequestCallBack;
    
    public DownloadItemViewHolder(Context context,BitmapUtils bitmapUtils) {
        super();
        this.context = context;
        // The manager is fetched once per holder, so all its stop, resume and add calls go to the
        // same DownloadManager.
        downloadManager = DownloadService.getDownloadManager(context);
        this.bitmapUtils=bitmapUtils;
    }

    /**
     * With type 1, downloadInfo must be non-null; with any other type, app_brean must be non-null.
     * Otherwise the installed-package check below dereferences null.
     */
    public void update(DownloadInfo downloadInfo,int type,App_brean app_brean, boolean installWhenDone) {
    	this.downloadInfo=downloadInfo;
    	this.type=type;
   	 	this.app_brean=app_brean;
   	 	this.installWhenDone = installWhenDone;
   	 	if(type==1){
   	 		// The package name comes from whichever object matches the row type, so isanzhuang
   	 		// reflects the app this row shows.
   	 		isanzhuang=File_Utils.isanzhuang(context, downloadInfo.getPackagename());
   	 	}else{
   	 		isanzhuang=File_Utils.isanzhuang(context, app_brean.getPackagename());
   	 	}
   	 	
   	 	if(download_list_item_xziv!=null){
   	 		download_list_item_xziv.setClickable(true);
			// The listener reads DownloadItemViewHolder.this fields when clicked, not when
			// created, so a later update() changes what an existing listener acts on.
			download_list_item_xziv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a download record, the action follows its HttpHandler state; without
					// one, it depends on whether the app is installed.
					if(DownloadItemViewHolder.this.downloadInfo!=null){
						HttpHandler.State state = DownloadItemViewHolder.this.downloadInfo.getState();
			            switch (state) {
			            case WAITING:
			            case STARTED:
			            case LOADING:
							// Any active state is stopped here, and refresh() then redraws the
							// button from the new state.
							try {
								downloadManager.stopDownload(DownloadItemViewHolder.this.downloadInfo);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							refresh();
			                break;
			            case FAILURE:
			            case CANCELLED:
			            	try {
								// Resuming passes downloadRequestCallBack, which is null if
								// downoadlitener() found no ManagerCallBack to attach one to.
								downloadManager.resumeDownload(DownloadItemViewHolder.this.downloadInfo, downloadRequestCallBack);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
			            	refresh();
			                break;
			            case SUCCESS:
			            	// The installed check only matters when installWhenDone is set.
			            	// Otherwise a finished download is always handed to anzhuang.
			            	if(DownloadItemViewHolder.this.installWhenDone){
		 	   	 				if(isanzhuang){
		 	   	 					downloadManager.dakai(DownloadItemViewHolder.this.downloadInfo.getPackagename());
		 	   	 				}else{
		 	   	 					downloadManager.anzhuang(DownloadItemViewHolder.this.downloadInfo);
		 	   	 				}
		 	   	 			}else{
		 	   	 				downloadManager.anzhuang(DownloadItemViewHolder.this.downloadInfo);
		 	   	 			}
			                break;
			            default:
			                break;
			            }
					}else{
						// With no record, opening happens only when installWhenDone is set, the
						// package is installed and is_update is not 1. Every other combination
						// starts a download.
						if(DownloadItemViewHolder.this.installWhenDone){
		 	   	 				if(isanzhuang){
		 	   	 				if(DownloadItemViewHolder.this.app_brean.getIs_update()==1){
		 	   	 					download();
		 	   	 				}else{
		 	   	 		    		downloadManager.dakai(DownloadItemViewHolder.this.app_brean.getPackagename());//打开
		 	   	 				}
		 	   	 				}else{
		 	   	 					download();
		 	   	 				}
		 	   	 		}else{
		 	   	 				download();
		 	   	 		}
					}
				}
			});
   	 	}
        // Must run before refresh() so the callback is attached and the fixed row details are
        // drawn before the state labels are set.
        downoadlitener();
        refresh();
    }

    private void downoadlitener(){
    	if(downloadInfo!=null){
    		// The handler is absent for records with no running request, and then no callback is
    		// attached.
    		HttpHandler<File> httpHandler = downloadInfo.getHandler();
    		if (httpHandler!= null) {
	            RequestCallBack<File> callBack = httpHandler.getRequestCallBack();
	            // The holder's own callback is installed as the base callback only when the
	            // manager's callback is a ManagerCallBack and none exists yet, so repeated
	            // update() calls do not stack callbacks.
	            if (callBack instanceof DownloadManager.ManagerCallBack) {
	                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
	                if (downloadRequestCallBack ==null) {
	                	downloadRequestCallBack = new DownloadRequestCallBack();
	                	managerCallBack.setBaseCallBack(downloadRequestCallBack);
	                }
	            }
	            // A WeakReference lets the download callback reach this holder without keeping a
	            // recycled row alive.
	            callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(this));
		    }
    	}
    	
    	// Type 1 reads everything from downloadInfo, so it must be non-null on this branch even
    	// though the block above checks for null.
    	if(1==type){//下载
    		// Records whose appid is "-1" get the app's own launcher icon instead of a remote
    		// logo.
    		if("-1".equals(downloadInfo.getAppid())){
    			download_list_item_iv.setImageResource(R.drawable.ic_launcher);
    		}else{
    			bitmapUtils.display(download_list_item_iv, downloadInfo.getLogimg());
    		}
    		download_list_item_name.setText(Html.fromHtml(downloadInfo.getFileName()));
    	}else{
    		bitmapUtils.display(download_list_item_iv,app_brean.getApplogo());
         	download_list_item_size.setText(String.format(context.getResources().getString(R.string.anzhuangliang),app_brean.getAppnum()));
         	download_list_pingfenView.setview(app_brean.getScore(),ToolUtils.dip2px(context, 12));
         	download_list_item_name.setText(Html.fromHtml(app_brean.getAppname()));
         	download_list_item_time.setText(app_brean.getTagline());
         	String paystatus=app_brean.getPaystatus();
         	// A null or "0" paystatus hides both badges. Values other than null, "0", "1" and "2"
         	// leave both views as a previous bind set them.
         	if(paystatus == null || "0".equals(paystatus)){
         		download_app_lb.setVisibility(View.GONE);
    			download_app_rm.setVisibility(View.GONE);
         	}else if("1".equals(paystatus)){
         		// For "1", download_app_rm shows only when is_install is 1 and download_app_lb is
         		// always hidden; for "2", download_app_lb is shown and download_app_rm again
         		// follows is_install.
         		if(app_brean.getIs_install() ==1){
         			download_app_rm.setVisibility(View.VISIBLE);
         		}else{
         			download_app_rm.setVisibility(View.GONE);
         		}
        		download_app_lb.setVisibility(View.GONE);
         	}else if("2".equals(paystatus)){
         		download_app_lb.setVisibility(View.VISIBLE);
         		if(app_brean.getIs_install() ==1){
         			download_app_rm.setVisibility(View.VISIBLE);
         		}else{
         			download_app_rm.setVisibility(View.GONE);
         		}
         	}
    		
    		if(download_app_fltv!=null){
				// Both null and empty category names hide the label, so a recycled row never shows
				// a stale one.
				if(app_brean.getCatename()!=null &&  !"".equals(app_brean.getCatename())){
					download_app_fltv.setVisibility(View.VISIBLE);
					download_app_fltv.setText(app_brean.getCatename());
				}else{
					download_app_fltv.setVisibility(View.GONE);
				}
			}
         	// Either flag equal to 1 is enough to show download_app_xb.
         	if(app_brean.getRenew_status() ==1 || app_brean.getIs_update()==1){
         		download_app_xb.setVisibility(View.VISIBLE);
         	}else{
         		download_app_xb.setVisibility(View.GONE);
         	}
    	}
    }
    
    private void download(){
    	 // Only genre 2 can divert to Rec_Activity, and only on Wi-Fi with a non-empty
    	 // App.getRec_bean() data list. Every other case starts the download at once.
    	 if(app_brean.getGenre() ==2){
 			boolean is_wifi=ToolUtils.IsHaveWifi(context);
 			if(is_wifi && App.getRec_bean() != null &&  App.getRec_bean().getData()!=null && App.getRec_bean().getData().size()>0 ){
 				Intent intent=new Intent(context,Rec_Activity.class);
 				Bundle bundle=new Bundle();
 				// setTypeb(true) is applied to the shared app_brean before serializing, so this
 				// holder's object keeps the flag afterwards.
 				app_brean.setTypeb(true);
 				bundle.putSerializable("app_brean",app_brean);
 				intent.putExtras(bundle);
 				intent.putExtra("type", 1);
 				// FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from
 				// a non-Activity Context; CLEAR_TOP reuses an existing Rec_Activity in the task.
 				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
 				context.startActivity(intent);
 			}else{
 				getdownload();
 			}
 	   }else{
 		   getdownload();
 	   }
    }
    
    public void getdownload(){
    	 try {
    		// The two booleans are passed positionally as true and false; a DbException is only
    		// logged, and the row then falls back to its labels in refresh().
    		downloadManager.addNewDownload(context,app_brean.getAppurl(), app_brean.getAppid(),app_brean.getPackagename(), app_brean.getApplogo(), app_brean.getAppname(), true, false,
                   downloadRequestCallBack);
       } catch (DbException e) {
           LogUtils.e(e.getMessage(), e);
       }
    	// getdownload() does not assign downloadInfo, so this refresh() still uses whatever
    	// record, if any, update() stored.
    	refresh();
    }
    
    public void refresh() {
	    // With no record, only the button and size labels are set, and the progress bar is left
	    // untouched.
	    if(downloadInfo==null){
	    	// Rows whose app_brean type is 2 skip all label updates here.
	    	if(app_brean==null  || 2 == app_brean.getType()){
	    		return;
	    	}
	    	if(installWhenDone){
	    		if(isanzhuang){
	    			if(app_brean.getIs_update() ==1){ //升级
	    				download_list_item_xziv.setText(R.string.shengji);
        				if(app_brean.getAppsize()!=null){
	            		// appsize must be a decimal byte count: Long.parseLong("2048") gives 2048,
	            		// which is passed to bytetoKb, but a non-numeric string throws
	            		// NumberFormatException.
	            		download_item_xiazai_tv.setText(File_Utils.bytetoKb(Long.parseLong(app_brean.getAppsize())));
    				 }
	    			}else{
	    				download_list_item_xziv.setText(R.string.dakai);
	    	            download_item_xiazai_tv.setText(R.string.yianzhuang);
        			}
	    		}else{
    	            if(app_brean.getAppsize()!=null){
    	            	download_item_xiazai_tv.setText(File_Utils.bytetoKb(Long.parseLong(app_brean.getAppsize())));
    	            }
    	             download_list_item_xziv.setText(R.string.xiazai);
    	        }
	    	}else{
	    		Logout.log(app_brean.getAppsize()!=null);
    	        if(app_brean.getAppsize()!=null){
    	        	Logout.log("download_list_item_size");
    	            download_item_xiazai_tv.setText(File_Utils.bytetoKb(Long.parseLong(app_brean.getAppsize())));
    	        }
    	        download_list_item_xziv.setText(R.string.xiazai);
	    	}
	    	
	    	 return;
	    }
	    
    	if(1==type){//下载
    		// A file length of 0 or less means the size is unknown, and the guard avoids dividing
    		// by zero.
    		if (downloadInfo.getFileLength() > 0) {
                // The multiply is done in long before dividing. For example, progress 512000 of
                // length 2048000 gives 51200000 / 2048000 = 25, whereas dividing first would
                // truncate to 0.
                download_progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                download_list_item_size.setText(new StringBuilder().append(File_Utils.bytetoKb(downloadInfo.getProgress())).append("/").append(File_Utils.bytetoKb(downloadInfo.getFileLength())));
                download_list_item_time.setText(File_Utils.bytesize(downloadInfo.getFileLength(),downloadInfo.getProgress()));
            } else {
            	download_progressBar.setProgress(0);
            	download_list_item_size.setText("");
            	download_list_item_time.setText("");
            }
    	}
    	
    	// These defaults stay in place for any state the switch below does not match.
    	download_list_item_xziv.setText(R.string.xiazai);
        download_item_xiazai_tv.setText(R.string.zanting);
        
        HttpHandler.State state = downloadInfo.getState();
        switch (state) {
            case WAITING:
            case STARTED:
            case LOADING:
            	if(1==type){//下载
            		download_item_xiazai_tv.setText(R.string.xiazaizhong);
            	}else{
            		// Rows other than type 1 show progress text from bytesize in this label
            		// instead of a fixed string, since their progress bar is never updated.
            		download_item_xiazai_tv.setText(File_Utils.bytesize(downloadInfo.getFileLength(),downloadInfo.getProgress()));
            	}
            	download_list_item_xziv.setText(R.string.zanting);
                break;
            case FAILURE:
            	download_item_xiazai_tv.setText(R.string.shibai);
            	download_list_item_xziv.setText(R.string.xiazai);
                break;
            case CANCELLED:
            	download_item_xiazai_tv.setText(R.string.zanting);
            	download_list_item_xziv.setText(R.string.jixu);
                break;
            case SUCCESS:
            	// The button choices mirror the SUCCESS branch of the click handler:
            	// R.string.dakai when installed with installWhenDone, otherwise R.string.anzhuang.
            	if(installWhenDone){
            		if(isanzhuang){
            			download_list_item_xziv.setText(R.string.dakai);
            			download_item_xiazai_tv.setText(R.string.yianzhuang);
            		}else{
            			download_list_item_xziv.setText(R.string.anzhuang);
            			download_item_xiazai_tv.setText(R.string.yixiazai);
            		}
	 	   	 	}else{
	 	   	 		download_item_xiazai_tv.setText(R.string.yixiazai);
	 	   	 		download_list_item_xziv.setText(R.string.anzhuang);
	 	   	 	}
            	
                break;
            default:
                break;
        }
    }
	
}
