/*
 * Binds a list of "date|weekday" strings to calendar rows showing the date, the weekday and a
 * lunar date worked out by DateUtils. Each row's clickable layout gets the one shared
 * CalendarClickListener and carries its list position as its tag, so the listener can tell which
 * date was picked.
 */
package cn.ralledor.jxphone.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * @Description 日期
 * @title CalenderListViewAdapter.java
 */
public class CalenderListViewAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> dateList;
	String dateText;


	/**
	 * One listener instance serves every row; it finds the row from the view tag set in getView.
	 */
	private View.OnClickListener clickListener=new CalendarClickListener(this);

	public CalenderListViewAdapter(Context context, String dateText, ArrayList<String> dateList) {
		super();
		this.dateList=dateList;
		this.dateText=dateText;
		this.context = context;
		this.defaultValue = AppConfig.calendarDefaultValue;
	}
	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private String currentItem;
	private int defaultValue;
	/**
	 * currentItem and itemParts hold the row bound last; each getView call overwrites them.
	 */
	private String[] itemParts;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//当前位置的Item
		currentItem = dateList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calender_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.calender_item = (TextView) convertView.findViewById(R.id.tv_calenderDate_item);
			holder.tv_lunnar_item = (TextView) convertView.findViewById(R.id.tv_lunnar_item);
			holder.tv_week_item = (TextView) convertView.findViewById(R.id.tv_week_Item);
			holder.ll_woakaka=(LinearLayout) convertView.findViewById(R.id.ll_wokaka);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(currentItem!=null){
			// The text before the first '|' must be year-month-day separated by dashes, and the
			// second piece is shown as the weekday; fewer pieces or non-numeric parts throw.
			itemParts=currentItem.split("\\|");
			String[] parts=itemParts[0].trim().split("-");
			int year=Integer.valueOf(parts[0]);
			int month=Integer.valueOf(parts[1]);
			int day=Integer.valueOf(parts[2]);
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			// Calendar months count from zero, so a month part of 12 is set as 11; the time-of-day
			// fields keep the current clock values.
			calendar.set(Calendar.MONTH, month-1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			DateUtils dateUtils=new DateUtils(calendar);
			holder.calender_item.setText(itemParts[0]);
			holder.tv_week_item.setText(itemParts[1]);
			holder.tv_lunnar_item.setText(dateUtils.getLunarDate());
			holder.ll_woakaka.setOnClickListener(clickListener);
			holder.ll_woakaka.setTag(position);
		}
		return convertView;
	}

	public static class ViewHolder {
		LinearLayout ll_woakaka;
		TextView calender_item,tv_lunnar_item,tv_week_item;
	}

}
