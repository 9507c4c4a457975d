/*
 * Backs a fixed six-cell menu: each cell shows the label from names and the icon from imgs at the
 * same index, with its height set to a third of App.sWidth. Cells 1 and 2 also show a badge view
 * that replays a shared alpha animation each time they are bound, and every other cell hides that
 * badge. Each cell's view lookups are cached in a ViewHolder tag, so recycled cells skip
 * findViewById.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;

public class ProfileAdapter extends BaseAdapter {

	private Context context;

	public ProfileAdapter(Context context) {
		this.context = context;
		animation = AnimationUtils.loadAnimation(context, R.anim.hot_alpha);
	}

	public ProfileAdapter() {

	}

	private String names[] = { "我的作品", "幸运抽奖", "开发者工资", "新手必读", "开发者社区", "兑换工资" };
	private int[] imgs = { R.drawable.ic_yingyong, R.drawable.ic_xingyun,
			R.drawable.ic_gongzi, R.drawable.ic_xinshou, R.drawable.ic_shequ,
			R.drawable.ic_duihuan };
	private Animation animation;

	@Override
	public int getCount() {
		// Fixed to match the six entries of names and imgs, so changing either array means
		// changing this count too.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = View.inflate(context, R.layout.profile_item, null);
			ViewGroup.LayoutParams params = convertView
					.findViewById(R.id.pro_item_ll).getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Height is set only on first inflation. With App.sWidth 1080 each cell is 360 pixels
			// tall, and recycled cells keep that value.
			params.height = (int) (App.sWidth / 3.0F);
			holder.pro_item_img = (ImageView) convertView
					.findViewById(R.id.pro_item_img);
			holder.pro_item_name = (TextView) convertView
					.findViewById(R.id.pro_item_name);
			holder.profile_iv = convertView.findViewById(R.id.profile_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 1 || position == 2) {
			holder.profile_iv.setVisibility(View.VISIBLE);
			holder.profile_iv.startAnimation(animation);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so all cells lay out alike. It
			// also resets a recycled cell that last showed position 1 or 2.
			holder.profile_iv.setVisibility(View.INVISIBLE);
		}
		holder.pro_item_name.setText(names[position]);
		holder.pro_item_img.setImageResource(imgs[position]);
		return convertView;
	}

	public static class ViewHolder {
		private View profile_iv;
		private ImageView pro_item_img;
		private TextView pro_item_name;
	}

}
