/*
 * Shows a grid of recommended apps that have no download record and are not installed, lets the
 * user choose which to download, and queues the chosen ones in one batch. init builds the list
 * from App.getRec_bean() with every entry preselected, then wires a grid click handler that
 * toggles selection, and jihui refreshes the header count after each accepted change. onclick
 * either closes the screen or passes each selected entry with no download record to getdownload
 * before closing. A press outside the window also closes it.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quavanor.adapter.Rec_Adapter2;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Rec_bean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.File_Utils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Rec_Activity2 extends Activity  {

	
	private GridView rec_rd;
	private Rec_Adapter2 adapter;
	private List<App_brean> list;
	private TextView toptv;
	
	private DownloadManager downloadManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		list = new ArrayList<App_brean>();
		
		init();
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& isOutOfBounds(this, event)) {
				finish();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 是否在外部
	 * 
	 * @param event
	 * @return
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		// Coordinates are relative to the window, so a point outside it is negative or larger than
		// the decor view, and the touch slop widens that border; e.g. with a slop of 16 and a
		// width of 600, x = 616 is still inside and x = 617 is outside.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	private void init() {
		
		ToolUtils.settuijian(this);
		
		Tuichu.getSingleton().addActivity(this);
		
		downloadManager = DownloadService.getDownloadManager(this);
		
		// Each qualifying app is marked selected as it is added. The size check runs after the
		// add, so at most six entries are kept: the sixth add makes the size 6, which is more than
		// 5, and ends the loop.
		Rec_bean rec_bean= App.getRec_bean();
		if(rec_bean!=null&& rec_bean.getData()!=null){
			for (int i = 0; i < rec_bean.getData().size(); i++) {
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo3(rec_bean.getData().get(i).getAppid());
				if (downloadInfo == null) {
					boolean isanzhuang=File_Utils.isanzhuang(this, rec_bean.getData().get(i).getPackagename());

					//没安装
					if(!isanzhuang){
						rec_bean.getData().get(i).setTypeb(true);
						list.add(rec_bean.getData().get(i));
						if(list.size()>5){
							break;
						}
					}
				}
			}
		}
		
		
		rec_rd = (GridView)findViewById(R.id.rec_rd);
		toptv = (TextView)findViewById(R.id.rctoptv);
		toptv.setTextColor(getResources().getColor(R.color.c_ea6260));

		rec_rd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean yinche=true;
				//已选中时，仅当未选中的不超过4个才允许取消
				if (list.get(position).isTypeb()) {

					int j=0;
					for (int i = 0; i < list.size(); i++) {
						if(!list.get(i).isTypeb()){
							j++;
						}
					}
					// j counts the other entries that are unselected. With six entries and only
					// this one selected, j is 5 and the click is ignored, so one stays selected;
					// with three entries j never exceeds 2, so all of them can be cleared.
					if (j<=4) {
						list.get(position).setTypeb(!list.get(position).isTypeb());
						adapter.notifyDataSetChanged(list);
						jihui();
					}

				}else{
					// In this branch isTypeb() is false, so the expression evaluates to yinche,
					// which is true, and the entry becomes selected.
					list.get(position).setTypeb(!list.get(position).isTypeb()?yinche:!yinche);
					adapter.notifyDataSetChanged(list);

					jihui();
				}
				
			}
		});
		if (list==null||list.size()<=0) {
			Tuichu.getSingleton().destroy(this);
		}
		
		jihui();
		adapter = new Rec_Adapter2(this, list);
		rec_rd.setAdapter(adapter);
	}
	/**
	 * Counts entries that are both selected and of genre 1, and puts that count into the header's
	 * format string; it runs at setup and after every accepted toggle.
	 */
	public void jihui() {
		int j=0;
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isTypeb()&&list.get(i).getGenre()==1){
				j++;
			}
		}
		toptv.setText(String.format(getResources().getString(R.string.shoucianzhuanghouzengjia),j));
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.re_bt:
			//继续使用
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.rec_yjxz:
			//一键下载
			int p=0;
			// Only selected entries that still have no download record are queued. p counts them
			// and chooses the toast text, and the download manager broadcast is sent in either
			// case before the screen closes.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isTypeb()) {
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo3(list.get(i).getAppid());
					if (downloadInfo == null) {
						p++;
						getdownload(list.get(i));
					}
				}
			}
			if (p>0) {
				ToolUtils.showToast(this,"共添加"+p+"个任务");
			}else{
				ToolUtils.showToast(this,"任务已存在");
			}
			downloadManager.sendBroadcast();
			
			Tuichu.getSingleton().destroy(this);
			break;
		default:
			break;
		}
		
	}
	/**
	 * A database error while adding is logged and this entry is skipped, so the batch loop in
	 * onclick continues with the rest.
	 */
	public void getdownload(App_brean appbeansuo){
		try {
				downloadManager.addNewDownload(this,appbeansuo.getAppurl(), appbeansuo.getAppid(),appbeansuo.getPackagename(),appbeansuo.getApplogo(),appbeansuo.getAppname(),true,false,null);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
