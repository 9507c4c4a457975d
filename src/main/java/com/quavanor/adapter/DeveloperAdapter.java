/*
 * Shows a ranked list of users, each row with an avatar, nickname, rank text, works and money
 * text, this month's vote count and a vote button. A click must pass App.islog(true), needs
 * App.toupiao above zero and no request in flight, then votes at once while ifticket is 1 or asks
 * through a VoteDialog first. toupiao sends the vote with HttpManager. On a "200" status it stores
 * the remaining votes in App.toupiao, sets ifticket to 1 so later votes skip the dialog,
 * increments the row's count and redraws. Both notifyDataSetChanged versions also rewrite the
 * external header TextView with the remaining votes or a not-logged-in message.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.assistant.dialog.VoteDialog;
import com.quavanor.bean.StarListBean;
import com.quavanor.bean.StarListBean.StarListData.StarListInfo;
import com.quavanor.litener.SimpleRequestCallback;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperAdapter extends BaseAdapter {
	private List<StarListInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Header text outside the list, rewritten on every refresh.
	 */
	private TextView tv;
	/**
	 * A value of 1 means the user has already voted; it is set by the caller or after a successful
	 * vote.
	 */
	private int ifticket;
	private VoteDialog voteDialog;

	public DeveloperAdapter(Context context,TextView tv) {
		this.context = context;
		list = new ArrayList<StarListBean.StarListData.StarListInfo>();
		bitmapUtils = Image_Utils.getSingleton(context);
		this.tv = tv;
		votePending = false;
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
   // true while a vote request is in flight
   private boolean votePending =false;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.developer_item, null);
			holder.develper_ll = convertView.findViewById(R.id.develper_ll);
			holder.develper_iv = (ImageView) convertView
					.findViewById(R.id.develper_iv);
			holder.develper_lingqu = (TextView) convertView
					.findViewById(R.id.develper_lingqu);
			holder.develper_name = (TextView) convertView
					.findViewById(R.id.develper_name);
			holder.develper_renshu = (TextView) convertView
					.findViewById(R.id.develper_renshu);
			holder.develper_toupiao = (TextView) convertView
					.findViewById(R.id.develo_toupiao);
			holder.develper_toupiaotv = (TextView) convertView
					.findViewById(R.id.develo_toupiao_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final StarListInfo info = list.get(position);
		bitmapUtils.display(holder.develper_iv, info.getHeadimg());
		// 内容
		holder.develper_renshu.setText(info.getNickname());

		// 名次和工资
		if (info.getU_id().equals(App.getUserinfo_Bean().getU_id())) {
			//是自己   排名
			if(info.getPlac()==0){
				holder.develper_name.setText("排名整点刷新");			
			}else{
				holder.develper_name.setText(String.format(context.getResources()
						.getString(R.string.womuqianpaiming), info.getPlac() + ""));
			}
		} else {
			//不是自己
			holder.develper_name.setText(String.format(context.getResources()
					.getString(R.string.dijiming), info.getPlac() + ""));
		}
		holder.develper_lingqu.setText(String.format(context.getResources()
				.getString(R.string.zuopingongzi), info.getWorks(), info
				.getMoney()));
		// 投票数

		holder.develper_toupiaotv
				.setText("本月" + info.getTicket() + "票");

		// 点击事件
		holder.develper_toupiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (App.islog(true)) {
					// While votePending is true, further clicks do nothing, so no second request
					// starts before the first returns.
					if (App.toupiao > 0&&!votePending) {
						if (ifticket == 1) {
							//已经投票过    直接投票  投票次数-1
							toupiao(position);
						} else {
							//没投票过   弹出框
							voteDialog =	new VoteDialog(context,
										list.get(position).getNickname(),
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												// The dialog is dismissed first so that either
												// button closes it. The confirm case falls through
												// into the cancel case's break.
												voteDialog.dismiss();
												switch (v.getId()) {
												case R.id.delete_queding:
													toupiao(position);
												case R.id.delete_quxiao:
													break;
												}
											}
										});
							voteDialog.show();
						}
					} else {
						// The toast appears only when votes are used up, not while a request is
						// pending.
						if(!votePending){
							ToolUtils.showToast(context,
									"投票次数已用完~！");
						}
					}

				}

			}
		});
		return convertView;
	}

	/**
	 * 投票
	 */
	public void toupiao(final int p) {
		final StarListInfo info = list.get(p);
		// Set before the request is sent; both callbacks clear it.
		votePending = true;
		String url = UrlUtils.getTcast_ticket(App.getUserinfo_Bean().getU_id(),
				info.getU_id(), App.sign);
		HttpManager.get(null, url, new SimpleRequestCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Logout.log(responseInfo.result);
				// Cleared before parsing, so an unparseable response still frees the button.
				votePending = false;
				try {
					JSONObject jObject = new JSONObject(responseInfo.result);
					String status = jObject.getString("status");
					String message = jObject.getString("info");
					if ("200".equals(status)) {
						//投票成功   剩余票数
						App.toupiao = jObject.getJSONObject("data").getInt(
								"ticket");
						ifticket = 1;
						// The ticket string is parsed, incremented and stored back, so "12"
						// becomes "13".
						list.get(p).setTicket(
								(Integer.parseInt(list.get(p).getTicket())+1)
										+ "");
						// 开发者已投票
						list.get(p).setIflike("1");
						 // Calls the override below, which also refreshes the header with the new
						 // App.toupiao.
						 notifyDataSetChanged();
					} else {
						ToolUtils.showToast(context, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				Logout.log(msg);
				votePending = false;
				ToolUtils.showToast(context, R.string.toupiaoshibai);
			}
		});

	}

	/*
	 * 绑定
	 */
	class ViewHolder {
		View develper_ll;
		ImageView develper_iv;
		TextView develper_name;// 排名
		TextView develper_renshu;
		TextView develper_lingqu;// 作品数量 工资
		TextView develper_paihang;
		TextView develper_toupiao;
		TextView develper_toupiaotv;
	}

	@Override
	public void notifyDataSetChanged() {
		if(App.islog(false)){
			// Passes the remaining-votes format string, App.toupiao and the hex colour "ea6260" to
			// ToolUtils.setFontColorRED.
			ToolUtils.setFontColorRED(tv, context.getResources().getString(R.string.ninhaikeyitoupiao), App.toupiao+"", "ea6260");
		}else{
			tv.setText(R.string.ninweidenglu);
		}
		
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(List<StarListInfo> list, int ifticket) {
		// The caller's list is stored by reference, so the adapter reads that same list on later
		// redraws.
		this.list = list;
		this.ifticket = ifticket;
		if(App.islog(false)){
			ToolUtils.setFontColorRED(tv, context.getResources().getString(R.string.ninhaikeyitoupiao), App.toupiao+"", "ea6260");
		}else{
			tv.setText(R.string.ninweidenglu);
		}
		super.notifyDataSetChanged();
	}
}
