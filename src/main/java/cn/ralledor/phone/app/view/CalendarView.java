/*
 * Month grid calendar that lists one month's days, marks today and the selected day, greys out
 * days outside an optional start–end range, and reports taps on in-range days. DayAdapter holds
 * the same list object as the days field, so each month change clears and refills that list and
 * notifies the adapter. currentDay tracks the year and month on screen, and selectedDay is changed
 * in place rather than replaced. startDay and endDay stay null until their setters run, and while
 * either is null every day counts as in range.
 */
package cn.ralledor.phone.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.LunarCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Sunday first, so index i matches Calendar.DAY_OF_WEEK minus one.
	 */
	private static String[] weekNames = new String[] {"日", "一", "二", "三", "四", "五", "六"};
	
	
	private Context context;
	private ImageView prevButton, nextButton;
	private TextView titleView;
	private GridView gridView;
	private ArrayList<CalendarDay> days;
	private DayAdapter adapter;
	

	/**
	 * todayDay is fixed when the view is built; only the year and month of currentDay matter for
	 * paging.
	 */
	private CalendarDay todayDay, currentDay, startDay, endDay, selectedDay;
	private OnDateChoiceListener dateListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.calendar, this, true);
		prevButton = (ImageView) findViewById(R.id.before);
		nextButton = (ImageView) findViewById(R.id.after);
		titleView = (TextView) findViewById(R.id.nian);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.calendar_gridview);
		gridView.setOnItemClickListener(this);
		initDates();
	}
	
	private void initDates() {
		todayDay = new CalendarDay();
		// Calendar.MONTH is zero-based, hence the +1 below, so months in CalendarDay run from 1 to
		// 12.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(new Date());
		todayDay.year = calendar.get(Calendar.YEAR);
		todayDay.month = calendar.get(Calendar.MONTH) + 1;
		todayDay.day = calendar.get(Calendar.DAY_OF_MONTH);
		currentDay = new CalendarDay(todayDay);
		selectedDay = new CalendarDay(todayDay);
		titleView.setText(currentDay.year + "年" + currentDay.month + "月");
		days = new ArrayList<CalendarDay>();
		fillDays(days);
		adapter = new DayAdapter(context, days);
		gridView.setAdapter(adapter);
	}
	
	class DayAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CalendarDay> dayList;
		private LayoutInflater inflater;
		
		public DayAdapter(Context ctx,ArrayList<CalendarDay> days){
			context = ctx;
			
			// A null list becomes an empty one, so getCount returns 0 instead of throwing.
			if (days != null) {
				dayList = days;
			} else {
				dayList = new ArrayList<CalendarDay>();
			}
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return dayList.size();
		}

		@Override
		public Object getItem(int position) {
			return dayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayViewHolder holder;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.cell, null);
				holder = new DayViewHolder();
				holder.dayText = (TextView)convertView.findViewById(R.id.cell);
				holder.nonText = (TextView)convertView.findViewById(R.id.non);
				holder.todayText = (TextView)convertView.findViewById(R.id.today);
				holder.container = (RelativeLayout)convertView;
				convertView.setTag(holder);
			} else {
				holder = (DayViewHolder) convertView.getTag();
			}
			CalendarDay day = dayList.get(position);
			// Null entries are the padding before day 1; they stay in the grid as invisible cells
			// so the weekdays line up under their columns.
			if (day == null) {
				convertView.setVisibility(View.INVISIBLE);
				return convertView;
			} else {
				convertView.setVisibility(View.VISIBLE);
				holder.dayText.setText(day.day+"");
				holder.nonText.setText("");
				holder.nonText.setText(day.lunarInfo);
				// In-range days get the black text colour, others a grey.
				if(isInRange(dayList.get(position))){
					holder.dayText.setTextColor(context.getResources().getColor(R.color.black_text));
					holder.nonText.setTextColor(context.getResources().getColor(R.color.black_text));
				} else {
					holder.dayText.setTextColor(0xcccccccc);
					holder.nonText.setTextColor(0xcccccccc);
				}
			}
			
			// Checked after the range colours so the selected day's white text overrides them,
			// even for a grey day.
			if(selectedDay.isSameDay(day)){
				holder.container.setBackgroundResource(R.drawable.cell_shape);
				holder.dayText.setTextColor(0xffffffff);
				holder.nonText.setTextColor(0xffffffff);
				holder.todayText.setTextColor(0xffffffff);
			} else {
				holder.container.setBackgroundResource(R.drawable.cell_shape2);
				holder.todayText.setTextColor(context.getResources().getColor(R.color.blue_text));
			}
			
			// Today shows only the todayText label and hides the day number and the lunar text.
			if (todayDay.isSameDay(day)) {
				holder.todayText.setVisibility(View.VISIBLE);
				holder.dayText.setVisibility(View.INVISIBLE);
				holder.nonText.setVisibility(View.INVISIBLE);
			} else {
				holder.todayText.setVisibility(View.INVISIBLE);
				holder.dayText.setVisibility(View.VISIBLE);
				holder.nonText.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
		
		class DayViewHolder {
			TextView dayText,  nonText, todayText;
			RelativeLayout container;
		}
	}
	
	/**
	 * DAY_OF_WEEK gives 1 for Sunday up to 7 for Saturday, so firstDayIndex − 1 nulls precede day
	 * 1. Example: a 30-day month whose first day is a Wednesday has firstDayIndex 4. Steps i = 1
	 * to 3 add nulls, and i = 4 to 33 add days 1 to 30, with i = 4 taking weekNames[3], the
	 * Wednesday name, for 33 entries in all. The method only appends, so the caller clears the
	 * list first.
	 */
	private void fillDays(ArrayList<CalendarDay> dayList) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.set(currentDay.year, currentDay.month - 1, 1);
		int firstDayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		
		calendar.set(Calendar.YEAR, currentDay.year);
		calendar.set(Calendar.MONTH, currentDay.month-1);
		int dayInMonth =  calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// 月初之前的空位用null占位
		for(int i = 1; i < firstDayIndex + dayInMonth; i++){
			if(i < firstDayIndex){
				dayList.add(null);
			} else {
				CalendarDay d = new CalendarDay(currentDay.year, currentDay.month, i - firstDayIndex + 1);
				d.setWeekName(weekNames[(i-1)%7]);
				dayList.add(d);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.before :
			previousMonth();
			break;
		case R.id.after :
			nextMonth();
			break;
		}
		
		// After a month change the previous-month button is hidden while the start month is on
		// screen, so paging cannot go before it; no such limit applies to the next button.
		titleView.setText(currentDay.year + "年" + currentDay.month + "月");
		if (startDay != null) {
			if (currentDay.year == startDay.year && currentDay.month == startDay.month) {
				prevButton.setVisibility(View.INVISIBLE);
			} else {
				prevButton.setVisibility(View.VISIBLE);
			}
		}
		// Refills the same list object the adapter holds, so notifyDataSetChanged picks up the new
		// month.
		days.clear();
		fillDays(days);
		adapter.notifyDataSetChanged();
	}

	private void nextMonth() {
		// December wraps to January of the next year.
		if(currentDay.month >= 12){
			currentDay.month = 1;
			currentDay.year += 1;
		} else {
			currentDay.month += 1;
		}
	}

	private void previousMonth() {
		// January wraps to December of the previous year.
		if(currentDay.month <= 1){
			currentDay.month = 12;
			currentDay.year -= 1;
		} else {
			currentDay.month -= 1;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on out-of-range days are ignored: no selection change and no callback.
		if (isInRange(days.get(position))) {
			// copyFrom keeps selectedDay the same object the adapter compares against and
			// recomputes its lunar fields.
			selectedDay.copyFrom(days.get(position));
			adapter.notifyDataSetInvalidated();
			if (dateListener != null) {
				dateListener.onDateChoice(days.get(position));
			}
		}
	}

	/**
	 * With no start or end bound, every date passes. Otherwise, years strictly between the bounds
	 * pass outright, and inside the start or end year the day-of-year difference from daysBetween
	 * decides. Example: with start and end in the same year at day-of-year 64 and 152, a date at
	 * day 69 passes because 69 − 64 ≥ 0 and 152 − 69 ≥ 0.
	 */
	private boolean isInRange(CalendarDay date) {
		if (endDay == null || startDay == null ) return true;
		if (date == null) return false;
		if (endDay.year < startDay.year) return false;
		if (date.year < startDay.year) return false;
		if (date.year > endDay.year) return false;
		if (date.year != startDay.year && date.year != endDay.year) return true;
		if (date.year == startDay.year && date.year == endDay.year) return daysBetween(date, startDay) >= 0 && daysBetween(endDay, date) >= 0;
		if (date.year == startDay.year) return daysBetween(date, startDay) >= 0;
		if (date.year == endDay.year) return daysBetween(endDay, date) >= 0;
		return false;
	}
	
	
	/**
	 * Returns smdate's day of year minus bdate's day of year, positive when smdate falls later.
	 * The years do not enter the result, and isInRange calls it only with dates that share the
	 * bound's year.
	 */
	public int daysBetween(CalendarDay smdate, CalendarDay bdate) {
		Date date1 = new Date(bdate.year, bdate.month - 1, bdate.day, 0, 0);
		Date date2 = new Date(smdate.year, smdate.month - 1, smdate.day, 0, 0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTime(date2);
		long time2 = cal.get(Calendar.DAY_OF_YEAR);
		return (int)(time2 - time1);
	}
	
	
	/**
	 * Converts epoch milliseconds through the default Calendar into year, month 1–12 and day, and
	 * hides the previous-month button at once if the start month is on screen.
	 */
	public void setStartDay(long date) {
		Calendar cld = Calendar.getInstance();
		cld.setTime(new Date(date));
		startDay = new CalendarDay();
		startDay.year = cld.get(Calendar.YEAR);
		startDay.month = cld.get(Calendar.MONTH) + 1;
		startDay.day = cld.get(Calendar.DAY_OF_MONTH);
		if (currentDay.year == startDay.year && currentDay.month == startDay.month) {
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetInvalidated();
	}
	
	public void setEndDay(long date) {
		Calendar cld = Calendar.getInstance();
		cld.setTime(new Date(date));
		adapter.notifyDataSetInvalidated();
		endDay = new CalendarDay();
		endDay.year = cld.get(Calendar.YEAR);
		endDay.month = cld.get(Calendar.MONTH) + 1;
		endDay.day = cld.get(Calendar.DAY_OF_MONTH);
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Sets only the three fields, with no redraw and no lunar recompute, so the grid shows the
	 * change on its next refresh.
	 */
	public void setSelectedDate(int year, int month, int day) {
		selectedDay.year = year;
		selectedDay.month = month;
		selectedDay.day = day;
	}
	
	public void setOnDateChoiceListener(OnDateChoiceListener listener) {
		dateListener = listener;
	}
	
	
	/**
	 * 日期被点击选中时的回调接口
	 */
	public interface OnDateChoiceListener {
		public void onDateChoice(CalendarDay choiceCell);
	}
	
	
	/**
	 * Inner class whose year, month (1–12) and day are all that isSameDay compares; the lunar
	 * strings come from LunarCalendar through updateLunar.
	 */
	public class CalendarDay {
		private int year, month, day;
		private String weekName, lunarInfo, lunarPrefix, lunarSuffix;

		/**
		 * Leaves the lunar fields null; it is used for todayDay and the range bounds, and today's
		 * cell hides the lunar text.
		 */
		protected CalendarDay() {
		}
		
		public CalendarDay(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
			updateLunar();
		}

		public CalendarDay(CalendarDay day) {
			this.year = day.year;
			this.month = day.month;
			this.day = day.day;
			updateLunar();
		}
		
		public void setWeekName(String name) {
			this.weekName = name;
		}
		
		@Override
		public String toString() {
			String date = "year=" + year + ";month=" + month + ";day=" + day
					+ ";nonMonth=" + lunarPrefix + ";nonDay=" + lunarSuffix + ";xingqi=" + weekName;
			return date;
		}

		/**
		 * Compares year, month and day only; null is never the same day.
		 */
		public boolean isSameDay(CalendarDay day) {
			if (day == null) return false;
			if (day.year != this.year) {
				return false;
			}
			if (day.month != this.month) {
				return false;
			}
			if (day.day != this.day) {
				return false;
			}
			return true;
		}
		
		public void copyFrom(CalendarDay day) {
			this.year = day.year;
			this.month = day.month;
			this.day = day.day;
			updateLunar();
		}

		/**
		 * Zero-pads month and day by hand, so month 3 and day 7 give the year followed by -03-07.
		 */
		public String formatDate() {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String formatterStr = year + "-";
			if (month < 10) 
				formatterStr += "0" + month + "-";
			else
				formatterStr += month + "-";
			if (day < 10) 
				formatterStr += "0" + day;
			else 
				formatterStr += day;
			return formatterStr;
		}
		
		private Date toDate() {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				// On ParseException the date stays null.
				date = formatter.parse(year + "-" + month + "-" +  day);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			return date;
		}
		
		/**
		 * lunarInfo is the full LunarCalendar text shown in the cell. getLunarDate is split after
		 * its second character into lunarPrefix and lunarSuffix, which toString and getLunarText
		 * use, so substring throws if that text is shorter than two characters.
		 */
		private void updateLunar() {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(this.toDate());
			int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
			LunarCalendar lunarCalendar = new LunarCalendar(calendar);
			lunarInfo = lunarCalendar.toString();
			String nonStr = lunarCalendar.getLunarDate();
			lunarPrefix = nonStr.substring(0, 2);
			lunarSuffix = nonStr.substring(2);
		}



		public String getWeekName() {
			return weekName;
		}



		public String getLunarText() {
			return lunarPrefix+lunarSuffix;
		}
	
	}
}
