/*
 * Lists the download entries that DownloadManager exposes through getDownloadInfoListCount1 and
 * getDownloadInfo1, asking the manager for the count and items on every call instead of keeping
 * its own copy. Each row uses the tab_list_item layout with its first section hidden and its
 * second shown, and all per-row drawing is handed to DownloadItemViewHolder.update. The manager
 * from DownloadService and the shared image loader are both fetched once in the constructor.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.bean.DownloadItemViewHolder;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.Logout;
import com.lidroid.xutils.BitmapUtils;

public class Dowload_List_Adapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	private DownloadManager downloadManager;
	private BitmapUtils bitmapUtils;

	public Dowload_List_Adapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		downloadManager = DownloadService.getDownloadManager(mContext);
		bitmapUtils = Image_Utils.getSingleton(mContext);
	}

	@Override
	public int getCount() {
		// A missing manager yields zero rows, so the list view then asks for no items.
		return downloadManager == null ? 0 : downloadManager
				.getDownloadInfoListCount1();
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getDownloadInfo1(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadInfo downloadInfo = downloadManager.getDownloadInfo1(position);
		if (convertView == null) {
			// Views are looked up once per inflated row; the holder keeps them and is stored as
			// the tag, so recycled rows reuse it.
			DownloadItemViewHolder holder = new DownloadItemViewHolder(
					mContext, bitmapUtils);

			convertView = mInflater.inflate(R.layout.tab_list_item, null);
			holder.tab_list_ll1 = convertView.findViewById(R.id.tab_list_ll1);
			holder.tab_list_ll2 = convertView.findViewById(R.id.tab_list_ll2);

			holder.download_list_item_iv = (ImageView) convertView
					.findViewById(R.id.app_iv);
			holder.download_list_item_xziv = (TextView) convertView
					.findViewById(R.id.app_xziv);
			holder.download_list_item_name = (TextView) convertView
					.findViewById(R.id.download_list_item_name);
			holder.download_list_item_size = (TextView) convertView
					.findViewById(R.id.download_list_item_size);
			holder.download_list_item_time = (TextView) convertView
					.findViewById(R.id.download_list_item_time);
			holder.download_item_xiazai_tv = (TextView) convertView
					.findViewById(R.id.app_xiazai_tv);

			holder.download_progressBar = (ProgressBar) convertView
					.findViewById(R.id.download_progressBar);
			// Section visibility is set only when a row is created, and recycled rows keep it
			// because nothing else here changes it.
			holder.tab_list_ll1.setVisibility(View.GONE);
			holder.tab_list_ll2.setVisibility(View.VISIBLE);
			Logout.log("do:"+(holder.download_list_item_xziv == null));
			holder.update(downloadInfo, 1, null, true);
			convertView.setTag(holder);
		} else {
			DownloadItemViewHolder holder = (DownloadItemViewHolder) convertView
					.getTag();
			// A recycled row is rebound to the entry now at this position with the same arguments
			// a new row gets, so a row looks the same whichever view it reuses.
			holder.update(downloadInfo, 1, null, true);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
