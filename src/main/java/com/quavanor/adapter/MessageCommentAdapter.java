/*
 * Holds the comments shown under a message and binds each to a row with avatar, nickname, text and
 * a like control. Callers add pages with addItems or put one new comment on top with
 * addHeaderItems. When the first page is empty, the list holds a single null entry and noData is
 * set, so one row with the "no comments" text still shows. getId returns the id of the first or
 * last real comment, and a like tap on an unliked comment that passes App.islog(true) updates the
 * row and entry at once and sends the request through HttpManager.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.MessageDataCommentInfo;
import com.quavanor.util.HttpManager;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.Logout;
import com.quavanor.util.ToolUtils;
import com.quavanor.util.UrlUtils;
import com.quavanor.view.CircleImageView;
import com.quavanor.view.MyPraiseView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list where a single null placeholder, together with the noData flag, stands for "no
 * comments".
 */
public class MessageCommentAdapter extends BaseAdapter {
	private List<MessageDataCommentInfo> list;
	private Context context;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;

	public MessageCommentAdapter(Context context, ListView listView) {
		this.context = context;
		list = new ArrayList<MessageDataCommentInfo>();
		mInflater = LayoutInflater.from(context.getApplicationContext());
		bitmapUtils = Image_Utils.getSingleton(context);
		// Image loading keeps running during a normal scroll and pauses while the list flings, per
		// the false and true flags.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Hodler hodler;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = mInflater.inflate(R.layout.message_comment_item,
					null);

			hodler.civ_item_avatar = (CircleImageView) convertView
					.findViewById(R.id.civ_item_avatar);
			hodler.tv_item_nickname = (TextView) convertView
					.findViewById(R.id.tv_item_nickname);
			hodler.is_good = (MyPraiseView) convertView
					.findViewById(R.id.is_good);
			hodler.is_good.setGravity(2);
			hodler.tv_item_content = (TextView) convertView
					.findViewById(R.id.tv_item_content);
			hodler.tv_comment_no = (TextView) convertView
					.findViewById(R.id.tv_comment_no);
			hodler.ll_comment_ok = (LinearLayout) convertView
					.findViewById(R.id.ll_comment_ok);

			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}

		// When noData is true only the empty-state text is shown and the entry, which is the null
		// placeholder, is never read.
		hodler.tv_comment_no.setVisibility(noData ? View.VISIBLE : View.GONE);
		hodler.ll_comment_ok.setVisibility(noData ? View.GONE : View.VISIBLE);
		if (!noData) {
			// data is the same object as list.get(position), so the click handler's writes to the
			// list entry also change data.
			final MessageDataCommentInfo data = list.get(position);
			bitmapUtils.display(hodler.civ_item_avatar, data.headimg);
			hodler.tv_item_nickname.setText(data.nickname);
			hodler.tv_item_content.setText(data.content);
			hodler.is_good.settv(data.total + "");
			// item 选择状态
			hodler.is_good.setSelected(data.iflike == 1 ? true : false);
			Logout.log(position);
			// item 赞事件
			// A new listener is set on every bind so the closure captures this row's data and
			// position, not those of an earlier entry shown in a recycled view.
			hodler.is_good.setOnclick(new MyPraiseView.onClick() {
				@Override
				public boolean onck() {
					// The handler returns true only when a new like is recorded, and false when
					// the login check fails or the comment is already liked; in the second case it
					// also shows a toast.
					if (App.islog(true)) {
						if (data.iflike != 1) {
							// The new count is worked out from the old total before the total is
							// changed, so a total of 4 becomes 5 both on screen and in the entry.
							hodler.is_good.settv((data.total + 1) + "");
							hodler.is_good.setSelected(true);
							list.get(position).iflike = 1;
							list.get(position).total = data.total + 1;
							// 赞
							String url = UrlUtils.getLike(App.getUserinfo_Bean()
									.getU_id(), data.id, App.sign, 2);
							HttpManager.get(null, url, null);
							return true;
						} else {
							ToolUtils.showToast(context,
									R.string.yizanguo);
							return false;
						}
					} else
						return false;
				}
			});
		}

		return convertView;
	}

	private boolean noData;// 没有数据

	// 添加
	public void addHeaderItems(MessageDataCommentInfo data) {
		if (data != null) {
			// A null first entry is the empty placeholder, so it is dropped before the real
			// comment goes in.
			if (!list.isEmpty() && list.get(0) == null) {
				list.clear();
			}
			this.noData = false;
			list.add(0, data);
			notifyDataSetChanged();
		}
	}

	// 添加
	public void addItems(List<MessageDataCommentInfo> data) {
		if (data != null && !data.isEmpty()) {
			// Real data replaces the placeholder; otherwise the new page is appended after the
			// existing comments.
			if (noData) {
				list.clear();
			}
			this.noData = false;
			list.addAll(data);
			notifyDataSetChanged();
		} else if (list.isEmpty()) {
			list.add(null);
			this.noData = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns null for an empty list or one holding only the placeholder.
	 */
	public String getId(boolean isTop) {
		String id = null;
		// With noData the only entry is the null placeholder, so reading its id is skipped.
		if (!list.isEmpty() && !noData) {
			if (isTop) {
				id = list.get(0).id;
			} else {
				id = list.get(getCount() - 1).id;
			}
		}
		return id;
	}

	static class Hodler {
		public CircleImageView civ_item_avatar;
		public MyPraiseView is_good;
		public TextView tv_item_nickname, tv_item_content;
		public TextView tv_comment_no;
		private LinearLayout ll_comment_ok;
	}
}
