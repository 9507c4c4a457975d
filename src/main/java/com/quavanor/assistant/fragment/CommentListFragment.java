/*
 * Shows a rating summary and paged comments for an app id and genre read from the fragment
 * arguments. init binds the views and the pull-from-end listener, and onVisible, reached through
 * the replayed visibility hint, calls set_url(1). set_url fetches a page: page 1 replaces the
 * shared apppinglun object and redraws the header through set_view and setpingfen, while later
 * pages append comments and copy the paging counters. set_list then decides whether loading more
 * stays enabled and hands the comment list to the adapter. setvisibility switches between content,
 * loading and retry states. A tap on either retry view or a successful feedback result restarts at
 * page 1.
 */
package com.quavanor.assistant.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quavanor.adapter.Appinfo_tab_adapter;
import com.quavanor.assistant.FeedbackActivity;
import com.quavanor.assistant.R;
import com.quavanor.bean.App_info_pinglun;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ListViewForScrollView;
import com.quavanor.view.PingfenView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public class CommentListFragment extends Fragment implements View.OnClickListener {

	private String appid;
	/**
	 * Genre value passed to the comment list URL and to the feedback screen.
	 */
	private int genre;
	private TextView comment_pftv, comment_pftv1,
			comment_pftv2, comment_pftv3, comment_pftv4, comment_pftv5;
	private ProgressBar comment_pf1, comment_pf2, comment_pf3, comment_pf4,
			comment_pf5;
	private PullToRefreshScrollView comment_sv;
	private ListViewForScrollView comment_list;
	/**
	 * State shared by the header and the list: the page-1 data object, with comments from later
	 * pages appended to its list.
	 */
	private App_info_pinglun.Data apppinglun;
	private Appinfo_tab_adapter adapter;
	private PingfenView comment_pf;
	private View commentll, chongxinjiazai, listpb, failedload;

	public CommentListFragment() {
	}

	public static CommentListFragment newInstance(String index, int genre) {
		CommentListFragment fragment = new CommentListFragment();
		Bundle args = new Bundle();
		args.putString("CommentListFragment", index);
		args.putInt("genre", genre);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.commentlist, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		setUserVisibleHint(getUserVisibleHint());
	}

	private void init() {
		listpb = getView().findViewById(R.id.list_pb);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);
		chongxinjiazai.setOnClickListener(this);
		commentll = getView().findViewById(R.id.commentll);
		comment_sv = (PullToRefreshScrollView) getView().findViewById(
				R.id.comment_sv);
		comment_sv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// With no comments there is nothing to page from, so the footer shows the
						// meiyouxiayiye label and the refresh ends at once.
						if (apppinglun == null
								|| apppinglun.getComment() == null
								|| apppinglun.getComment().size() <= 0) {
							comment_sv
									.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel(
											getActivity().getString(
													R.string.meiyouxiayiye));
							comment_sv.onRefreshComplete();
							return;
						}
						int totalPages = apppinglun.getTotalPages();
						int nowPages = apppinglun.getNowPages();
						// Requests the page after nowPages. For example, totalPages 3 and nowPages
						// 1 asks for page 2, while 3 and 3 ends with the meiyouxiayiye label.
						if (totalPages > nowPages) {
							set_url(++nowPages);
						} else {
							comment_sv
									.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel(
											getActivity().getString(
													R.string.meiyouxiayiye));
							comment_sv.onRefreshComplete();
						}
					}
				});
		comment_pftv = (TextView) getView().findViewById(R.id.comment_pftv);
		comment_pf = (PingfenView) getView().findViewById(R.id.comment_pf);
		comment_pftv1 = (TextView) getView().findViewById(R.id.comment_pftv1);
		comment_pf1 = (ProgressBar) getView().findViewById(R.id.comment_pf1);
		comment_pftv2 = (TextView) getView().findViewById(R.id.comment_pftv2);
		comment_pf2 = (ProgressBar) getView().findViewById(R.id.comment_pf2);
		comment_pftv3 = (TextView) getView().findViewById(R.id.comment_pftv3);
		comment_pf3 = (ProgressBar) getView().findViewById(R.id.comment_pf3);
		comment_pftv4 = (TextView) getView().findViewById(R.id.comment_pftv4);
		comment_pf4 = (ProgressBar) getView().findViewById(R.id.comment_pf4);
		comment_pftv5 = (TextView) getView().findViewById(R.id.comment_pftv5);
		comment_pf5 = (ProgressBar) getView().findViewById(R.id.comment_pf5);
		getView().findViewById(R.id.comment_inputtv).setOnClickListener(this);
		failedload = getView().findViewById(R.id.failedload);
		failedload.setOnClickListener(this);
		comment_list = (ListViewForScrollView) getView().findViewById(
				R.id.comment_list);
		comment_list.setEmptyView(failedload);
		// A new view shows nothing yet, so comments kept from an earlier view are loaded again.
		apppinglun = null;
		setvisibility(2);
	}

	public void set_url(final int page) {
		String commentlist = UrlUtils.getCommentlist(getActivity(), appid,
				genre, page);
		Logout.log("comment:" + commentlist);
		// Only the first page switches to the loading view; later pages rely on the
		// pull-to-refresh footer.
		if (page == 1) {
			setvisibility(2);
		}
		HttpManager.get(null, commentlist,
				new SimpleRequestCallback<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						Logout.log("comment:" + msg);
						// A failed first page keeps any earlier apppinglun, so set_view shows the
						// old header if it has info and the retry view otherwise. A failed later
						// page only ends the refresh through set_list.
						if (page == 1) {
							set_view();
							set_list();
						} else {
							set_list();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						Logout.log("comment:" + responseInfo.result);
						App_info_pinglun data = JsonUtils.getObject(responseInfo.result,
								App_info_pinglun.class);
						if (data != null && "200".equals(data.getStatus())
								&& data.getData() != null) {
							if (page == 1) {
								// Page 1 replaces the whole object, which drops any comments
								// appended from earlier pages.
								apppinglun = data.getData();
							} else {
								// A later page keeps the info and level from page 1 and updates
								// only the counts and paging fields before appending. This
								// requires apppinglun to already hold a comment list, which
								// set_list ensures after every response.
								apppinglun.setCount(data.getData().getCount());
								apppinglun.setListRows(data.getData()
										.getListRows());
								apppinglun.setNowPages(data.getData()
										.getNowPages());
								apppinglun.setTotalPages(data.getData()
										.getTotalPages());
								apppinglun.getComment().addAll(
										data.getData().getComment());
							}
						}
						// set_view runs before set_list, so the header is drawn from the page-1
						// object before set_list may replace an empty one.
						if (page == 1) {
							set_view();
							set_list();
						} else {
							set_list();
						}
					}
				});
	}

	private void set_list() {
		if (apppinglun == null || apppinglun.getComment() == null
				|| apppinglun.getComment().size() < 10) {
			comment_sv.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			comment_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		comment_sv.onRefreshComplete();

		// An empty or missing comment result is replaced by a fresh App_info_pinglun.Data, so the
		// adapter always receives a non-null list.
		if (apppinglun == null || apppinglun.getComment() == null
				|| apppinglun.getComment().size() <= 0) {
			apppinglun = new App_info_pinglun.Data();
		}
		if (apppinglun.getComment() == null) {
			apppinglun.setComment(new ArrayList<>());
		}
		// The adapter is created once per list view; later calls pass the updated list through its
		// notifyDataSetChanged overload.
		if (adapter == null || comment_list.getAdapter() == null) {
			adapter = new Appinfo_tab_adapter(getActivity(),
					apppinglun.getComment());
			comment_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged(apppinglun.getComment());
		}
	}

	private void set_view() {
		// isAdded is checked because this runs from a network callback that may arrive after the
		// fragment has been detached.
		if (!isAdded() || apppinglun == null || apppinglun.getInfo() == null) {
			setvisibility(3);
			return;
		}
		setvisibility(1);
		setpingfen();
	}

	private void setpingfen() {
		comment_pf.setview(apppinglun.getInfo().getScore(),
				ToolUtils.dip2px(getActivity(), 12));
		comment_pftv.setText(apppinglun.getInfo().getScore() + "");
		// getLever must hold at least five comma-separated entries. Each entry loses its last
		// character before parseInt, so an entry such as "30%" gives progress 30 out of 100, while
		// its full text goes to settext.
		String[] split = apppinglun.getLever().split(",");
		comment_pf1.setMax(100);
		comment_pf1.setProgress(Integer.parseInt(split[0].substring(0,
				split[0].length() - 1)));
		comment_pftv1.setText(settext(split[0]));
		comment_pf2.setMax(100);
		comment_pf2.setProgress(Integer.parseInt(split[1].substring(0,
				split[1].length() - 1)));
		comment_pftv2.setText(settext(split[1]));
		comment_pf3.setMax(100);
		comment_pf3.setProgress(Integer.parseInt(split[2].substring(0,
				split[2].length() - 1)));
		comment_pftv3.setText(settext(split[2]));
		comment_pf4.setMax(100);
		comment_pf4.setProgress(Integer.parseInt(split[3].substring(0,
				split[3].length() - 1)));
		comment_pftv4.setText(settext(split[3]));
		comment_pf5.setMax(100);
		comment_pf5.setProgress(Integer.parseInt(split[4].substring(0,
				split[4].length() - 1)));
		comment_pftv5.setText(settext(split[4]));
		Logout.log("split[4]:" + split[4]);
	}

	/**
	 * Values longer than two characters are rendered as HTML unchanged. Shorter ones, such as
	 * "5%", get a "0" prefix in colour f2f2f2 built by ToolUtils.setFontColorRED; null or empty
	 * gives empty text.
	 */
	public Spanned settext(String s) {
		if (s == null || "".equals(s)) {
			return Html.fromHtml("");
		}
		if (s.length() > 2) {
			return Html.fromHtml(s);
		}
		return Html.fromHtml(ToolUtils.setFontColorRED("0", "f2f2f2") + s);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			set_url(1);
			break;
		case R.id.failedload:
			set_url(1);
			break;
		case R.id.comment_inputtv:
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("appid", appid);
			intent.putExtra("genre", genre + "");
			// The feedback screen is started from the host activity with request code 1, the same
			// code that onActivityResult checks.
			getActivity().startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			onVisible();
		}
	}

	protected void onVisible() {
		// Loads only while no page-1 info is held; appid and genre are read from the arguments on
		// first use.
		if (apppinglun == null || apppinglun.getInfo() == null) {
			if (appid == null || "".equals(appid)) {
				appid = getArguments().getString("CommentListFragment");
				genre = getArguments().getInt("genre");
			}
			// comment_sv stays null until init runs, so a hint that arrives before
			// onActivityCreated is ignored and the replayed hint there performs the load.
			if (comment_sv != null) {
				Logout.log("onVisible");
				comment_sv.setMode(PullToRefreshBase.Mode.DISABLED);
				set_url(1);
			}
		}
	}

	/**
	 * 1 shows the content, 2 the loading progress and 3 the retry view; any other value changes
	 * nothing.
	 */
	private void setvisibility(int type) {
		switch (type) {
		case 1:
			commentll.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
			listpb.setVisibility(View.GONE);
			break;
		case 2:
			commentll.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
			listpb.setVisibility(View.VISIBLE);
			break;
		case 3:
			commentll.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
			listpb.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result for request code 1 reloads the comments from page 1.
		if(Activity.RESULT_OK == resultCode && 1 == requestCode){
			set_url(1);
		}
	}
}
