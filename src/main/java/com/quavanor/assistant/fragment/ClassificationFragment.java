/*
 * Shows a list of categories for the index passed to newInstance, with pull-to-refresh disabled
 * and a progress view as the list's empty view. onActivityCreated attaches a fresh adapter and
 * replays the visibility hint, so a page that is already visible loads at once. onVisible reads
 * the index from the arguments on first use and calls set_list only while no categories are held.
 * set_list sends the request and passes a non-empty result to the adapter. The retry view runs
 * set_list again on click.
 */
package com.quavanor.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Classification_Adapter;
import com.quavanor.assistant.R;
import com.quavanor.bean.Classification_Bean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class ClassificationFragment extends Fragment {

	private PullToRefreshListView mListView;
	private String index;
	/**
	 * Holds the last non-empty category list from a status-200 response; an empty or failed
	 * response never clears it.
	 */
	private List<Classification_Bean.Classification_Data> list;
	private Classification_Adapter adapter;
	private View progressView;

	public ClassificationFragment() {
	}

	public static ClassificationFragment newInstance(String index) {
		ClassificationFragment fragment = new ClassificationFragment();
		Bundle args = new Bundle();
		args.putString("ClassificationFragment", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.hot_list, container, false);
		mListView = (PullToRefreshListView) inflate.findViewById(R.id.xlist);
		mListView.setDividerPadding(ToolUtils.dip2px(getActivity(), 10));
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		progressView = inflate.findViewById(R.id.list_pb);
		inflate.findViewById(R.id.chongxinjiazai).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						set_list();
					}
				});
		mListView.setEmptyView(progressView);
		return inflate;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new Classification_Adapter(getActivity());
		mListView.setAdapter(adapter);
		// The new adapter starts empty, so categories kept from an earlier view are loaded again.
		list = null;
		setUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * true shows the list and false hides it; the call does nothing while no view has been
	 * created.
	 */
	private void set_pb(boolean b) {
		if (mListView == null) {
			return;
		}
		if (b) {
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.GONE);
		}
	}

	private void set_list() {
		String url = UrlUtils.getClassification(index);
		Logout.log("url:" + url);
		// Makes the list visible again before each request, undoing a hide from an earlier
		// failure.
		set_pb(true);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// On failure the list is hidden and the list field keeps whatever it held before.
				set_pb(false);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("responseInfo:" + responseInfo.result);
				Classification_Bean classification_Bean = JsonUtils.getObject(
						responseInfo.result, Classification_Bean.class);
				// All four checks must pass for the list to be replaced. For example, a status-200
				// response with zero items leaves the previous list in place, and if there was
				// none the adapter is not notified.
				if (classification_Bean != null
						&& classification_Bean.getData() != null
						&& "200".equals(classification_Bean.getStatus())
						&& classification_Bean.getData().size() > 0) {
					list = classification_Bean.getData();
				}
				if (list != null && list.size() > 0) {
					adapter.notifyDataSetChanged(list);
				}
			}
		});
	}

	/**
	 * Routes every hint, including the one replayed from onActivityCreated, to onVisible or
	 * onInvisible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	protected void onVisible() {
		Logout.log("index:" + index);
		// The index is read from the arguments lazily, so it is set before the first set_list
		// builds its URL.
		if (index == null || "".equals(index)) {
			index = getArguments().getString("ClassificationFragment");
		}
		// Loads only once per view; a non-empty list is never refreshed on later visibility
		// changes.
		if (list == null || list.size() <= 0) {
			set_list();
		}
	}

	protected void onInvisible() {
	}

}
