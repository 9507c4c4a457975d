/*
 * Shows App_brean rows in tab_list_item views and overlays each app's download state. Every bind
 * looks up the DownloadInfo for the row's app id from the DownloadManager returned by
 * DownloadService. It then hands that info, the app record and the showDetails flag to a
 * DownloadItemViewHolder, which fills the row. The constructor also installs a scroll listener on
 * the given ListView, tied to the same bitmap loader the rows use.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.bean.App_brean;
import com.quavanor.bean.DownloadItemViewHolder;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.Image_Utils;
import com.quavanor.view.PingfenView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.List;

public class Tab_List_Adapter extends BaseAdapter {
	private List<App_brean> list;
	private Context context;
	private DownloadManager downloadManager;
	private BitmapUtils bitmapUtils;
	/**
	 * Passed unchanged into each holder.update call.
	 */
	private boolean showDetails;

	public Tab_List_Adapter(Context context, List<App_brean> list,
			boolean showDetails, ListView listView) {
		this.context = context;
		this.list = list;
		this.showDetails = showDetails;
		this.downloadManager = DownloadService.getDownloadManager(context);
		this.bitmapUtils = Image_Utils.getSingleton(context);
		// Per xUtils's PauseOnScrollListener arguments, loading keeps running during a touch
		// scroll and pauses only during a fling. This replaces any scroll listener already set on
		// listView.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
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
		String new_appid = list.get(position).getAppid();
		// A null or empty app id is looked up under the key "error" instead, so getDownloadInfo3
		// never gets a null or empty key.
		if (new_appid == null || "".equals(list.get(position).getAppid())) {
			new_appid = "error";
		}
		DownloadInfo downloadInfo = downloadManager
				.getDownloadInfo3(new_appid);
		DownloadItemViewHolder holder;
		if (convertView == null) {
			holder = new DownloadItemViewHolder(context, bitmapUtils);
			convertView = View.inflate(context, R.layout.tab_list_item, null);
			// The row root is made non-clickable so it doesn't consume taps by itself.
			convertView.setClickable(false);
			holder.download_list_item_iv = (ImageView) convertView
					.findViewById(R.id.app_iv);
			holder.download_app_lb = convertView.findViewById(R.id.app_lbtv);
			holder.download_app_xb = convertView.findViewById(R.id.app_xbtv);

			holder.download_app_rm = convertView.findViewById(R.id.app_rmtv);
			holder.download_app_fltv = (TextView) convertView
					.findViewById(R.id.app_fltv);
			holder.download_list_item_xziv = (TextView) convertView
					.findViewById(R.id.app_xziv);
			holder.download_list_item_name = (TextView) convertView
					.findViewById(R.id.app_name);
			holder.download_list_item_size = (TextView) convertView
					.findViewById(R.id.app_renshu);
			holder.download_item_xiazai_tv = (TextView) convertView
					.findViewById(R.id.app_xiazai_tv);
			holder.download_list_item_time = (TextView) convertView
					.findViewById(R.id.app_brief);
			holder.download_list_pingfenView = (PingfenView) convertView
					.findViewById(R.id.app_pinfen);
			convertView.setTag(holder);
			// Both branches bind with offset 0, so new and recycled rows get the same refresh from
			// the current download state.
			holder.update(downloadInfo, 0, list.get(position), showDetails);
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
			holder.update(downloadInfo, 0, list.get(position), showDetails);
		}
		return convertView;
	}

	public void notifyDataSetChanged(List<App_brean> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	public List<App_brean> getList() {
		return list;
	}

	/**
	 * Unlike notifyDataSetChanged(List), this only swaps the reference. The view refreshes only
	 * after a later notify call.
	 */
	public void setList(List<App_brean> list) {
		this.list = list;
	}
}
