/*
 * Binds App_brean records to recommend_item rows much as Rec_Adapter does. The differences are a
 * 150dp margin instead of 180dp in the square logo's size, and a fresh request to
 * Image_Utils.getSingleton for the loader on every bind instead of a cached one. Each row shows
 * the tagline, a logo, a checkbox from isTypeb and the name parsed as HTML.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.App_brean;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.ToolUtils;

import java.util.List;

public class Rec_Adapter2 extends BaseAdapter {
	private List<App_brean> list;
	private Context context;

	public Rec_Adapter2(Context context, List<App_brean> list) {
		this.context = context;
		this.list = list;
	}

	public Rec_Adapter2() {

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.recommend_item, null);

			holder.rec_item_img = (ImageView) convertView
					.findViewById(R.id.rec_item_img);

			holder.rec_item_cb = (CheckBox) convertView
					.findViewById(R.id.rec_item_cb);

			holder.rec_item_jj = (TextView) convertView
					.findViewById(R.id.rec_item_jj);

			holder.rec_item_name = (TextView) convertView
					.findViewById(R.id.rec_item_name);

			ViewGroup.LayoutParams layoutParams = holder.rec_item_img
					.getLayoutParams();
			// Example: App.sWidth 1080, with dip2px(150) at density 3 giving 450, leaves 630, so
			// each side is 210 pixels. Width and height use the same expression, which keeps the
			// logo square.
			layoutParams.width = (int) (App.sWidth - ToolUtils.dip2px(context, 150)) / 3;
			layoutParams.height = (int) (App.sWidth - ToolUtils.dip2px(context, 150)) / 3;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.rec_item_jj.setText(list.get(position).getTagline());
		// The loader is looked up on every bind rather than stored in a field.
		Image_Utils.getSingleton(context).display(holder.rec_item_img,
				list.get(position).getApplogo());
		holder.rec_item_cb.setChecked(list.get(position).isTypeb());
		holder.rec_item_name.setText(Html.fromHtml(list.get(position)
				.getAppname()));
		return convertView;
	}

	public static class ViewHolder {
		private ImageView rec_item_img;
		private CheckBox rec_item_cb;
		private TextView rec_item_jj;
		private TextView rec_item_name;
	}

	/**
	 * Swaps the backing list by reference before notifying, so the next layout pass reads the new
	 * list's size and items.
	 */
	public void notifyDataSetChanged(List<App_brean> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}
}
