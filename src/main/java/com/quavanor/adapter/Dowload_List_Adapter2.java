/*
 * Works like Dowload_List_Adapter but reads the second list that DownloadManager exposes, through
 * getDownloadInfoListCount2 and getDownloadInfo2, and passes false instead of true as the last
 * argument of DownloadItemViewHolder.update. The constructor also sets an xUtils
 * PauseOnScrollListener on the given ListView, which replaces any scroll listener set on it
 * before. Rows come from tab_list_item with the first section hidden and the second shown, and the
 * holder saved in each view's tag lets recycled rows skip the view lookups.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.bean.DownloadItemViewHolder;
import com.quavanor.download.DownloadInfo;
import com.quavanor.download.DownloadManager;
import com.quavanor.download.DownloadService;
import com.quavanor.util.Image_Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

public class Dowload_List_Adapter2 extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	private DownloadManager downloadManager;
	private BitmapUtils bitmapUtils;

	public Dowload_List_Adapter2(Context context, ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		downloadManager = DownloadService.getDownloadManager(mContext);
		bitmapUtils = Image_Utils.getSingleton(mContext);
		// With pauseOnScroll false and pauseOnFling true, image loading keeps running during a
		// normal scroll and pauses only while the list flings.
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
	}

	@Override
	public int getCount() {
		// No manager means zero rows, so getItem and getView are not reached.
		return downloadManager == null ? 0 : downloadManager
				.getDownloadInfoListCount2();
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getDownloadInfo2(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadInfo downloadInfo = downloadManager.getDownloadInfo2(position);
		if (convertView == null) {
			DownloadItemViewHolder holder = new DownloadItemViewHolder(
					mContext, bitmapUtils);

			convertView = mInflater.inflate(R.layout.tab_list_item, null);
			// Views are looked up once per inflated row and kept in the holder that is saved as
			// the tag.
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
			holder.tab_list_ll1.setVisibility(View.GONE);
			holder.tab_list_ll2.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
			holder.update(downloadInfo, 1,
					null,false);
		} else {
			DownloadItemViewHolder holder = (DownloadItemViewHolder) convertView
					.getTag();
			// Recycled rows are rebound to the entry now at this position with the same arguments
			// as new rows.
			holder.update(downloadInfo, 1,
					null,false);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}

}
