/*
 * Builds a category list in which each row shows a category name and image, with its
 * sub-categories below in rows of up to three, all coloured with the parent category's colour.
 * Every clickable view gets its row position as a string tag and a MyOnclick holding the id of the
 * category or sub-category it stands for. On click, MyOnclick reads the tag back to find the
 * parent category, gathers it and its sub-categories into a list, and starts
 * ClassificationListActivity with that list and the clicked id. notifyDataSetChanged(list)
 * replaces the list these steps read.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.assistant.ClassificationListActivity;
import com.quavanor.assistant.R;
import com.quavanor.bean.App_tuijianinfoBean;
import com.quavanor.bean.Classification_Bean;
import com.quavanor.util.Image_Utils;
import com.quavanor.util.Logout;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Classification_Adapter extends BaseAdapter {

	private List<Classification_Bean.Classification_Data> list;
	private Context context;
	/**
	 * Shared image loader from Image_Utils; display() puts each category's image into its row.
	 */
	private BitmapUtils bitmapUtils;

	public Classification_Adapter() {
	}

	public Classification_Adapter(Context context) {
		this.context = context;
		list = new ArrayList<Classification_Bean.Classification_Data>();
		bitmapUtils = Image_Utils.getSingleton(context);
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
			convertView = View.inflate(context, R.layout.classification_item,
					null);
			holder.classification_tv = (TextView) convertView
					.findViewById(R.id.classification_tv);
			holder.classification_iv = (ImageView) convertView
					.findViewById(R.id.classification_iv);
			holder.classification_ll = (LinearLayout) convertView
					.findViewById(R.id.classification_ll);
			holder.classification_l = (LinearLayout) convertView
					.findViewById(R.id.classification_l);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.classification_tv.setText(list.get(position).getCatenames());

		bitmapUtils.display(holder.classification_iv, list.get(position)
				.getCateimg());

		List<Classification_Bean.Classification_Data.Classification_Applyscate> subcategories = list.get(position)
				.getApplyscate();
		// The position is stored as a string because MyOnclick parses it back with
		// Integer.parseInt to find this row's category in list.
		holder.classification_l.setTag(position + "");
		holder.classification_l.setOnClickListener(new MyOnclick(list.get(
				position).getIds()));
		// A recycled row still holds the sub-category rows added for its previous category, so
		// they are removed before new ones are added.
		holder.classification_ll.removeAllViews();
		if (subcategories != null && subcategories.size() > 0) {
			holder.classification_ll.setVisibility(View.VISIBLE);
			set_view(holder.classification_ll, subcategories, position);
		} else {
			holder.classification_ll.setVisibility(View.GONE);
		}
		return convertView;
	}

	// Lays out the sub-categories three to a row
	private void set_view(LinearLayout classification_ll,
			List<Classification_Bean.Classification_Data.Classification_Applyscate> subcategories, int position) {
		// Each pass fills one inflated row and moves i forward by up to three: each inner block
		// advances i when another sub-category exists, and the loop's own i++ moves to the first
		// item of the next row. With 7 sub-categories the rows start at 0, 3 and 6 and hold 3, 3
		// and 1 items.
		for (int i = 0; i < subcategories.size(); i++) {
			View view = View.inflate(context, R.layout.classification_itemc,
					null);
			View cviewh = view.findViewById(R.id.classification_viewh);
			View cview = view.findViewById(R.id.classification_cview);
			TextView tv1 = (TextView) view.findViewById(R.id.classification_ctv1);
			cview.setVisibility(View.VISIBLE);
			tv1.setVisibility(View.VISIBLE);
			// The parent's colour string goes through Color.parseColor, so it must be in a form
			// that method accepts, such as #RRGGBB.
			cview.setBackgroundColor(Color.parseColor(list.get(position)
					.getColor()));
			tv1.setText(subcategories.get(i).getRemark());
			tv1.setTag(position + "");
			tv1.setOnClickListener(new MyOnclick(subcategories.get(i).getId()));
			View cview1 = view.findViewById(R.id.classification_cview1);
			cview1.setVisibility(View.VISIBLE);
			cview1.setBackgroundColor(Color.parseColor(list.get(position)
					.getColor()));

			// The divider below a row is shown only when another row follows: with 7 items, i=0
			// and i=3 pass (3<7, 6<7), but i=6 does not (9<7 is false).
			if (i + 3 < subcategories.size()) {
				cviewh.setVisibility(View.VISIBLE);
				cviewh.setBackgroundColor(Color.parseColor(list.get(position)
						.getColor()));
			}

			if ((i + 1) < subcategories.size()) {
				i++;
				TextView tv2 = (TextView) view.findViewById(R.id.classification_ctv2);
				View cview2 = view.findViewById(R.id.classification_cview2);
				cview2.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
				cview2.setBackgroundColor(Color.parseColor(list.get(position)
						.getColor()));
				tv2.setText(subcategories.get(i).getRemark());
				tv2.setTag(position + "");
				tv2.setOnClickListener(new MyOnclick(subcategories.get(i).getId()));
			}
			if ((i + 1) < subcategories.size()) {
				i++;
				TextView tv3 = (TextView) view.findViewById(R.id.classification_ctv3);
				View cview3 = view.findViewById(R.id.classification_cview3);
				cview3.setVisibility(View.VISIBLE);
				tv3.setVisibility(View.VISIBLE);
				cview3.setBackgroundColor(Color.parseColor(list.get(position)
						.getColor()));
				tv3.setText(subcategories.get(i).getRemark());
				tv3.setTag(position + "");
				tv3.setOnClickListener(new MyOnclick(subcategories.get(i).getId()));
			}
			classification_ll.addView(view);
		}
	}

	class ViewHolder {
		TextView classification_tv;
		ImageView classification_iv;
		LinearLayout classification_ll, classification_l;
	}

	public void notifyDataSetChanged(List<Classification_Bean.Classification_Data> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	/**
	 * Remembers which id was clicked, while the category whose sub-categories are sent always
	 * comes from the clicked view's tag.
	 */
	public class MyOnclick implements View.OnClickListener {

		private String id;

		public MyOnclick() {
		}

		public MyOnclick(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag() + "");
			Classification_Bean.Classification_Data data = list.get(position);
			// The list sent on holds the parent category first, with its ids and catenames, then
			// one entry per sub-category with its id and remark, in list order.
			List<App_tuijianinfoBean> appbean = new ArrayList<App_tuijianinfoBean>();
			App_tuijianinfoBean app_tuijianinfoBean = new App_tuijianinfoBean();
			app_tuijianinfoBean.setAppid(data.getIds());
			app_tuijianinfoBean.setImgname(data.getCatenames());
			appbean.add(app_tuijianinfoBean);
			if (data.getApplyscate() != null && data.getApplyscate().size() > 0) {
				for (int i = 0; i < data.getApplyscate().size(); i++) {
					App_tuijianinfoBean app_tuijianinfoBean2 = new App_tuijianinfoBean();
					app_tuijianinfoBean2.setAppid(data.getApplyscate().get(i)
							.getId());
					app_tuijianinfoBean2.setImgname(data.getApplyscate().get(i)
							.getRemark());
					appbean.add(app_tuijianinfoBean2);
				}
			}
			Logout.log("id:" + id);
			Intent intent = new Intent(context, ClassificationListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("appbean", (Serializable) appbean);
			intent.putExtra("id", id);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
}
