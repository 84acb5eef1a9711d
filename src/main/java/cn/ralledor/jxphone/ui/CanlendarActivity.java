/*
 * Dialog-style screen that lists the days from today through the presale window taken from
 * AppConfig.presaleDays. Each day becomes a row string that joins the yyyy-MM-dd date, a week name
 * and a DateUtils-formatted text with "|". The rows go to CalenderListViewAdapter together with
 * the "mycanlendar" extra. The header and commit texts come from the "cantitle" and "canfoot"
 * extras, and commit clicks go to a CalendarCommitListener that holds this activity.
 */
package cn.ralledor.jxphone.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.ui.adapter.CalenderListViewAdapter;
import cn.ralledor.jxphone.util.DateUtils;
import cn.ralledor.jxphone.util.ValidateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CanlendarActivity extends Activity{
	private SimpleDateFormat sdf;
	private Context context;
	private TextView tv_calender_commit;
	private TextView tv_head;
	private TextView tv_list_foot;
	private ListView lv_calender_dialog;
	ArrayList<String> dateStrings;
	private String start;
	private String end;
	private int afterday;
	private List<Date> findDates;


	/**
	 * Requires sdf from initDates. Each call replaces the dateStrings field with a new list, one
	 * entry per date in the given order.
	 */
	public ArrayList<String> buildDateItems(List<Date> findDates) {
		dateStrings = new ArrayList<String>();

		for (Date date : findDates) {
			String string = sdf.format(date);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and ValidateUtils maps
			// that number to the displayed week name.
			String c2 = ValidateUtils.getWeekName(c.get(Calendar.DAY_OF_WEEK));
			DateUtils d = new DateUtils(c);
			String string2 = d.format();
			String string3 = string+"|"+c2+"|"+string2;
			dateStrings.add(string3);
		}
		return dateStrings;
	}

	/**
	 * Today is formatted and then parsed back, which drops the time of day. getDateAfter is given
	 * presaleDays-1 and must return a yyyy-MM-dd string, or sdf.parse throws ParseException.
	 */
	public void initDates() throws ParseException {
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance(); // 得到日历

		start = sdf.format(calendar.getTime());// 当前日期
		afterday = AppConfig.presaleDays;
		end = DateUtils.getDateAfter(afterday-1);
		findDates = DateUtils.getDatesBetween(sdf.parse(start), sdf.parse(end));
	}

	public void dismiss() {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The enter animation is dialog_noanim and the exit animation is 0, meaning none; it must
		// run right after finish to take effect.
		overridePendingTransition(R.anim.dialog_noanim, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, because window features cannot be changed once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		try {
			initDates();
		} catch (ParseException e) {
			// A parse failure is only printed.
			e.printStackTrace();
		}
		Intent intent = getIntent();
		String cantitle = intent.getStringExtra("cantitle");
		String canfoor = intent.getStringExtra("canfoot");
		String mycanlendar = intent.getStringExtra("mycanlendar");
		ArrayList<String> buildDateItems = buildDateItems(findDates);
		lv_calender_dialog = (ListView) findViewById(R.id.lv_calender_dialog);
		tv_calender_commit = (TextView) findViewById(R.id.tv_calender_commit);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_list_foot = (TextView) findViewById(R.id.tv_list_foot);
		// The footer shows the presale length, for example presaleDays 7 gives "(预售7天)".
		tv_list_foot.setText("(预售"+afterday+"天)");
		tv_head.setText(cantitle);
		tv_calender_commit.setText(canfoor);
		CalenderListViewAdapter adapter = new CalenderListViewAdapter(this, mycanlendar, buildDateItems);
		lv_calender_dialog.setDividerHeight(0);
		lv_calender_dialog.setAdapter(adapter);

		// The commit click is handled by a separate listener class that receives this activity.
		tv_calender_commit.setOnClickListener(new CalendarCommitListener(this));

	}

}
