/*
 * Shows one of two statistics views, picked by the index argument ("1" reads each entry's money,
 * "2" its ticket). When the fragment becomes visible, set_url() loads a summary. Its entries feed
 * a line chart, and its today and total blocks fill the header. A button then loads a paged record
 * list, and pull-up refresh appends further pages to it. The network callbacks share
 * statisticsBean, listBean and list. All views must be bound in onActivityCreated before any
 * request runs, which is why that method ends by replaying setUserVisibleHint.
 */
package com.quavanor.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavanor.adapter.ExchangeRecordAdapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.ExchangeRecordBean;
import com.quavanor.bean.StatisticsBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ListViewForScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks for the retry view, the two tab labels and the detail button.
 */
public class StatisticsFragment extends Fragment implements View.OnClickListener {
	/**
     * index：字符串类型，"1" 为工资统计，"2" 为得票统计。
     */
	private String index;

	/**
	 * Progress view, switched on and off only through setvisibility().
	 */
	private View list_pb;
	/**
	 * Main content container; its pull mode controls whether pulling from the end loads another
	 * record page.
	 */
	private PullToRefreshScrollView statistics_main;
	private View statistics_ll1;
	private TextView statistics_jjtv;
	private TextView statistics_qqtv;
	private View statistics_ll2;
	private TextView statistics_hdzctv;
	private TextView statistics_zhjjtv;
	private View statistics_ckxqll;
	private ListViewForScrollView xlist;
	/**
	 * Built in onActivityCreated with 2 or 3 columns, depending on index.
	 */
	private ExchangeRecordAdapter adapter;
	private TextView statistics_bt;
	private TextView statistics_jrtv;
	private TextView statistics_ljtv;
	private View statistics_jriv;
	private View statistics_ljiv;
	/** 重新加载 */
	private View chongxinjiazai;
	/** 列表1 */
	private TextView statistics_listtv1;
	/** 列表2 */
	private TextView statistics_listtv2;
	/** 列表3 */
	private TextView statistics_listtv3;

	/**
	 * Styled once in set_chart(); its data is replaced on every successful summary load.
	 */
	private LineChart mChart;

	/**
	 * Stays null until the first summary reply. While it is non-null, becoming visible does not
	 * trigger another load. It is assigned before its status is checked, so a non-200 reply also
	 * counts as loaded; the retry view still calls set_url() directly.
	 */
	private StatisticsBean statisticsBean;
	
	/**
	 * Most recent record page. The id of its last item is the cursor for the next page.
	 */
	private ExchangeRecordBean listBean;
	/**
	 * Accumulated record rows passed to the adapter. A first-page load replaces it and later pages
	 * append to it.
	 */
	private List<ExchangeRecordBean.ExchangeRecord> list;

