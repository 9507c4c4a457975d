/*
 * Binds a list of App_brean records to recommend_item rows. Each row shows the tagline, a logo
 * loaded through the Image_Utils bitmap loader, a checkbox mirroring isTypeb, and the app name
 * parsed as HTML. The logo is sized as a square from the screen width on first inflation only. The
 * list can be swapped through notifyDataSetChanged(List), which also refreshes the view.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class Rec_Adapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount, getItem and getView all read it live.
	 */
	private List<App_brean> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public Rec_Adapter(Context context, List<App_brean> list) {
		this.context=context;
		this.list=list;
		this.bitmapUtils=Image_Utils.getSingleton(context);
	}
	public Rec_Adapter() {
		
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
			holder=new ViewHolder();
			convertView = View.inflate(context, R.layout.recommend_item, null);
			
			holder.rec_item_img = (ImageView) convertView.findViewById(R.id.rec_item_img);

			holder.rec_item_cb = (CheckBox) convertView
					.findViewById(R.id.rec_item_cb);

			holder.rec_item_jj = (TextView)convertView.findViewById(R.id.rec_item_jj);

			holder.rec_item_name = (TextView)convertView.findViewById(R.id.rec_item_name);
		
			ViewGroup.LayoutParams layoutParams =  holder.rec_item_img.getLayoutParams();
			// Three logos share the width left after a 180dp margin. With App.sWidth 1080 and
			// dip2px giving 540 at density 3, each side is (1080 - 540) / 3 = 180 pixels. The int
			// cast applies before the division, so the division is integer.
			layoutParams.width=(int)(App.sWidth - ToolUtils.dip2px(context, 180))/3;
			layoutParams.height=(int)(App.sWidth - ToolUtils.dip2px(context, 180))/3;
				
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.rec_item_jj.setText(list.get(position).getTagline());
		bitmapUtils.display(holder.rec_item_img, list.get(position).getApplogo());
		holder.rec_item_cb.setChecked(list.get(position).isTypeb());
		// fromHtml renders any markup in the name instead of showing the tags as text.
		holder.rec_item_name.setText(Html.fromHtml(list.get(position).getAppname()));
		return convertView;
	}
	
	public static class ViewHolder{
		private ImageView rec_item_img;
		private CheckBox rec_item_cb;
		private TextView rec_item_jj ;
		private TextView rec_item_name ;
	}
	public void notifyDataSetChanged(List<App_brean> list) {
		this.list=list;
		super.notifyDataSetChanged();
	}
}
