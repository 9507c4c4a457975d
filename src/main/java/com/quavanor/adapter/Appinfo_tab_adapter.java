/*
 * Shows a list of comments, each row filling a content text, an author name, a time and a
 * PingfenView rating from one App_info_pinglun.Data.Comment. getView inflates a row layout only
 * when no recycled view is passed, and keeps the looked-up views in a holder stored as the view's
 * tag so later binds skip findViewById. The adapter reads the list reference it was given, and
 * notifyDataSetChanged(list) swaps that reference and asks the list view to redraw.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.bean.App_info_pinglun;
import com.quavanor.util.ToolUtils;
import com.quavanor.view.PingfenView;

import java.util.List;

public class Appinfo_tab_adapter extends BaseAdapter {

	private List<App_info_pinglun.Data.Comment> list;
	private Context context;

	public Appinfo_tab_adapter(Context context,
			List<App_info_pinglun.Data.Comment> list) {
		this.list = list;
		this.context = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItemViewHolder holder;
		// A recycled row already carries its holder in the tag, so only a new row is inflated and
		// searched.
		if (convertView == null) {
			holder = new DownloadItemViewHolder();
			convertView = View.inflate(context,
					R.layout.appinfo_tab_pinglun_item, null);
			holder.appinfo_item_content = (TextView) convertView
					.findViewById(R.id.appinfo_item_content);
			holder.appinfo_item_name = (TextView) convertView
					.findViewById(R.id.appinfo_item_name);
			holder.appinfo_item_time = (TextView) convertView
					.findViewById(R.id.appinfo_item_time);
			holder.appinfo_item_pf = (PingfenView) convertView
					.findViewById(R.id.appinfo_item_pf);
			convertView.setTag(holder);
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
		}
		holder.appinfo_item_content.setText(list.get(position).getContent());
		holder.appinfo_item_name.setText(list.get(position).getAuthor_name());
		holder.appinfo_item_time.setText(list.get(position).getTime());
		// The rating view gets the comment level plus a size of 12 dp, which dip2px turns into
		// pixels for this screen's density.
		holder.appinfo_item_pf.setview(list.get(position).getComment_lever(),
				ToolUtils.dip2px(context, 12.0F));
		return convertView;
	}

	private class DownloadItemViewHolder {
		TextView appinfo_item_content, appinfo_item_name, appinfo_item_time;
		PingfenView appinfo_item_pf;
	}

	public void notifyDataSetChanged(List<App_info_pinglun.Data.Comment> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}
}
