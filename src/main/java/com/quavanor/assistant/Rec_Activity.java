/*
 * A dialog-style screen for recommended apps. Its list begins with either this app (type 2, built
 * from the vnum and vurl extras) or a passed App_brean (type 1). After it come up to the limit of
 * recommended apps from App.getRec_bean() that have no download record and are not installed. Taps
 * toggle each item's typeb selection, and jihui shows the count of selected genre-1 items. The
 * rec_yjxz button queues downloads for the selected items that lack a record, then closes the
 * screen.
 */
package com.quavanor.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.quavanor.adapter.Rec_Adapter;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Rec_bean;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.File_Utils;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.Tuichu;
import com.quavanor.view.MyGridView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐
 * 
 * 
 */
public class Rec_Activity extends Activity {

	private MyGridView rec_rd;
	private Rec_Adapter adapter;
	private List<App_brean> list;
	private DownloadManager downloadManager;
	private TextView rec_geshu;
	/**
	 * 1,传入的应用;2,本应用(vnum/vurl)
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recommend_pop);
		list = new ArrayList<App_brean>();
		// Defaults to 1 when the extra is missing.
		type = getIntent().getIntExtra("type", 1);
		if (type == 2) {
			String vnum = getIntent().getStringExtra("vnum");
			String vurl = getIntent().getStringExtra("vurl");
			// The entry for this app has id "-1", the passed version and URL, and most other
			// fields left null or zero.
			list.add(new App_brean("-1", 1, this.getResources()
					.getText(R.string.app_name).toString(), null, vnum, null,
					vurl, null, null, 0, 0, null, null, null, null, 0, 0, true,
					true));

		} else if (type == 1) {
			App_brean app_brean = (App_brean) getIntent().getSerializableExtra(
					"app_brean");
			// Keeps only the text after the last '>': "A>B>Name" becomes "Name". With no '>',
			// lastIndexOf returns -1, so substring(0) keeps the whole name.
			app_brean.setAppname(app_brean.getAppname().substring(
					app_brean.getAppname().lastIndexOf(">") + 1));
			// The passed app starts out selected.
			app_brean.setTypeb(true);
			list.add(app_brean);
		}
		init();
	}

	/**
	 * 触摸屏幕隐藏dialog
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			// Only ACTION_DOWN is tested; any exception is printed and falls through to the
			// default handling.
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
	 * 触摸点是否在窗口外
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Coordinates are relative to the window, and the slop adds a margin: with a slop of 16
		// and a width of 600, x = 610 stays inside while x = 617 closes the screen.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	private void init() {

		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		// A MATCH_PARENT width with 10dp side padding makes the dialog span the screen minus those
		// margins.
		window.getDecorView().setPadding(ToolUtils.dip2px(this, 10), 0,
				ToolUtils.dip2px(this, 10), 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		ToolUtils.settuijian(this);
		Tuichu.getSingleton().addActivity(this);
		downloadManager = DownloadService.getDownloadManager(this);
		Rec_bean rec_bean = App.getRec_bean();
		if (rec_bean != null && rec_bean.getData() != null) {
			// Skips any recommendation that already has a download record or is installed; each
			// one kept starts out selected.
			for (int i = 0; i < rec_bean.getData().size(); i++) {
				DownloadInfo downloadInfo = downloadManager
						.getDownloadInfo3(rec_bean.getData().get(i).getAppid());
				if (downloadInfo == null) {
					boolean isanzhuang = File_Utils.isanzhuang(this,
							rec_bean.getData().get(i).getPackagename());
					if (!isanzhuang) {
						rec_bean.getData().get(i).setTypeb(true);
						list.add(rec_bean.getData().get(i));
						// Stops once the list holds 6 entries, counting the leading entry when
						// there is one.
						if (list.size() > 5) {
							break;
						}
					}
				}
			}
		}
		rec_rd = (MyGridView) findViewById(R.id.rec_rd);
		rec_geshu = (TextView) findViewById(R.id.rec_geshu);
		rec_rd.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// For types 1 and 2, position 0 cannot be toggled, and every other item toggles
				// freely.
				if (type == 1 || type == 2) {
					// the first entry stays selected
					if (arg2 != 0) {
						list.get(arg2).setTypeb(!list.get(arg2).isTypeb());
						adapter.notifyDataSetChanged(list);
						jihui();
					}
				} else {
					// For any other type, a selected item can be deselected only while at most 4
					// items are unselected. For example, with 5 already unselected, tapping a
					// selected item does nothing.
					boolean typeb = list.get(arg2).isTypeb();
					if (typeb) {
						int i = 0;
						for (int j = 0; j < list.size(); j++) {
							if (!list.get(j).isTypeb()) {
								i++;
							}
						}
						if (i <= 4) {
							list.get(arg2).setTypeb(
									!list.get(arg2).isTypeb());
							adapter.notifyDataSetChanged(list);
							jihui();
						}
					} else {
						list.get(arg2).setTypeb(!list.get(arg2).isTypeb());
						adapter.notifyDataSetChanged(list);
						jihui();
					}

				}
			}
		});
		// An empty list closes the screen at once; jihui and the adapter setup below still run
		// afterwards.
		if (list == null || list.size() <= 0) {
			Tuichu.getSingleton().destroy(this);
		}
		jihui();
		adapter = new Rec_Adapter(this, list);
		rec_rd.setAdapter(adapter);
	}

	/**
	 * 计算数量
	 */
	public void jihui() {
		int j = 0;
		for (int i = 0; i < list.size(); i++) {
			// Only selected items with genre 1 count: three selected items of which two are genre
			// 1 give 2, which is formatted into the rec_geshu text.
			if (list.get(i).isTypeb() && list.get(i).getGenre() == 1) {
				j++;
			}
		}
		rec_geshu.setText(String.format(this.getResources().getString(
				R.string.shoucianzhuanghouzengjia), j));
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.rec_back:
			Tuichu.getSingleton().destroy(this);
			break;
		case R.id.rec_yjxz:
			// p counts only the items newly queued; a selected item that already has a download
			// record is skipped, and the second toast is shown when p stays 0.
			int p = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isTypeb()) {
					DownloadInfo downloadInfo = downloadManager
							.getDownloadInfo3(list.get(i).getAppid());
					if (downloadInfo == null) {
						p++;
						getdownload(list.get(i));
					}
				}
			}
			if (p > 0) {
				ToolUtils.showToast(this, "共添加" + p + "个任务");
			} else {
				ToolUtils.showToast(this, "任务已存在");
			}
			// The broadcast is sent even when no task was added.
			downloadManager.sendBroadcast();
			Tuichu.getSingleton().destroy(this);
			break;

		default:
			break;
		}
	}

	public void getdownload(App_brean mdata) {
		try {
			downloadManager.addNewDownload(this, mdata.getAppurl(),
					mdata.getAppid(), mdata.getPackagename(),
					mdata.getApplogo(), mdata.getAppname(), true, false, null);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
