/*
 * Lists system messages. Every row shows the message's time and text, and the message's type
 * string picks the icon, title and action label. The list starts empty because data begins as an
 * empty list. Content arrives only through notifyDataSetChanged(List), which replaces the list and
 * refreshes. View lookups are cached per row in a ViewHo tag, so recycled rows skip findViewById.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.R;
import com.quavanor.bean.SystemBean;

import java.util.ArrayList;
import java.util.List;

public class SystemMessagAdapter extends BaseAdapter {
	private Context context;
	private List<SystemBean.Systemb> data;

	public SystemMessagAdapter(Context context) {
		this.context = context;
		// Starting with an empty list keeps getCount at 0 until the first list arrives.
		data = new ArrayList<SystemBean.Systemb>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHo viewHo;
		if (convertView == null) {
			viewHo = new ViewHo();
			convertView = View.inflate(context, R.layout.systemmessag_item,
					null);
			viewHo.system_iv = (ImageView) convertView
					.findViewById(R.id.system_iv);
			viewHo.system_time = (TextView) convertView
					.findViewById(R.id.system_time);
			viewHo.system_title = (TextView) convertView
					.findViewById(R.id.system_title);
			viewHo.system_content = (TextView) convertView
					.findViewById(R.id.system_content);
			viewHo.system_type = (TextView) convertView
					.findViewById(R.id.system_type);
			convertView.setTag(viewHo);
		} else {
			viewHo = (ViewHo) convertView.getTag();
		}
		// Time and content are set on every bind, so a recycled row never keeps old values for
		// them.
		viewHo.system_time.setText(data.get(position).getAdd_time());
		viewHo.system_content.setText(data.get(position).getInfo());
		// Types other than "1" to "4" clear the icon, title and label, so a recycled row shows none
		// of the previous row's.
		if ("1".equals(data.get(position).getType())) {
			viewHo.system_iv.setImageResource(R.drawable.keful);
			viewHo.system_title.setText(R.string.kefuhuifu);
			viewHo.system_type.setText(R.string.huifu);
		} else if ("2".equals(data.get(position).getType())) {
			viewHo.system_iv.setImageResource(R.drawable.tishil);
			viewHo.system_title.setText(R.string.xitongxiaoxi);
			viewHo.system_type.setText("");
		} else if ("3".equals(data.get(position).getType())) {
			viewHo.system_iv.setImageResource(R.drawable.duihuanl);
			viewHo.system_title.setText(R.string.duihuantixian);
			viewHo.system_type.setText(R.string.chakan);
		} else if ("4".equals(data.get(position).getType())) {
			viewHo.system_iv.setImageResource(R.drawable.chengguol);
			viewHo.system_title.setText(R.string.chengguoxiaoxi);
			viewHo.system_type.setText(R.string.chakan);
		} else {
			viewHo.system_iv.setImageDrawable(null);
			viewHo.system_title.setText("");
			viewHo.system_type.setText("");
		}

		return convertView;
	}

	/**
	 * Non-static inner class, so each holder carries a hidden reference to the adapter.
	 */
	class ViewHo {
		ImageView system_iv;
		TextView system_time, system_title, system_content, system_type;
	}

	/**
	 * The new list is kept by reference and must be non-null, since getCount calls size on it.
	 */
	public void notifyDataSetChanged(List<SystemBean.Systemb> list) {

		data = list;
		super.notifyDataSetChanged();
	}
}