	/**
	 * Stores index under the key "StatisticsFragment", which onActivityCreated reads back;
	 * creating the fragment any other way leaves getArguments() null.
	 */
	public static StatisticsFragment newInstance(String index) {

		StatisticsFragment newFragment = new StatisticsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("StatisticsFragment", index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Not attached here, because the fragment manager adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.statistics, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are bound here rather than in onCreateView, since getView() only returns the
		// inflated tree once onCreateView has returned.
		index = getArguments().getString("StatisticsFragment");
		
		statistics_main = (PullToRefreshScrollView) getView().findViewById(R.id.statistics_main);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);
		list_pb = getView().findViewById(R.id.list_pb);
		chongxinjiazai.setOnClickListener(this);

		mChart = (LineChart) getView().findViewById(R.id.chart1);

		statistics_jrtv = (TextView) getView().findViewById(R.id.statistics_jrtv);
		statistics_ljtv = (TextView) getView().findViewById(R.id.statistics_ljtv);
		statistics_bt = (TextView) getView().findViewById(R.id.statistics_bt);
		statistics_jriv = getView().findViewById(R.id.statistics_jriv);
		statistics_ljiv = getView().findViewById(R.id.statistics_ljiv);
		statistics_jrtv.setOnClickListener(this);
		statistics_ljtv.setOnClickListener(this);
		statistics_bt.setOnClickListener(this);

		statistics_listtv1 = (TextView) getView().findViewById(R.id.statistics_listtv1);
		statistics_listtv2 = (TextView) getView().findViewById(R.id.statistics_listtv2);
		statistics_listtv3 = (TextView) getView().findViewById(R.id.statistics_listtv3);
		statistics_ckxqll = getView().findViewById(R.id.statistics_ckxqll);

		xlist = (ListViewForScrollView) getView().findViewById(R.id.xlist);
		// Any index other than "2" gets two adapter columns.
		int vcount = 2;
		if (index.equals("1")) {
			vcount = 2;
		} else if (index.equals("2")) {
			vcount = 3;
		}
		adapter = new ExchangeRecordAdapter(getActivity(), vcount);
		xlist.setAdapter(adapter);
		
		// Pulling stays disabled until a record page with rows arrives; the page callback then
		// switches to PULL_FROM_END.
		statistics_main.setMode(PullToRefreshBase.Mode.DISABLED);
		statistics_main.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Requests the next page using the last row of the latest page as cursor.
				// Otherwise it ends the refresh at once so the indicator does not keep spinning.
				if (listBean != null && "200".equals(listBean.getStatus()) && listBean.getData() != null
						&& listBean.getData().size() > 0) {
					set_url(listBean.getData().get(listBean.getData().size() - 1).getId());
				} else {
					statistics_main.onRefreshComplete();
				}
			}
		});
		

		statistics_listtv1.setText("日期");
		// Only "1" or "2" reveals a summary block and binds its TextViews. Any other index leaves
		// them null, and set_view would then not touch them.
		if ("2".equals(index)) {
			statistics_bt.setText(R.string.chakandepiaoxiangqing);
			statistics_ll2 = getView().findViewById(R.id.statistics_ll2);
			statistics_ll2.setVisibility(View.VISIBLE);
			statistics_hdzctv = (TextView) getView().findViewById(R.id.statistics_hdzctv);
			statistics_zhjjtv = (TextView) getView().findViewById(R.id.statistics_zhjjtv);

			statistics_jrtv.setText(R.string.jinridepiao);
			statistics_ljtv.setText(R.string.benyuedepiao);
			statistics_listtv2.setText(R.string.huodezhichi);
			statistics_listtv3.setText(R.string.zhuanhuagongzi);
		} else if ("1".equals(index)) {
			statistics_bt.setText(R.string.chakanshouruxiangqing);
			statistics_ll1 = getView().findViewById(R.id.statistics_ll1);
			statistics_ll1.setVisibility(View.VISIBLE);
			statistics_jjtv = (TextView) getView().findViewById(R.id.statistics_jjtv);
			statistics_qqtv = (TextView) getView().findViewById(R.id.statistics_qqtv);

			statistics_jrtv.setText(R.string.jinrigongzi);
			statistics_ljtv.setText(R.string.leijigongzi);
			statistics_listtv2.setText("工资");
			statistics_listtv3.setText("全勤");
		}

		// Loading state shows until the summary arrives. Re-sending the current visibility hint
		// starts the first load now that index and the views exist; an earlier call from a pager
		// found index still null and did nothing.
		set_chart();
		setvisibility(2);
		setUserVisibleHint(getUserVisibleHint());
	}

	private void set_chart() {
		// The chart is given a third of App.sHeight, e.g. 1920 gives 640 px. The cast assumes the
		// chart's parent is a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mChart.getLayoutParams();
		layoutParams.height = (int) (App.sHeight / 3.0f);
		mChart.setDrawGridBackground(false);// 是否显示表格颜色
		mChart.setDescription("");
		mChart.setNoDataTextDescription("正在获取数据");
		mChart.setHighlightEnabled(true);// 设置图表是否可以高亮
		// With touch disabled, the drag, scale and pinch settings below have no effect for the
		// user.
		mChart.setTouchEnabled(false);// 设置是否能触碰图表
		mChart.setDragEnabled(true);// 设置是否可以拖拽
		mChart.setScaleEnabled(true);// 设置是否可以缩放
		mChart.fitScreen();
		mChart.setPinchZoom(true);

		Legend l_chart = mChart.getLegend();
		l_chart.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);// 指定图例所在位置
		l_chart.setForm(Legend.LegendForm.SQUARE);// 指定图标形状
		l_chart.setTextColor(getResources().getColor(R.color.c_666666));// 设置文本字体颜色
		l_chart.setTextSize(10f);// 设置字体大小

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 指定x轴的位置
		xAxis.setDrawGridLines(true);// 指定标尺线条
		xAxis.setTextColor(getResources().getColor(R.color.c_666666));
		xAxis.setTextSize(10f);
		xAxis.setAxisLineWidth(1f);
		xAxis.setSpaceBetweenLabels(1);

		YAxis rightAxis = mChart.getAxisRight();
		// Only the left axis carries values; its scale is set per load in setData(float).
		rightAxis.setEnabled(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawLabels(true);

	}

	/**
	 * Configures the left axis from the largest plotted value and rebuilds the chart data from
	 * statisticsBean, which must already hold a list.
	 */
	private void setData(float maxf) {
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.removeAllLimitLines();
		leftAxis.setTextColor(getResources().getColor(R.color.c_666666));
		leftAxis.setTextSize(10f);
		leftAxis.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float value) {
				// Labels above 1000 are truncated to whole thousands, e.g. 2500 gives "2K".
				// Exactly 1000 is not greater, so it stays "1000".
				if (value > 1000f) {
					return String.valueOf((int) (value / 1000f)) + "K";
				} else {
					return String.valueOf((int) value);
				}
			}
		});
		// Min is pinned to 0 below and max is at least 50: a peak of 32 gives an axis of 0 to 50,
		// and a peak of 1200 gives 0 to 1200.
		leftAxis.setStartAtZero(false);
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		leftAxis.setDrawLimitLinesBehindData(true);
		leftAxis.setAxisMaxValue(maxf > 50f ? maxf : 50f);
		leftAxis.setAxisMinValue(0f);

		mChart.animateXY(1500, 2500);

		ArrayList<String> xVals = new ArrayList<String>();// x轴数据
		// With 7 entries the labels are "0" to "4", followed by the two fixed labels for the last
		// two positions.
		for (int i = 0; i < statisticsBean.getData().getList().size(); i++) {
			xVals.add(i == statisticsBean.getData().getList().size() - 2 ? "昨天"
					: i == statisticsBean.getData().getList().size() - 1 ? "今天" : i + "");
		}
		ArrayList<Entry> yVals = new ArrayList<Entry>();// y轴数据
		// Walks the list backwards, so item i is plotted at x = size-1-i. With 7 items, item 0
		// sits at x 6 under the last label and item 6 at x 0.
		for (int i = statisticsBean.getData().getList().size() - 1; i >= 0; i--) {
			float f = 0;
			if (index.equals("2")) {
				// Float.parseFloat throws on a null or non-numeric field; an index other than "1"
				// or "2" plots 0 for every point.
				f = Float.parseFloat(statisticsBean.getData().getList().get(i).getTicket());
			} else if (index.equals("1")) {
				f = Float.parseFloat(statisticsBean.getData().getList().get(i).getMoney());
			}
			yVals.add(new Entry(f, statisticsBean.getData().getList().size() - 1 - i));// 设置每个点的X轴和Y轴值
		}

		// A single data set without value labels; the same colour is used for line, fill and
		// points.
		LineDataSet set1 = new LineDataSet(yVals, "七日趋势图");
		set1.setFillColor(getResources().getColor(R.color.c_3790cc));
		set1.setDrawValues(false);

		set1.setColor(getResources().getColor(R.color.c_3790cc));
		set1.setCircleColor(getResources().getColor(R.color.c_3790cc));
		set1.setLineWidth(1f);
		set1.setCircleSize(3f);
		set1.setDrawCircleHole(false);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1);
		LineData data = new LineData(xVals, dataSets);

		// 设置数据
		mChart.setData(data);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only when visible and not yet loaded. Index is null until onActivityCreated runs,
		// which blocks requests before the views exist.
		if (isVisibleToUser) {
			if (statisticsBean == null) {
				if (index != null && !"".equals(index)) {
					set_url();
				}
			}
			
		}
	}

	private void set_url() {
		setvisibility(2);
		// Summary request keyed by the user id, index and App.sign; the loading view stays shown
		// until a callback switches it.
		String url = UrlUtils.getMygain(App.getUserinfo_Bean().getU_id(), index, App.sign);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				setvisibility(3);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				// A reply that arrives after the fragment has detached is dropped, because the
				// view and resources are no longer usable.
				if (getActivity() == null) return;
				Logout.log("Mygain:" + responseInfo.result);
				statisticsBean = JsonUtils.getObject(responseInfo.result, StatisticsBean.class);
				if (statisticsBean != null && "200".equals(statisticsBean.getStatus())) {
					setvisibility(1);
					// Only a "200" status draws the chart; any other reply or a parse failure
					// shows the retry view.
					setData();
				} else {
					setvisibility(3);
				}

			}
		});
	}

	private void setData() {
		// The search starts from 0, so all-zero or negative values leave maxf at 0 and the axis
		// maximum at 50.
		float maxf = 0;
		for (int i = 0; i < statisticsBean.getData().getList().size(); i++) {
			StatisticsBean.StatisticsInfo.StatisticsList itemBean = statisticsBean.getData().getList().get(i);
			float f = 0f;
			if (index.equals("2")) {
				f = Float.parseFloat(itemBean.getTicket());
			} else if (index.equals("1")) {
				f = Float.parseFloat(itemBean.getMoney());
			}
			if (f > maxf) {
				maxf = f;
			}
		}
		setData(maxf);
		// After a load the today tab is always selected.
		set_view(1);
	}

	/**
	 * An id of 2 shows totals from getAll() and selects the total label; any other id shows
	 * getToday() values and selects the today label. The two indicator views mirror the selection.
	 */
	private void set_view(int id) {
		if (id == 2) {
			if (index.equals("2")) {
				statistics_hdzctv.setText(statisticsBean.getData().getAll().getLike_ticket());
				statistics_zhjjtv.setText(statisticsBean.getData().getAll().getChange_money());
			} else if (index.equals("1")) {
				// The total shown here is the sum of bonus and b_salary, which are parsed as
				// integers. A decimal or empty string from the server throws
				// NumberFormatException. The today tab shows bonus alone.
				statistics_jjtv.setText((Integer.parseInt(statisticsBean.getData().getAll().getBonus())
						+ Integer.parseInt(statisticsBean.getData().getAll().getB_salary())) + "");
				statistics_qqtv.setText(statisticsBean.getData().getAll().getAll_award());
			}
			statistics_ljtv.setSelected(true);
			statistics_jrtv.setSelected(false);
			statistics_jriv.setVisibility(View.GONE);
			statistics_ljiv.setVisibility(View.VISIBLE);
		} else {
			if (index.equals("2")) {
				statistics_hdzctv.setText(statisticsBean.getData().getToday().getLike_ticket());
				statistics_zhjjtv.setText(statisticsBean.getData().getToday().getChange_money());
			} else if (index.equals("1")) {
				statistics_jjtv.setText(statisticsBean.getData().getToday().getBonus());
				statistics_qqtv.setText(statisticsBean.getData().getToday().getAll_award());
			}
			statistics_ljtv.setSelected(false);
			statistics_jrtv.setSelected(true);
			statistics_jriv.setVisibility(View.VISIBLE);
			statistics_ljiv.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置页面UI状态
	 * 
	 * @param type
	 *            1：列表界面，2：加载界面，3：重新加载界面。
	 */
	public void setvisibility(int type) {
		// A type outside 1 to 3 leaves every view as it is.
		switch (type) {
		case 1:
			statistics_main.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			break;
		case 2:
			statistics_main.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
			break;
		case 3:
			statistics_main.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			// Retries the summary load; it always starts a new request, even when statisticsBean
			// is already set.
			set_url();
			break;
		case R.id.statistics_jrtv:
			set_view(1);
			break;
		case R.id.statistics_ljtv:
			set_view(2);
			break;
		case R.id.statistics_bt:
			// A null id requests the first record page; the detail container is revealed right
			// away, before any rows arrive.
			set_url(null);
			statistics_ckxqll.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * A null id fetches the first page and replaces list; a non-null id fetches the page after
	 * that row and appends to list. An index other than "1" or "2" leaves the URL empty.
	 */
	private void set_url(final String id) {
		String url = "";
		if (index.equals("1")) {
			url = UrlUtils.getIncome_money(App.getUserinfo_Bean().getU_id(), id, App.sign);
		} else if (index.equals("2")) {
			url = UrlUtils.getIncome_ticket(App.getUserinfo_Bean().getU_id(), id, App.sign);
		}
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				if (getActivity() == null) return;
				// Ends any running pull-refresh before reporting the network error as a toast.
				statistics_main.onRefreshComplete();
				Logout.log("ex:" + msg);
				ToolUtils.showToast(getActivity(), getActivity().getResources().getText(R.string.wangluo).toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				if (getActivity() == null) return;
				statistics_main.onRefreshComplete();
				Logout.log("ex:" + responseInfo.result);
				listBean = JsonUtils.getObject(responseInfo.result, ExchangeRecordBean.class);
				// A first-page reply without rows falls through the first two branches, so list
				// keeps its earlier contents.
				if (id == null && listBean != null && "200".equals(listBean.getStatus()) && listBean.getData() != null
						&& listBean.getData().size() > 0) {
					// 第一次加载数据
					list = listBean.getData();
				} else if (listBean != null && "200".equals(listBean.getStatus()) && listBean.getData() != null
						&& listBean.getData().size() > 0) {
					// 不是第一次了加载 添加数据
					list.addAll(listBean.getData());
				} else if (listBean != null && "103".equals(listBean.getStatus())) {
					// Status "103" only relabels the end loading layout
					// (getLoadingLayoutProxy(false, true)); list stays unchanged.
					statistics_main.getLoadingLayoutProxy(false, true)
							.setRefreshingLabel(getActivity().getString(R.string.meiyouxiayiye));
				}
				// Paging stays enabled while list holds rows, so after a "103" reply pulling still
				// sends another request.
				if (list != null && list.size() > 0) {
					statistics_main.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					// The adapter receives the whole accumulated list each time, not just the new
					// page.
					adapter.notifyDataSetChanged(list);
				} else {
					statistics_main.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}

		});
	}
}
