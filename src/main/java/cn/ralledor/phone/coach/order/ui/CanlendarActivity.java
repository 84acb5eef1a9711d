/*
 * Shows a scrolling list of sellable dates, starting today and spanning CoachState.maxDays, with
 * each row given to CalenderListViewAdapter as "yyyy-MM-dd|weekday|lunar text" together with the
 * intent's mycanlendar extra. initDates must run before buildDateLabels, because it creates the
 * shared formatter and the date range. The title, the commit text and the presale footer come from
 * extras and maxDays, and the commit text closes the screen.
 */
package cn.ralledor.phone.coach.order.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.LunarCalendar;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.adapter.CalenderListViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CanlendarActivity extends Activity {

	private Context context;
	ArrayList<String> dateLabels;
	private SimpleDateFormat sdf;
	private String start;
	private String end;
	private List<Date> findDates;
	private int afterday;
	private ListView lv_calender_dialog;
	private TextView tv_calender_commit;
	private TextView tv_head;
	private TextView tv_list_foot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calender_dialog);
		try {
			initDates();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Intent intent= getIntent();
		String mycantitle = intent.getStringExtra("cantitle");
		String mycanfoot = intent.getStringExtra("canfoot");
		String mycalender= intent.getStringExtra("mycanlendar");
		
		ArrayList<String> dateLabels = buildDateLabels(findDates);
		lv_calender_dialog = (ListView) findViewById(R.id.lv_calender_dialog);
		tv_calender_commit = (TextView) findViewById(R.id.tv_calender_commit);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_list_foot = (TextView)findViewById(R.id.tv_list_foot);
		// The footer shows the presale length; a maxDays of 15 gives "(预售15天)".
		tv_list_foot.setText("(预售"+afterday+"天)");
		tv_head.setText(mycantitle);
		tv_calender_commit.setText(mycanfoot);
		
		CalenderListViewAdapter adapter = new CalenderListViewAdapter(this,mycalender, dateLabels);
		lv_calender_dialog.setDividerHeight(0);
		lv_calender_dialog.setAdapter(adapter);
		tv_calender_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCalendar();
			}
		});

	}


	/**
	 * start is formatted and then parsed, so it carries no time of day. end is the yyyy-MM-dd
	 * string from LunarCalendar.getDateAfterDays(afterday - 1) and has to match this formatter's
	 * pattern, or parse throws and onCreate only prints the error.
	 */
	public void initDates() throws ParseException {
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar now = Calendar.getInstance();
		start = sdf.format(now.getTime());
		afterday = CoachState.maxDays;
		end = LunarCalendar.getDateAfterDays(afterday - 1);
		findDates = LunarCalendar.getDatesBetween(sdf.parse(start),
				sdf.parse(end));
	}

	/**
	 * Builds one label per date by joining the formatted date, the weekday name from CommonUtils
	 * and the lunar text with "|". It also replaces the dateLabels field with the new list.
	 */
	public ArrayList<String> buildDateLabels(List<Date> dates) {
		dateLabels = new ArrayList<String>();
		for (Date date : dates) {

			String formatDate = sdf.format(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			String week = CommonUtils.getWeekdayName(cal
					.get(Calendar.DAY_OF_WEEK));
			LunarCalendar lunar = new LunarCalendar(cal);
			String lunarText = lunar.getLunarDate();
			String dateLabel = formatDate + "|" + week + "|" + lunarText;
			dateLabels.add(dateLabel);
		}
		return dateLabels;
	}

	/**
	 * Every exit, including closeCalendar, passes fragment_up_out as the enter animation and no
	 * exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fragment_up_out, 0);
	}

	/* 关闭选择日期对话框 */
	public void closeCalendar() {
		this.finish();
	}

}
