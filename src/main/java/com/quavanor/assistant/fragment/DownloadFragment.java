/*
 * Shows one of two download lists in a swipe-to-delete list, chosen by the index argument: "2"
 * uses Dowload_List_Adapter2 and getDownloadInfo2, and any other value uses Dowload_List_Adapter
 * and getDownloadInfo1. All refreshes go through the handler, which resume, becoming visible and
 * the "com.quavanor.assistant.type" broadcast each trigger. Tapping a row's swipe delete item
 * opens a confirm popup. The row's DownloadInfo is kept in a field, so the confirm button can pass
 * it with the checkbox state to deleteDownload. The receiver is registered on the activity when
 * the view is created and removed in onDestroy.
 */
package com.quavanor.assistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavanor.adapter.Dowload_List_Adapter;
import com.quavanor.adapter.Dowload_List_Adapter2;
import com.quavanor.assistant.R;
import com.quavanor.assistant.swipemenulistview.SwipeMenu;
import com.quavanor.assistant.swipemenulistview.SwipeMenuCreator;
import com.quavanor.assistant.swipemenulistview.SwipeMenuItem;
import com.quavanor.assistant.swipemenulistview.SwipeMenuListView;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.ToolUtils;
import com.lidroid.xutils.exception.DbException;

public class DownloadFragment extends Fragment {

	/**
	 * Set from the arguments in onActivityCreated, not in newInstance; until then it is null, and
	 * the handler and the swipe callback take the non-"2" branches.
	 */
	private String index;
	private SwipeMenuListView mListView;
	private DownloadManager downloadManager;
	private Dowload_List_Adapter adapter;
	private Dowload_List_Adapter2 adapter2;

	private PopupWindow popupWindow;
	/**
	 * Created without a looper, so it is bound to the thread that built the fragment. Any message
	 * refreshes the list for the current index, whatever its what value: it builds the adapter if
	 * none exists yet, else it only notifies it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if ("2".equals(index)) {
				if (adapter2 == null) {
					adapter2 = new Dowload_List_Adapter2(getActivity(),mListView);
					mListView.setAdapter(adapter2);
				} else {
					adapter2.notifyDataSetChanged();
				}
			} else {
				if (adapter == null) {
					adapter = new Dowload_List_Adapter(getActivity());
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	/**
	 * Row chosen by the last swipe-menu click; deleteDownload reads it, so it must be set before
	 * the confirm button is pressed.
	 */
	private DownloadInfo downloadInfo = null;
	private boolean isshow = false;
	private Myreceiver myreceiver;

	public static DownloadFragment newInstance(String index) {
		DownloadFragment fragment = new DownloadFragment();
		Bundle args = new Bundle();
		// The key matches the one read in onActivityCreated.
		args.putString("DownloadFragment", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.download_list, container, false);
		mListView = (SwipeMenuListView) v.findViewById(R.id.xlist);
		TextView download_tv = (TextView) v.findViewById(R.id.download_tv);
		download_tv.setText("去首页看看好玩的内容~！");
		// The hint text shows whenever the adapter has no rows.
		mListView.setEmptyView(download_tv);
		downloadManager = DownloadService.getDownloadManager(getActivity());

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f,
						0x25)));
				// set item width
				deleteItem.setWidth(ToolUtils.dip2px(getActivity(), 75));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(15);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// Each click inflates a fresh popup view, so the listeners below are bound
						// to this row's checkbox and buttons.
						View view = View.inflate(getActivity(),
								R.layout.qingkong_popup, null);
						final CheckBox qingkong_shanchuck = (CheckBox) view
								.findViewById(R.id.qingkong_shanchuck);
						TextView qingkong_quxiao = (TextView) view
								.findViewById(R.id.qingkong_quxiao);
						TextView qingkong_queding = (TextView) view
								.findViewById(R.id.qingkong_queding);
						TextView qingkong_tv = (TextView) view
								.findViewById(R.id.qingkong_tv);
						// The callback's own index parameter shadows the field, so the fragment's
						// field is named explicitly; position then picks the row from the matching
						// list.
						if ("2".equals(DownloadFragment.this.index)) {
							downloadInfo = downloadManager
									.getDownloadInfo2(position);
						} else {
							downloadInfo = downloadManager
									.getDownloadInfo1(position);
						}
						qingkong_tv.setText(Html.fromHtml("删除"
								+ downloadInfo.getFileName()));
						// The last argument makes the popup focusable; it fills the screen and is
						// shown centred over the fragment's root view.
						popupWindow = new PopupWindow(view,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, true);
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
						qingkong_quxiao.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (popupWindow != null && popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
						});
						qingkong_queding.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (popupWindow != null && popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								// When checked, the file is removed as well as the download entry.
								boolean isdelete = qingkong_shanchuck.isChecked();
								deleteDownload(isdelete);
							}
						});
					}
				});

		// Registered here rather than in onResume, so broadcasts still queue refreshes while the
		// fragment is paused; the null check in setmyr stops a second registration if the view is
		// created again.
		setmyr();
		return v;
	}

	/**
	 * Removes the row's download, and its file when deleteFile is set. A DbException is only
	 * printed, so the list is left as it was.
	 */
	public void deleteDownload(boolean deleteFile) {
		try {
			downloadManager.removeDownload(downloadInfo.getAppid(), deleteFile);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first adapter is set here; later handler messages then only notify it.
		index = getArguments().getString("DownloadFragment");
		if ("2".equals(index)) {
			adapter2 = new Dowload_List_Adapter2(getActivity(),mListView);
			mListView.setAdapter(adapter2);
		} else {
			adapter = new Dowload_List_Adapter(getActivity());
			mListView.setAdapter(adapter);
		}

	}

	private void setmyr() {
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			// DownloadUpdateFragment's receiver listens for the same action.
			IntentFilter intentFilter = new IntentFilter("com.quavanor.assistant.type");
			getActivity().registerReceiver(myreceiver, intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed first so the popup window is not left showing after the fragment is gone.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (myreceiver != null) {
			getActivity().unregisterReceiver(myreceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queued rather than run inline, so the refresh happens after onResume returns.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only becoming visible triggers a refresh; hiding does nothing.
		if (isVisibleToUser) {
			handler.sendEmptyMessage(1);
		}
	}

	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Triggered by the "com.quavanor.assistant.type" broadcast. It only queues a refresh, so
			// no data is read on the receiver path.
			handler.sendEmptyMessage(1);
		}
	}
}
