/*
 * Fills a month-style grid of 28, 35 or 42 cells. The first `week` cells are blank, each following
 * cell shows a day number and a status label from the matching DayMoneyDayList entry, and any
 * trailing cells are blank again. The constructor and notifyDataSetChanged(int, List) both pass
 * data through addItems, which rewrites each entry's start_time to a day of month before storing a
 * new list. getView sizes each cell from the screen width and picks the label colour from the
 * label text.
 */
package com.quavanor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.assistant.App;
import com.quavanor.assistant.R;
import com.quavanor.bean.DayMoney;
import com.quavanor.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe gridview的adapter
 */
public class DaysGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	private List<DayMoney.DayMoneyInfo.DayMoneyDayList> list;
	private Context context;
	private int text_99;
	private int week;
	
	public DaysGridViewAdapter(Context context, List<DayMoney.DayMoneyInfo.DayMoneyDayList> list, int week) {
		this.mInflater = LayoutInflater.from(context);
		this.week = week;
		Resources res = context.getResources();
		this.text_99 = res.getColor(R.color.c_999999); 
		this.context = context;
		addItems(list);
	}
	
	@Override
	public int getCount() {
		// enough cells for whole weeks: 4, 5 or 6 rows of 7
		int count = 28;
		// For example, 30 entries with week 3 give 33, which is over 28 but not over 35, so the
		// grid has 35 cells (five rows).
		if(list.size()+week > 35){
			count = 42;
		}else if(list.size()+week > 28){
			count = 35;
		}else{
			count = 28;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.grid_days_item, null);
			holder.fl_days_parent = (FrameLayout) convertView.findViewById(R.id.fl_days_parent);
			holder.tv_incline = (TextView) convertView.findViewById(R.id.tv_incline);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			LinearLayout.LayoutParams l_params = (LinearLayout.LayoutParams) holder.fl_days_parent.getLayoutParams();
			// Width splits App.sWidth, less 23dp, into seven equal columns, and height is
			// App.sWidth less 20dp divided by nine. Both are set only when the view is inflated,
			// because recycled views keep their params.
			l_params.width = (int)((App.sWidth - ToolUtils.dip2px(context, 23.0F))/7.0F);
			l_params.height = (int)((App.sWidth - ToolUtils.dip2px(context, 20.0F))/9.0F);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Cell position p shows day p-week+1 only when week <= p < size+week. With week 3,
		// position 3 shows "1" and position 2 stays blank.
		holder.tv_date.setText(
				(position)>=week ? ((position+1) <= list.size() + week ? (position-week+1)+"" : ""):"");
		holder.tv_incline.setVisibility((position)>=week ? ((position+1) <= list.size() + week ? View.VISIBLE : View.GONE):View.GONE);
		
		// Index position-week maps the cell to its entry. Status 1 picks the first label, and any
		// other status, or a cell with no entry, gets the second.
		if(position - week>=0 && list.size() > position - week){
			if(list.get(position - week).status == 1){
				holder.tv_incline.setText("已完成");
			}else{
				holder.tv_incline.setText("未完成");
			}
		}else {
			holder.tv_incline.setText("未完成");
			
		}
		
		// The colour follows the label text: red for the status-1 label, otherwise the grey loaded
		// in the constructor.
		holder.tv_incline.setTextColor(TextUtils.equals("已完成", holder.tv_incline.getText().toString().trim())? Color.RED:text_99);
		return convertView;
	}
	
	public void addItems(List<DayMoney.DayMoneyInfo.DayMoneyDayList> list) {
		// Null or empty input leaves the previous list unchanged.
		if (list == null || list.isEmpty()) {
			return;
		}
		
		this.list = new ArrayList<DayMoney.DayMoneyInfo.DayMoneyDayList>();
		// replace each start time (seconds) with its day of month
		for(int i = 0;i<list.size();i++){
			// This changes the caller's objects in place. convertToTime receives milliseconds and
			// the "d" pattern, and its string result is parsed back into a long.
			list.get(i).start_time = Long.parseLong(ToolUtils.convertToTime(list.get(i).start_time*1000L, "d"));
		}
		this.list.addAll(list);
	}
	
	public void notifyDataSetChanged(int week, List<DayMoney.DayMoneyInfo.DayMoneyDayList> list) {
		this.week = week;
		addItems(list);
		// Week and items are updated before the redraw so that it sees both.
		super.notifyDataSetChanged();
	}
	
	static class Holder {
		private TextView tv_date;
		private TextView tv_incline;
		private FrameLayout fl_days_parent;
	}
}
