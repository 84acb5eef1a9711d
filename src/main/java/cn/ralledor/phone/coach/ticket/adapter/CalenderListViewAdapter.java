/*
 * Lists the dates for a date picker. Each item is a '|'-separated string: the first field is a
 * yyyy-MM-dd date, the second is shown as the weekday, and the third is passed on as lunar text
 * when a row is tapped. getView splits the item, builds a Calendar from the date and lets
 * LunarCalendar compute the lunar label it displays. One shared click listener reads the row
 * position from the view tag and splits the item again. Depending on sourceActivity, it either
 * starts a search activity with "dataday" and "lunarday" extras or returns those extras from the
 * hosting CanlendarActivity, so the context must be an Activity.
 */
package cn.ralledor.phone.coach.ticket.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.LunarCalendar;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.ui.CanlendarActivity;
import cn.ralledor.phone.coach.ticket.ui.PhoneScheduleSearchActivity;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日历ListView适配器
 */
public class CalenderListViewAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The list is held by reference, not copied, so edits to the caller's list appear after
	 * notifyDataSetChanged. The click path reads the third field, so each entry needs at least
	 * three fields.
	 */
	private ArrayList<String> items;//结果集
	private String[] parts;
	private String currentItem;//当前子项
	/**
	 * The click listener matches this exactly against three activity names; any other value makes
	 * taps do nothing.
	 */
	private String sourceActivity;//来源activity
	private int initialPosition;

	public CalenderListViewAdapter(Context context, String sourceActivity, ArrayList<String> items) {
		this.items = items;
		this.sourceActivity = sourceActivity; 
		this.context = context;
		this.initialPosition = CoachState.maxDays;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// currentItem and parts are shared fields rewritten on every bind. A null entry skips
		// binding and leaves the row showing whatever the inflated or recycled view already holds.
		this.currentItem = this.items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calender_dialog_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.calender_item = (TextView) convertView.findViewById(R.id.tv_calender_item);
			holder.tv_lunnar_item = (TextView) convertView.findViewById(R.id.tv_lunnar_item);
			holder.tv_week_item = (TextView) convertView.findViewById(R.id.tv_week_item);
			holder.ll_woakaka = (LinearLayout) convertView.findViewById(R.id.ll_woakaka);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (currentItem != null) {
			// The bar is escaped because split takes a regex, and a bare | matches the empty
			// string, which would split between every character.
			parts = currentItem.split("\\|");
			String[] yearMonthDay = parts[0].trim().split("-");//应该是形如yyyy-MM-dd
			int year = Integer.valueOf(yearMonthDay[0]);
			int month = Integer.valueOf(yearMonthDay[1]);
			int day = Integer.valueOf(yearMonthDay[2]);
			//设置阳历日期
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);//由于Calendar中月份在0-11之间，故要减1
			calendar.set(Calendar.DATE, day);
			//设置阴历
			LunarCalendar lunarCalendar = new LunarCalendar(calendar);
			
			holder.calender_item.setText(parts[0]);
			holder.tv_week_item.setText(parts[1]);
			holder.tv_lunnar_item.setText(lunarCalendar.getLunarDate());
			holder.ll_woakaka.setOnClickListener(itemClickListener);
			// The position is re-tagged on every bind so that a recycled row reports its current
			// position to the shared listener.
			holder.ll_woakaka.setTag(position);
		}
		return convertView;
	}
	
	//当前选择的日期，触发跳转到下一页面
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			String value = items.get(position);
			String[] dateInfo = value.split("\\|");
			if("PhoneScheduleSearchActivity".equals(sourceActivity)){
				
				startActivityWithDate(dateInfo, PhoneScheduleSearchActivity.class);
				
			}else if("SearchSchedulerActivity".equals(sourceActivity)){
				startActivityWithDate(dateInfo, SearchSchedulerActivity.class);
			}else if("HomePageHomeActivity".equals(sourceActivity)){
				//日历主页修改用车日期
				Intent i=new Intent();
				i.putExtra("dataday", dateInfo[0]);
				i.putExtra("lunarday",dateInfo[2]+" ("+dateInfo[1]+")");
				CoachState.userName=dateInfo[0];
				CoachState.userPhone=dateInfo[2]+" ("+dateInfo[1]+")";
				((CanlendarActivity) context).setResult(23, i);
				((CanlendarActivity) context).finish();
			}
		}
		
		//跳转
		public void startActivityWithDate(String[] dateInfo, Class<?> cls){
			Intent intent = new Intent(context, cls);
			intent.putExtra("dataday", dateInfo[0]);
			intent.putExtra("lunarday",dateInfo[2]+" ("+dateInfo[1]+")");
			// The search screens receive the same two extras as the result path, and the
			// transition animation is applied to the calling Activity after the start.
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.fragment_up_out,
					0);
		}
	};
	
	public static class ViewHolder {
		TextView calender_item;
		TextView tv_week_item;
		TextView tv_lunnar_item;
		LinearLayout ll_woakaka;
	}
}
