/*
 * Shows one month of attendance for the logged-in user as a calendar grid, a progress bar and
 * three reward buttons that unlock at 7 days, 15 days and the whole month. When the page becomes
 * visible with no month loaded, setUserVisibleHint sizes the bar and calls getDayMoney. That
 * method posts the month to the server, keeps a parsed DayMoney with status "200" in info, and
 * calls setview. setview counts the days with status 1 into attend and redraws the buttons, nodes,
 * bar and grid through initView. The arrows request months next to the one in info, and a met
 * reward button calls lingqu, which marks the claim locally and redraws.
 */
package com.quavanor.assistant.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.adapter.DaysGridViewAdapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.DayMoney;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment implements View.OnClickListener {
	/**
	 * Filled from the "AttendanceFragment" argument whenever it is still null or empty.
	 */
	private String index;
	private GridView gridView;
	private DaysGridViewAdapter adapter;
	private TextView tv_date;
	private View basic_sv, list_pb;
	/**
	 * Last month loaded with status "200"; null means nothing is loaded, which makes a visible
	 * page fetch and makes setview show the reload view.
	 */
	private DayMoney info;
	private View chongxinjiazai;
	private ProgressBar attendance_pb;
	private View attendance_v1, attendance_v2, attendance_v3;
	/**
	 * Days with status 1 in info, recounted by setview; the reward buttons compare it with their
	 * thresholds.
	 */
	private int attend;
	private TextView attendance_tv1, attendance_tv2, attendance_tv3;

	// 初始化实例
	public static AttendanceFragment newInstance(String index) {
		AttendanceFragment fragment = new AttendanceFragment();
		Bundle args = new Bundle();
		// Stored under the same key that onActivityCreated and setUserVisibleHint read back.
		args.putString("AttendanceFragment", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.attendancefragment, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化
		basic_sv = getView().findViewById(R.id.attendance_sv);
		list_pb = getView().findViewById(R.id.list_pb);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);
		tv_date = (TextView) getView().findViewById(R.id.tv_date);
		gridView = (GridView) getView().findViewById(R.id.grid_view);
		attendance_pb = (ProgressBar) getView().findViewById(R.id.attendance_pb);
		attendance_v1 = getView().findViewById(R.id.attendance_v1);
		attendance_v2 = getView().findViewById(R.id.attendance_v2);
		attendance_v3 = getView().findViewById(R.id.attendance_v3);

		attendance_tv1 = (TextView) getView().findViewById(R.id.attendance_tv1);
		attendance_tv2 = (TextView) getView().findViewById(R.id.attendance_tv2);
		attendance_tv3 = (TextView) getView().findViewById(R.id.attendance_tv3);

		attendance_tv1.setOnClickListener(this);
		attendance_tv2.setOnClickListener(this);
		attendance_tv3.setOnClickListener(this);
		getView().findViewById(R.id.tv_l).setOnClickListener(this);
		getView().findViewById(R.id.tv_r).setOnClickListener(this);
		// The buttons start selected and the nodes grey until setview applies the loaded month.
		attendance_tv1.setSelected(true);
		attendance_tv2.setSelected(true);
		attendance_tv3.setSelected(true);
		attendance_v1.setBackgroundResource(R.drawable.bg_huiyuan);
		attendance_v2.setBackgroundResource(R.drawable.bg_huiyuan);
		attendance_v3.setBackgroundResource(R.drawable.bg_huiyuan);
		chongxinjiazai.setOnClickListener(this);
		if (index == null || "".equals(index)) {
			index = getArguments().getString("AttendanceFragment");
		}
		setvisibility(1);
		// A new view shows no month yet, so one kept from an earlier view is loaded again.
		info = null;
		// The hint may have fired before the views existed, when basic_sv was still null and the
		// load was skipped, so it is replayed here to start the load for a page that is already
		// visible.
		setUserVisibleHint(getUserVisibleHint());
	}

	private void initView(Calendar instance) {
		// w is the weekday value of the given month; the adapter uses it as the offset of the
		// first day in the grid.
		int w = Integer.parseInt(ToolUtils.getWeekOfDate(instance));
		// The adapter is built once per grid; later months reuse it with the new offset and day
		// list.
		if (adapter == null || gridView.getAdapter() == null) {
			adapter = new DaysGridViewAdapter(getActivity(), info.getData().getInfo(), w);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged(w, info.getData().getInfo());
		}
		tv_date.setText(String.format(getResources().getString(R.string.gongzibiao), ToolUtils.convertToTime(instance.getTimeInMillis(), "yyyy-MM")));
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) gridView.getLayoutParams();
		params.width = (int) (App.sWidth - ToolUtils.dip2px(getActivity(), 20));
		// Cells needed = days + offset. More than 35 needs 6 rows and 28 or fewer fits 4,
		// otherwise 5; for example 31 days with offset 5 gives 36 and 6 rows, while 28 days with
		// offset 0 gives 4 rows.
		int rows = 5;
		if (info.getData().getInfo().size() + w > 35) {
			rows = 6;
		} else if (info.getData().getInfo().size() + w <= 28) {
			rows = 4;
		}
		// Each row is one ninth of the grid width (screen width minus 20dp), truncated to whole
		// pixels, plus one 0.5dp line per row.
		params.height = (int) ((App.sWidth - ToolUtils.dip2px(getActivity(), 20)) / 9.0f) * rows + ToolUtils.dip2px(getActivity(), 0.5f) * rows;
	}

	// 获取日赚网数据
	private void getDayMoney(String time, boolean showdialog) {
		// A null month means the current month, formatted as "yyyy-MM" like the months the arrows
		// send.
		if (time == null) {
			time = ToolUtils.convertToTime(System.currentTimeMillis(), "yyyy-MM");
		}
		String url = UrlUtils.getIfwages();
		RequestParams params = new RequestParams();
		params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		params.addBodyParameter("time", time);
		params.addBodyParameter("sign", App.sign);
		Logout.log(url);
		Logout.log(time);
		// showdialog is passed to SimpleRequestCallback; the arrows pass true, while the first
		// load and the reload view pass false.
		HttpManager.post(params, url, new SimpleRequestCallback<String>(showdialog, getActivity()) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log("msg:" + msg);
				// The reply can arrive after the fragment has left its activity; returning here
				// keeps the views and resources from being touched then.
				if (getActivity() == null) {
					return;
				}
				// A failed request keeps info, so setview redraws the previous month, or shows the
				// reload view if none was ever loaded.
				setvisibility(1);
				ToolUtils.showToast(getActivity(), R.string.wangluo);
				setview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("responseInfo:" + responseInfo.result);
				if (getActivity() == null) {
					return;
				}
				DayMoney read = JsonUtils.getObject(responseInfo.result, DayMoney.class);
				// Only a "200" reply replaces info; a rejected reply shows the server's message
				// and the earlier month stays on screen.
				if (read != null && "200".equals(read.getStatus())) {
					info = read;
					setvisibility(1);
				} else if (read != null) {
					ToolUtils.showToast(getActivity(), read.getInfo());
				} else {
					ToolUtils.showToast(getActivity(), R.string.wangluo);
				}
				setview();
			}
		});
	}

	// 先将部分控件设置好
	private void setview() {
		// Reset so that repeated redraws do not add to the previous count.
		attend = 0;
		if (info != null && info.data != null) {
			Calendar cl = ToolUtils.timeToConvert(info.getData().getMonthinfo().getTime());
			// The full-month threshold is the month's length, for example 30 for a 30-day month.
			int lastDay = cl.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < info.getData().getInfo().size(); i++) {
				if (info.getData().getInfo().get(i).status == 1) {
					attend++;
				}
			}
			// A flag of "1" means already claimed. Otherwise the button is selected only while its
			// threshold is unmet, for example while attend is 5 and the threshold is 7.
			if (info.getData().getMonthinfo().getQi_info() != null && "1".equals(info.getData().getMonthinfo().getQi_info())) {
				attendance_tv1.setSelected(true);
				attendance_tv1.setText(R.string.yilingqu);
			} else {
				attendance_tv1.setSelected(!setlingqu(attend, 7));
				attendance_tv1.setText(R.string.lingwuyuan);
			}
			if (info.getData().getMonthinfo().getShisi_info() != null && "1".equals(info.getData().getMonthinfo().getShisi_info())) {
				attendance_tv2.setSelected(true);
				attendance_tv2.setText(R.string.yilingqu);
			} else {
				attendance_tv2.setSelected(!setlingqu(attend, 15));
				attendance_tv2.setText(R.string.lingshiwuyuan);
			}
			if (info.getData().getMonthinfo().getQuan_info() != null && "1".equals(info.getData().getMonthinfo().getQuan_info())) {
				attendance_tv3.setSelected(true);
				attendance_tv3.setText(R.string.yilingqu);
			} else {
				attendance_tv3.setSelected(!setlingqu(attend, lastDay));
				attendance_tv3.setText(R.string.lingwushiyuan);
			}

			// 设置进度节点的颜色
			attendance_v1.setBackgroundResource(setlingqu(attend, 7) ? R.drawable.bg_lvyuan : R.drawable.bg_huiyuan);
			attendance_v2.setBackgroundResource(setlingqu(attend, 15) ? R.drawable.bg_lvyuan : R.drawable.bg_huiyuan);
			attendance_v3.setBackgroundResource(setlingqu(attend, lastDay) ? R.drawable.bg_lvyuan : R.drawable.bg_huiyuan);

			// The bar fills by days attended out of days in the month, for example 12 of 31.
			attendance_pb.setMax(lastDay);
			attendance_pb.setProgress(attend);
			initView(cl);
		} else {
			// With no month data, the content is hidden and the reload view is shown.
			setvisibility(3);
		}
	}

	//计算领取
	public boolean setlingqu(int attend, int clength) {
		// True once attend reaches the threshold: (7, 7) is true and (6, 7) is false.
		if (attend >= clength) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (index == null || "".equals(index)) {
				index = getArguments().getString("AttendanceFragment");
			}
			// basic_sv is null before the views exist, and a non-null info means the month is
			// already loaded, so swiping back to the page does not fetch again.
			if (basic_sv != null && info == null) {
				// The progress bar is stretched from the left edge of the first node to the left
				// edge of the last node. For example, nodes at x = 60 and x = 900 give an 840px
				// wide bar, 2dp tall. The nodes are measured once they are laid out, since the
				// first call can come before the page's first layout.
				attendance_v3.post(new Runnable() {
					@Override
					public void run() {
						int[] location = new int[2];
						attendance_v1.getLocationInWindow(location);
						int firstNodeX = location[0];
						attendance_v3.getLocationInWindow(location);
						int lastNodeX = location[0];
						Logout.log(firstNodeX + "------" + lastNodeX);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lastNodeX - firstNodeX, ToolUtils.dip2px(attendance_pb.getContext(), 2));
						attendance_pb.setLayoutParams(params);
					}
				});
				getDayMoney(null, false);
			}
		}
	}

	// 刷新view 控制listview 和正在加载和重新加载的界面
	private void setvisibility(int type) {
		// 1 shows the content, 2 the loading spinner and 3 the reload view; any other value leaves
		// the views as they are.
		if (1 == type) {
			basic_sv.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (2 == type) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (type == 3) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			getDayMoney(null, false);
			break;
		case R.id.tv_l:
			// The left arrow asks for the month before the loaded one, and January (month index 0)
			// goes to December of the year before. With no loaded month it asks for the current
			// month.
			if (info != null && info.getData() != null && info.getData().getMonthinfo() != null&& info.getData().getMonthinfo().getTime() != null&&!"".equals(info.getData().getMonthinfo().getTime())) {
				Calendar convert = ToolUtils.timeToConvert(info.getData().getMonthinfo().getTime());
				int y = convert.get(Calendar.YEAR);
				int m = convert.get(Calendar.MONTH);
				convert.get(Calendar.DATE);
				Logout.log(y);
				if (m > 0) {
					convert.set(y, m - 1, 1);
					getDayMoney(ToolUtils.convertToTime(convert.getTimeInMillis(), "yyyy-MM"), true);
				} else {
					convert.set(y - 1, 11, 1);
					getDayMoney(ToolUtils.convertToTime(convert.getTimeInMillis(), "yyyy-MM"), true);
				}
			} else {
				getDayMoney(null, true);
			}
			break;
		case R.id.tv_r:
			// The right arrow asks for the month after the loaded one, built from its year and
			// zero-based month with day 1. With no loaded month it asks for the current month.
			if (info != null && info.getData() != null && info.getData().getMonthinfo() != null&& info.getData().getMonthinfo().getTime() != null&&!"".equals(info.getData().getMonthinfo().getTime())) {
				Calendar convert = ToolUtils.timeToConvert(info.getData().getMonthinfo().getTime());
				int y = convert.get(Calendar.YEAR);
				int m = convert.get(Calendar.MONTH);
				convert.get(Calendar.DATE);
				if (m < 12) {
					convert.set(y, m + 1, 1);
					getDayMoney(ToolUtils.convertToTime(convert.getTimeInMillis(), "yyyy-MM"), true);
				} else {
					convert.set(y + 1, 1, 1);
					getDayMoney(ToolUtils.convertToTime(convert.getTimeInMillis(), "yyyy-MM"), true);
				}
			} else {
				getDayMoney(null, true);
			}
			break;
		case R.id.attendance_tv1:
			// Reward type 2 needs 7 attended days and a "0" unclaimed flag; anything else shows
			// the same reminder toast.
			if (attend >= 7 && "0".equals(info.getData().getMonthinfo().getQi_info())) {
				lingqu(2);
			} else {
				ToolUtils.showToast(getActivity(), R.string.qingxianwanchengrenwu);
			}
			break;
		case R.id.attendance_tv2:
			// Reward type 3 needs 15 attended days and an unclaimed flag.
			if (attend >= 15 && "0".equals(info.getData().getMonthinfo().getShisi_info())) {
				lingqu(3);
			} else {
				ToolUtils.showToast(getActivity(), R.string.qingxianwanchengrenwu);
			}
			break;
		case R.id.attendance_tv3:
			// The full month is the length of the month shown.
			Calendar cl = info == null ? Calendar.getInstance() : ToolUtils.timeToConvert(info.getData().getMonthinfo().getTime());
			int lastDay = cl.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Reward type 4 needs every day of the shown month attended and an unclaimed flag.
			if (attend >= lastDay && "0".equals(info.getData().getMonthinfo().getQuan_info())) {
				lingqu(4);
			} else {
				ToolUtils.showToast(getActivity(), R.string.qingxianwanchengrenwu);
			}
			break;
		}
	}

	// 领取
	private void lingqu(final int type) {
		// The type sent is 2, 3 or 4 for the 7-day, 15-day and full-month reward, and the time is
		// the loaded month's time string. The request therefore relies on info being loaded.
		String url = UrlUtils.getWages();
		RequestParams params = new RequestParams();
		params.addBodyParameter("u_id", App.getUserinfo_Bean().getU_id());
		params.addBodyParameter("time", info.getData().getMonthinfo().getTime());
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("sign", App.sign);
		HttpManager.post(params, url, new SimpleRequestCallback<String>(true, getActivity()) {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				if (getActivity() == null) {
					return;
				}
				ToolUtils.showToast(getActivity(), R.string.lingqushibai);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("basic:" + responseInfo.result);
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.getString("status");
					String in = jsonObject.optString("info");
					// On "200" the matching flag is set to "1" in the cached month instead of
					// refetching it, and setview then shows the button as claimed. RESULT_OK lets
					// the host activity know that a claim was made.
					if ("200".equals(status)) {
						if (type == 2) {
							info.getData().getMonthinfo().setQi_info("1");
						} else if (type == 3) {
							info.getData().getMonthinfo().setShisi_info("1");
						} else if (type == 4) {
							info.getData().getMonthinfo().setQuan_info("1");
						}
						setview();
						getActivity().setResult(Activity.RESULT_OK);
						ToolUtils.showToast(getActivity(), R.string.lingqichenggong);
					} else {
						ToolUtils.showToast(getActivity(), in);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToolUtils.showToast(getActivity(), R.string.lingqushibai);
				}
			}
		});
	}
}
