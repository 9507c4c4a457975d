/*
 * Shows a pull-to-refresh list of app entries, loaded page by page from
 * UrlUtils.getAppWorks(index, id, false) and parsed into Rec_bean. The fragment arguments supply
 * index and type. Type 2 draws rows with the inner AppWorksListAdapter, which adds a delete action
 * to each row; other types use Tab_List_Adapter. onActivityCreated wires up the list, then
 * re-applies the visibility hint so onVisible fetches the first page while info is empty. Pulling
 * down reloads from the start, and pulling up asks for the page after the last id of the latest
 * response. The shared info list, rec_bean and isshow connect the callbacks, adapters and
 * broadcast receiver.
 */
package com.quavanor.assistant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavanor.adapter.Tab_List_Adapter;
import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.assistant.dialog.DeleteDialog;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.Rec_bean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.FragmentUtils;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.IntentUtils;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.ActionBar;
import com.quavanor.view.PingfenView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class AppWorksListFragment extends Fragment
{
	/**
	 * Holds the most recent parsed response, kept so that pulling up can take the id of its final
	 * entry. It is overwritten on every successful request, even when the status is not "200", and
	 * onSuccess allows for it being null.
	 */
	private Rec_bean rec_bean;
	private PullToRefreshListView mListView;
	private AppWorksListAdapter adapter;
	/**
	 * Holds the entries shown by both adapters. The inner adapter reads this field on every call,
	 * so reassigning it takes effect at once. Tab_List_Adapter receives the list in its
	 * constructor and again through notifyDataSetChanged(info).
	 */
	private List<App_brean> info;
	private Tab_List_Adapter adapterlist;

	private View progressView;

	/**
	 * Key passed to the URL builder for every page request; it is read from the arguments under
	 * "AppWorksListFragment".
	 */
	private String index;
	/**
	 * A value of 2 selects the inner adapter with delete buttons and the back arrow and title in
	 * the action bar.
	 */
	private int type;
	private ActionBar actionBar;

	/**
	 * Stores index under the key "AppWorksListFragment" and type under "type"; onActivityCreated
	 * and onVisible read them back with the same keys.
	 */
	public static AppWorksListFragment newInstance(String index, int type)
	{
		AppWorksListFragment fragment = new AppWorksListFragment();
		Bundle args = new Bundle();
		args.putString("AppWorksListFragment", index);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.hot_list, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.xlist);
		actionBar = ((ActionBar)view.findViewById(R.id.actionbar));
		actionBar.setVisibility(View.VISIBLE);
		progressView = view.findViewById(R.id.list_pb);
		// Reload button: disables pulling while the request runs and asks for the first page. An
		// empty id counts as a first page in the test in onSuccess, the same as null.
		view.findViewById(R.id.chongxinjiazai).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mListView.setMode(Mode.DISABLED);
						set_list("");
					}
				});
		// While the adapter has no rows, progressView is shown in place of the list.
		mListView.setEmptyView(progressView);
		return view;
	}

	/**
	 * Despite its name, this toggles the list itself. True shows it before each request, and false
	 * sets it to GONE when a response leaves info empty. Before onCreateView has run it does
	 * nothing.
	 */
	private void set_pb(boolean b)
	{
		if (mListView != null)
		{
			if (b)
				mListView.setVisibility(View.VISIBLE);
			else
				mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Copies the arguments into fields before set_list() builds the adapters, because the type
		// chooses which adapter is created.
		index = getArguments().getString("AppWorksListFragment");
		type = getArguments().getInt("type");
		// set_list() must run first so that the adapters exist when the fetch started by onVisible
		// completes and notifies one of them.
		set_list();
		// Re-applies the current hint so an already visible fragment triggers onVisible now that
		// mListView and the arguments are ready. Earlier calls found mListView null and skipped
		// loading.
		setUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * Resets info to an empty list, attaches a new adapter for the current type, installs the
	 * refresh and item-click listeners, and registers the broadcast receiver if it is not
	 * registered yet.
	 */
	private void set_list()
	{
		info = new ArrayList<>();

		if (type == 2)
		{
			adapter = new AppWorksListAdapter();
			mListView.setAdapter(adapter);
		} else
		{
			adapterlist = new Tab_List_Adapter(getActivity(), info, false,
					mListView.getRefreshableView());
			mListView.setAdapter(adapterlist);
		}
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pulling down always reloads the first page, and the success handler then
				// replaces info instead of appending to it.
				set_list(null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Continues only when the latest response had status "200" and a non-empty data
				// list. The id of its last entry becomes the cursor: a page ending with id "57"
				// requests getAppWorks(index, "57", false).
				if (rec_bean != null
						&& "200".equals(rec_bean.getStatus())
						&& rec_bean
								.getData() != null
						&& rec_bean
								.getData().size() > 0)
				{
					set_list(rec_bean
							.getData().get(rec_bean
									.getData().size() - 1).getId());
				} else
				{
					// Otherwise no request is sent. The footer label switches to the meiyouxiayiye
					// string and the refresh completes at once, which stops the spinner.
					mListView.getLoadingLayoutProxy(false, true)
							.setRefreshingLabel(
									getActivity().getResources().getString(
											R.string.meiyouxiayiye));
					mListView.onRefreshComplete();
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
			{
				// The list's positions run one ahead of the indexes in info, so the row at
				// position 1 opens info.get(0).
				int i = position - 1;
				IntentUtils.getApp_info(getActivity(),
						info.get(i).getPaystatus(),
						info.get(i).getGenre(),
						info.get(i).getAppid(), false);

			}
		});
		setmyr();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The receiver stays registered on the activity from the first set_list() until this
		// point, including while the fragment is paused.
		if (myreceiver != null)
		{
			getActivity().unregisterReceiver(myreceiver);
		}
	}
	/**
	 * Registers at most one receiver per fragment instance, for the action
	 * "com.quavanor.assistant.type", even if set_list() runs more than once.
	 */
	private void setmyr() {
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter intentFilter = new IntentFilter(
					"com.quavanor.assistant.type");
			getActivity().registerReceiver(myreceiver, intentFilter);
		}
	}
	/**
	 * Redraws the Tab_List_Adapter rows when the broadcast arrives, but only while isshow is true.
	 * Type 2 fragments have no adapterlist, so the broadcast has no effect on them.
	 */
	public  class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isshow&&adapterlist!=null){
				adapterlist.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches one page: a null or empty id means the first page, and any other id means the page
	 * after that entry. It shows the list and sets the footer loading label before the GET. Both
	 * callbacks finish by completing the refresh and choosing the pull mode from the size of info.
	 */
	private void set_list(String id)
	{
		Logout.log("set_list");
		set_pb(true);
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getActivity().getResources().getString(
						R.string.xlistview_header_hint_loading));
		String url = UrlUtils.getAppWorks(index, id, false);
		Logout.log("url:" + url);

		HttpManager
				.get(null, url, new SimpleRequestCallback<String>()
				{
					@Override
					public void onFailure(HttpException error, String msg)
					{
						super.onFailure(error, msg);
						// The callback can arrive after the fragment has been detached. In that
						// case getActivity() is null, and the resources and toast below would need
						// it.
						if (getActivity() == null)
						{
							return;
						}
						mListView.onRefreshComplete();
						Logout.log("msg:" + msg);
						// A failure keeps the current entries, recomputes the mode the same way
						// success does, and hides the list only when nothing has been loaded.
						if (info != null
								&& info.size() > 0)
						{
							if (info.size() >= 10)
							{
								mListView.setMode(Mode.BOTH);
							} else
							{
								mListView.setMode(Mode.PULL_FROM_START);
							}
							Logout.log("info:"
									+ info.size());
							if (type == 2)
							{
								adapter.notifyDataSetChanged();
							} else
							{
								adapterlist.notifyDataSetChanged(info);
							}
						} else
						{
							set_pb(false);
						}
						ToolUtils.showToast(getActivity(), getActivity()
								.getResources().getText(R.string.wangluo)
								.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						super.onSuccess(responseInfo);
						Logout.log("responseInfo:" + responseInfo.result);
						rec_bean = JsonUtils.getObject(
								responseInfo.result, Rec_bean.class);
						// Because && binds tighter than ||, this branch is taken for a later page
						// (non-empty id) or for any response that is null or not "200". Only a
						// later page with status "200" appends; a failed first page leaves info
						// unchanged.
						if (id != null
								&& !"".equals(id)
								|| rec_bean == null
								|| !"200".equals(rec_bean.getStatus()))
						{
							if (rec_bean != null
									&& "200"
											.equals(rec_bean.getStatus()))
							{
								info.addAll(rec_bean.getData());
							} else
							{
								if (rec_bean != null
										&& "103".equals(rec_bean
										.getStatus()))
								{
								}
							}
						} else
						{
							// First page only, meaning id was null or empty and the status was
							// "200". The list is replaced by the response's own list rather than
							// copied, or by an empty one if the data is absent. Adapters
							// that captured the old list must be handed the new one, which is why
							// the Tab_List_Adapter branch passes info again.
							info = rec_bean.getData() != null ? rec_bean.getData() : new ArrayList<>();
						}
						// Sets the pull mode from the list size. With 10 or more entries the list
						// can be pulled both ways, with fewer only down: 7 entries gives
						// PULL_FROM_START and 12 gives BOTH. An empty result hides the list.
						if (info != null
								&& info.size() > 0)
						{
							if (info.size() >= 10)
							{
								mListView.setMode(Mode.BOTH);
							} else
							{
								mListView.setMode(Mode.PULL_FROM_START);
							}
							Logout.log("info:"
									+ info.size());
							if (type == 2)
							{
								adapter.notifyDataSetChanged();
							} else
							{
								adapterlist.notifyDataSetChanged(info);
							}
						} else
						{
							set_pb(false);
						}
						mListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Used for type 2. It reads the fragment's info field directly, so it follows both appended
	 * pages and the first-page replacement of the list without being re-created.
	 */
	class AppWorksListAdapter extends BaseAdapter
	{
		public AppWorksListAdapter()
		{

		}

		@Override
        public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return info.size();
		}

		@Override
		public Object getItem(int position)
		{
			return info.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled. The holder is built once per inflated view and kept in its tag,
			// and each bound field is set again on every call because a recycled view keeps the
			// previous row's state.
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.tab_list_item, null);
				convertView.setClickable(false);
				holder.app_iv = (ImageView) convertView
						.findViewById(R.id.app_iv);
				holder.download_app_lb = convertView
						.findViewById(R.id.app_lbtv);
				holder.download_app_xb = convertView
						.findViewById(R.id.app_xbtv);
				holder.download_app_rm = convertView
						.findViewById(R.id.app_rmtv);
				holder.app_xziv = (TextView) convertView
						.findViewById(R.id.app_xziv);
				holder.app_name = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.app_renshu = (TextView) convertView
						.findViewById(R.id.app_renshu);
				holder.app_xiazai_tv = (TextView) convertView
						.findViewById(R.id.app_xiazai_tv);
				holder.app_brief = (TextView) convertView
						.findViewById(R.id.app_brief);
				holder.app_pinfen = (PingfenView) convertView
						.findViewById(R.id.app_pinfen);
				holder.app_ll = (LinearLayout) convertView
						.findViewById(R.id.app_ll);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			Image_Utils
					.getSingleton(getActivity())
					.display(holder.app_iv,
							info.get(position)
									.getApplogo());
			holder.app_renshu.setText(String.format(getActivity()
					.getResources().getString(R.string.anzhuangliang),
					info.get(position)
							.getAppnum()));
			holder.app_pinfen.setview(info.get(position)
					.getScore(), ToolUtils.dip2px(
					getActivity(), 12));
			holder.app_ll.setVisibility(View.VISIBLE);
			holder.app_name.setText(info.get(position)
					.getAppname());
			// A paystatus of null or "0" hides both markers, "1" shows only download_app_rm, and
			// "2" shows both. Any other value leaves the visibility the recycled view already had.
			if (info.get(position).getPaystatus() == null
					|| "0".equals(info.get(position)
							.getPaystatus()))
			{
				holder.download_app_lb.setVisibility(View.GONE);
				holder.download_app_rm.setVisibility(View.GONE);
			} else if ("1".equals(info.get(position)
					.getPaystatus()))
			{
				holder.download_app_lb.setVisibility(View.GONE);
				holder.download_app_rm.setVisibility(View.VISIBLE);
			} else if ("2".equals(info.get(position)
					.getPaystatus()))
			{
				holder.download_app_lb.setVisibility(View.VISIBLE);
				holder.download_app_rm.setVisibility(View.VISIBLE);
			}
			holder.app_brief.setText(info.get(position)
					.getTagline());
			holder.app_xiazai_tv.setVisibility(View.INVISIBLE);
			holder.app_xziv.setText("删除");
			// The position is stored as text in the button's tag and parsed on click, so the click
			// refers to the row this view was last bound to.
			holder.app_xziv.setTag(position + "");
			holder.app_xziv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					int index = Integer.parseInt(view.getTag()
							.toString());
					// A single dialog is created on the first click and reused for every row. Its
					// listener reads the target row from deleteDialog.getIndex(), so setIndex must
					// run before show on each click.
					if (deleteDialog == null)
					{
						deleteDialog = new DeleteDialog(getActivity(),
								new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										// Only the confirm button sends the request, built from
										// the logged-in user's id, the row's appid and App.sign.
										// Any click dismisses the dialog at once, without waiting
										// for the response.
										if (v.getId() == R.id.delete_queding)
										{
											String url = UrlUtils.deleteWorks(
													App.getUserinfo_Bean()
															.getU_id(),
													info.get(
															deleteDialog.getIndex())
															.getAppid(),
													App.sign);
											HttpManager
													.get(null,
															url,
															new SimpleRequestCallback<String>(
																	true,
																	getActivity())
															{
																@Override
																public void onFailure(
																		HttpException error,
																		String msg)
																{
																	super.onFailure(
																			error,
																			msg);
																	ToolUtils
																			.showToast(
																					getActivity(),
																					R.string.shanchushibai);
																}

																@Override
																public void onSuccess(
																		ResponseInfo<String> responseInfo)
																{
																	super.onSuccess(responseInfo);
																	// Removes the row the dialog was shown for, by
																	// position (List.remove(int)).
																	info.remove(deleteDialog.getIndex());
																	// Applies the same 10-entry threshold as a page
																	// load, and hides the list once its last entry has
																	// been removed.
																	if (info != null
																			&& info.size() > 0)
																	{
																		if (info.size() >= 10)
																		{
																			mListView
																					.setMode(Mode.BOTH);
																		} else
																		{
																			mListView
																					.setMode(Mode.PULL_FROM_START);
																		}
																	} else
																	{
																		set_pb(false);
																	}
																	notifyDataSetChanged();
																}
															});
										}
										deleteDialog.dismiss();
									}

								});
					}
					deleteDialog.setIndex(index);
					deleteDialog.show();

				}
			});
			return convertView;
		}

		public class ViewHolder
		{
			View download_app_lb;
			View download_app_xb;
			View download_app_rm;
			ImageView app_iv;
			TextView app_name;
			TextView app_xziv;
			TextView app_renshu;
			TextView app_xiazai_tv;
			TextView app_brief;
			PingfenView app_pinfen;
			LinearLayout app_ll;
		}
	}

	/**
	 * Shared by all rows of the inner adapter; it stays null until the first delete click.
	 */
	private DeleteDialog deleteDialog;
	private Myreceiver myreceiver;
	/**
	 * Set true in onResume, false in onPause, and to the hint value in setUserVisibleHint. The
	 * receiver redraws rows only while it is true.
	 */
	private boolean isshow=false;
	@Override
	public void onResume()
	{
		super.onResume();
		isshow=true;
		// Catches up on broadcasts that were skipped while hidden, by redrawing the rows when the
		// fragment resumes as the visible page.
		if (getUserVisibleHint() && adapterlist!=null){
			adapterlist.notifyDataSetChanged();
		}
	}
	@Override
	public void onPause()
	{
		isshow=false;
		super.onPause();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// This can run before onCreateView, while adapterlist and mListView are still null. Both
		// are checked before use, so nothing loads until onActivityCreated calls this again.
		super.setUserVisibleHint(isVisibleToUser);
		isshow=isVisibleToUser;
		if (getUserVisibleHint())
		{
			if (adapterlist!=null){
				adapterlist.notifyDataSetChanged();
			}
			onVisible();
		} else
		{
			onInvisible();
		}
	}

	protected void onInvisible()
	{

	}

	protected void onVisible()
	{
		// The hint may arrive before onActivityCreated has copied the arguments, so they are read
		// here as well.
		if (index == null || "".equals(index))
		{
			index = getArguments().getString("AppWorksListFragment");
			type = getArguments().getInt("type");
		}
		if (mListView != null)
		{
			// Type 2 shows a back arrow and a title in the action bar, and tapping title_left
			// removes this fragment through FragmentUtils. The listener is set again on each
			// visible call.
			if (type == 2)
			{
				actionBar.setLeftDrawable(R.drawable.back);
				TextView title_left = (TextView) getView().findViewById(R.id.title_left);
				actionBar.setTitleText(R.string.guanlizuopin);
				title_left.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						FragmentUtils.removeFragment(getActivity());
					}
				});
			}
			// Loads only when nothing is shown yet, so returning to a filled page keeps its rows.
			// Pulling stays disabled until a non-empty response sets the mode, and remains
			// disabled if the result is empty.
			if (info == null || info.size() <= 0)
			{
				Logout.log("onVisible");
				mListView.setMode(Mode.DISABLED);
				set_list(null);
			}
		}
	}
}
