/*
 * Loads the logged-in user's daily tasks from the server and shows progress toward claiming the
 * day's base salary. onActivityCreated binds the views, shows the spinner and replays the
 * visibility hint, so setUserVisibleHint calls set_url once the view exists, the page is visible
 * and no tasks are held. set_url stores the parsed tasks in basicTask, and setview0 turns their
 * statuses into two task rows and a claim button. onClick opens the task screens or claims the
 * salary through lingqu, and onActivityResult patches or refetches when those screens return with
 * RESULT_OK.
 */
package com.quavanor.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.CollarWagesActivity;
import com.quavanor.assistant.R;
import com.quavanor.assistant.SubmitCommentActivity;
import com.quavanor.bean.BasicTaskBean;
import com.quavanor.bean.DeveloperStateBean;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.JsonUtils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BasicSalaryFragment extends Fragment implements View.OnClickListener {

	/**
	 * The string is stored under the key "BasicSalaryFragment", but nothing in this class reads it
	 * back.
	 */
	public static BasicSalaryFragment newInstance(String index) {
		BasicSalaryFragment instance = new BasicSalaryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("BasicSalaryFragment", index);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.basicsalary_fragment, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView returned the inflated layout, and every
		// later method uses these fields without null checks.
		basic_sv = getView().findViewById(R.id.basic_sv);
		list_pb = getView().findViewById(R.id.list_pb);
		chongxinjiazai = getView().findViewById(R.id.chongxinjiazai);

		tv1 = (TextView) getView().findViewById(R.id.bas_tv1);
		tv2 = (TextView) getView().findViewById(R.id.bas_tv2);
		tv12 = (TextView) getView().findViewById(R.id.basic_tv12);
		bas_tvlp = (TextView) getView().findViewById(R.id.bas_tvlp);

		getView().findViewById(R.id.bas_tv1ll).setOnClickListener(this);
		getView().findViewById(R.id.bas_tv2ll).setOnClickListener(this);
		tv12.setOnClickListener(this);
		chongxinjiazai.setOnClickListener(this);

		setvisibility(2);
		// A new view shows no tasks yet, so tasks kept from an earlier view are loaded again.
		basicTask = null;
		// Calls to setUserVisibleHint made before this point are skipped because basic_sv was
		// still null, so replaying the current hint starts the first load if the page is already
		// visible.
		setUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * Mode 1 shows the content, 2 the progress bar and 3 the reload view; any other value leaves
	 * visibility unchanged.
	 */
	private void setvisibility(int i) {
		if (1 == i) {
			basic_sv.setVisibility(View.VISIBLE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (2 == i) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.VISIBLE);
			chongxinjiazai.setVisibility(View.GONE);
		} else if (i == 3) {
			basic_sv.setVisibility(View.GONE);
			list_pb.setVisibility(View.GONE);
			chongxinjiazai.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * basicTask stays null until a response with status "200" arrives, and while it is null,
	 * setUserVisibleHint loads again each time the page becomes visible.
	 */
	private BasicTaskBean.BasicTask basicTask;
	private View basic_sv, list_pb, chongxinjiazai;
	private TextView tv1, tv2, bas_tvlp;
	private TextView tv12;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && basic_sv != null) {
			if (basicTask == null) {
				set_url();
			}
		}
	}

	private void set_url() {
		setvisibility(2);
		String url = UrlUtils.getBasic_task(App.getUserinfo_Bean().getU_id(), App.sign);
		Logout.log(url);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// basicTask is not changed on failure, and the reload view's click runs set_url
				// again.
				setvisibility(3);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log("basic:" + responseInfo.result);
				// A response arriving after the fragment is detached is dropped, because setview0
				// needs getResources and the bound views.
				if (!isAdded()) {
					return;
				}
				BasicTaskBean taskBean = JsonUtils.getObject(responseInfo.result, BasicTaskBean.class);
				// The content is shown even when the status is not "200"; basicTask then keeps its
				// previous value, and a null value draws the default layout.
				setvisibility(1);
				if (taskBean != null && "200".equals(taskBean.getStatus())) {
					// 获取数据成功
					basicTask = taskBean.getData();
				}
				setview0();
			}
		});
	}

	/**
	 * i counts the finished tasks: start status "1", publish status "1", and a vote count of at
	 * least 2. For example, start "1", publish "0" and vote "2" give i = 2, so the button reads
	 * the progress text followed by "2/3".
	 */
	private void setview0() {

		// With no task data, both rows stay clickable and the progress text is fixed at 1/3 rather
		// than computed.
		if (basicTask == null) {
			// 提交评论
			tv1.setText(R.string.fabu);
			tv1.setSelected(false);
			tv1.setEnabled(true);

			tv2.setEnabled(true);
			tv2.setSelected(false);
			Drawable drawable = getResources().getDrawable(R.drawable.xiangyou_h);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tv2.setCompoundDrawables(drawable, null, null, null);
			bas_tvlp.setText("(0/2)");

			tv12.setText(getResources().getString(R.string.jinrijindu) + "1/3");
			tv12.setSelected(true);
			tv12.setEnabled(true);
		} else {
			int i = 0;

			// The start task counts toward the three but has no row of its own.
			if (basicTask.getStart_status() != null && "1".equals(basicTask.getStart_status())) {
				i++;
			}

			if (basicTask.getPublish_status() != null && "1".equals(basicTask.getPublish_status())) {
				// 提交评论
				i++;
				tv1.setCompoundDrawables(null, null, null, null);
				tv1.setText(R.string.yiwancheng);
				tv1.setSelected(true);
				tv1.setEnabled(false);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.xiangyou_h);
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				tv1.setCompoundDrawables(drawable, null, null, null);

				tv1.setSelected(false);
				tv1.setEnabled(true);
			}
			if (basicTask.getVote_status() == null) {
				tv2.setSelected(false);
				tv2.setEnabled(true);
				Drawable drawable = getResources().getDrawable(R.drawable.xiangyou_h);
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				tv2.setCompoundDrawables(drawable, null, null, null);
				bas_tvlp.setText("(0/2)");
			} else {
				// The vote status is a count out of 2: "1" shows (1/2) and keeps the row
				// clickable, while "2" or more marks it done. A non-numeric value makes parseInt
				// throw NumberFormatException.
				int vote = Integer.parseInt(basicTask.getVote_status());
				if (vote < 2) {
					tv2.setSelected(false);
					tv2.setEnabled(true);
					bas_tvlp.setText("(" + vote + "/2)");
					Drawable drawable = getResources().getDrawable(R.drawable.xiangyou_h);
					// 这一步必须要做,否则不会显示.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					tv2.setCompoundDrawables(drawable, null, null, null);
				} else {
					// 完成
					i++;
					tv2.setSelected(true);
					tv2.setEnabled(false);
					tv2.setText(R.string.yiwancheng);
					tv2.setCompoundDrawables(null, null, null, null);
				}
			}
			// A claimed status wins over the count. Otherwise three finished tasks enable the
			// claim button in its unselected state, and fewer show progress in its selected state.
			if (basicTask.getB_salary_status() != null && "1".equals(basicTask.getB_salary_status())) {
				tv12.setText(R.string.jinriyilingqu);
				tv12.setSelected(false);
				tv12.setEnabled(false);
			} else if (i >= 3) {
				tv12.setText(R.string.lingqujinridixin);
				tv12.setSelected(false);
				tv12.setEnabled(true);
			} else {
				tv12.setText(getResources().getString(R.string.jinrijindu) + i + "/3");
				tv12.setSelected(true);
				tv12.setEnabled(true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongxinjiazai:
			set_url();
			break;
		case R.id.bas_tv1ll:
			Intent intent = new Intent(getActivity(), SubmitCommentActivity.class);
			intent.putExtra("type", 2);
			// Request code 2 tells onActivityResult that the comment screen returned, so the
			// publish row can be updated without a refetch.
			startActivityForResult(intent, 2);
			break;
		case R.id.bas_tv2ll:
			Intent intentst = new Intent(getActivity(), CollarWagesActivity.class);
			intentst.putExtra("index", "1");
			// Request code 1 makes onActivityResult refetch all tasks.
			startActivityForResult(intentst, 1);
			break;
		case R.id.basic_tv12:
			// Repeats setview0's count so the toast appears only while fewer than three tasks are
			// done; reaching 3 claims the day's base salary through lingqu.
			int i = 0;
			// 任务数据未加载时视为未完成
			if (basicTask != null) {
				if (basicTask.getStart_status() != null && "1".equals(basicTask.getStart_status())) {
					i++;
				}

				if (basicTask.getPublish_status() != null && "1".equals(basicTask.getPublish_status())) {
					// 提交评论
					i++;
				}
				if (basicTask.getVote_status() != null) {
					int vote = Integer.parseInt(basicTask.getVote_status());
					if (vote >= 2) {
						// 完成
						i++;
					}
				}
			}
			if (i < 3) {
				ToolUtils.showToast(getActivity(), R.string.qingxianwanchengrenwu);
			} else {
				lingqu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 领取基本工资
	 */
	private void lingqu() {
		String url = UrlUtils.getWages();
		HttpManager.get(null, url, new SimpleRequestCallback<String>(true, getActivity()) {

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
				// The host activity may be gone by the time the response arrives, and every later
				// step needs it.
				if (getActivity() == null) {
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					String status = jsonObject.getString("status");
					String info = jsonObject.getString("info");
					// On "200" the button is locked as claimed, and the host activity's result is
					// set to RESULT_OK; basicTask itself is not changed.
					if ("200".equals(status)) {
						// 领取成功
						tv12.setText(R.string.jinriyilingqu);
						tv12.setSelected(false);
						tv12.setEnabled(false);
						getActivity().setResult(getActivity().RESULT_OK);
						ToolUtils.showToast(getActivity(), R.string.lingqichenggong);
					} else {
						// Any other status shows the server's info text as it is.
						ToolUtils.showToast(getActivity(), info);
						// 领取失败
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing "status" or "info" key ends up here, with no
					// toast and no change to the button.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == getActivity().RESULT_OK) {
			// Request 2 is the comment screen. A non-empty "result" that parses marks publishing
			// done locally without refetching, once the day's tasks were loaded.
			if (requestCode == 2) {
				String result = data.getStringExtra("result");
				if (result != null && !"".equals(result)) {
					DeveloperStateBean.DeveloperState state = JsonUtils.getObject(result, DeveloperStateBean.DeveloperState.class);
					if (state != null && basicTask != null) {
						basicTask.setPublish_status("1");
						setview0();
					}

				}
			} else {
				// The wage screen may have changed several tasks, so the whole task list is loaded
				// again.
				if (requestCode == 1) {
					set_url();
				}
			}
		}
	}

}
