/*
 * Shows exchange records in three text columns (time, amount and status), one record per row. The
 * list starts empty and is replaced as a whole by notifyDataSetChanged(list), and vcount picks how
 * the amount column is written. Row views are inflated once and reused through a holder kept in
 * the tag.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.bean.ExchangeRecordBean;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordAdapter extends BaseAdapter {

	private List<ExchangeRecordBean.ExchangeRecord> list;
	private Context context;
	/**
	 * Defaults to 3; only the value 2 changes what getView writes.
	 */
	private int vcount = 3;

	public ExchangeRecordAdapter(Context context) {
		this.context = context;
		list = new ArrayList<ExchangeRecordBean.ExchangeRecord>();
	}

	/**
	 * vcount 2: the amount column shows the amount alone, without the type.
	 */
	public ExchangeRecordAdapter(Context context, int vcount) {
		this(context);
		this.vcount = vcount;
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
		ViewHoledr viewHoledr;
		if (convertView == null) {
			viewHoledr = new ViewHoledr();
			convertView = View.inflate(context, R.layout.statisticslistitem,
					null);
			viewHoledr.tv1 = (TextView) convertView
					.findViewById(R.id.statistics_listtv1);
			viewHoledr.tv2 = (TextView) convertView
					.findViewById(R.id.statistics_listtv2);
			viewHoledr.tv3 = (TextView) convertView
					.findViewById(R.id.statistics_listtv3);
			convertView.setTag(viewHoledr);
		} else {
			viewHoledr = (ViewHoledr) convertView.getTag();
		}
		viewHoledr.tv1.setText(list.get(position).getAdd_time());
		// With vcount 2 the money value alone goes through String.valueOf; any other value, the
		// default 3 included, shows money and type joined through +.
		viewHoledr.tv2.setText(vcount == 2 ? String.valueOf(list.get(position).getMoney())
				: list.get(position).getMoney() + list.get(position).getType());
		viewHoledr.tv3.setText(list.get(position).getStatus());
		return convertView;
	}

	private class ViewHoledr {
		TextView tv1, tv2, tv3;
	}

	/**
	 * The passed list is kept by reference, so later changes to it appear on the next redraw.
	 */
	public void notifyDataSetChanged(List<ExchangeRecordBean.ExchangeRecord> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

}
