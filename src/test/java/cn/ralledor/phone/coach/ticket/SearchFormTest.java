/*
 * Checks PhoneScheduleSearchActivity, the search form, together with its two date pickers: the
 * month grid CanlendarActivity2 and the day list CanlendarActivity. It covers today's date and
 * lunar label, the banner loaded from a server parameter, the special line search that changes the
 * host, picking a day within CoachState.maxDays, and the list picker passing its day to
 * SearchSchedulerActivity. setUp resets the static CoachState fields that these screens read and
 * write.
 */
package cn.ralledor.phone.coach.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.LunarCalendar;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.ui.CanlendarActivity;
import cn.ralledor.phone.coach.order.ui.CanlendarActivity2;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.StationMessage;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.coach.ticket.ui.PhoneScheduleSearchActivity;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class SearchFormTest {

	@Before
	public void setUp() {
		CoachState.maxDays = 10;
		// userName is cleared because the month grid leaves the picked day in CoachState.userName,
		// where dateFromTheMonthGridWithinTheSaleDays reads it back.
		CoachState.userName = null;
		CoachState.userPhone = null;
		CoachState.cityMessage = new CityMessage();
		CoachState.stationMessage = new StationMessage();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void formShowsTodayAndTheBanner() throws Exception {
		PhoneScheduleSearchActivity a = Robolectric.buildActivity(PhoneScheduleSearchActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals(StandInServer.date(0), text(root, R.id.txtStartDate));
		// Only the start of the lunar label is compared, with the lunar date for today.
		assertTrue(text(root, R.id.tv_lunar_calendar).startsWith("农历 " + new LunarCalendar(Calendar.getInstance()).getLunarDate()));
		// banner pages of phone parameter 102
		View banner = a.findViewById(R.id.view_scroll);
		assertTrue(runUntil(banner::isShown));
		// Parameter 102 holds two banner entries, and the form keeps them in
		// CoachState.descriptionList.
		assertEquals(2, CoachState.descriptionList.size());
	}

	@Test
	public void specialLineSearchesOnThePerCityHost() throws Exception {
		// The original host is saved so that the finally block can restore it for the other tests.
		String host = CoachUrls.imageHost;
		// the city's own host (netname) replaces the one in use
		CoachUrls.imageHost = "http://127.0.0.1:1/";
		try {
			PhoneScheduleSearchActivity a = Robolectric.buildActivity(PhoneScheduleSearchActivity.class).setup().get();
			a.findViewById(R.id.tv_special_line).performClick();
			// The special line search answers in the background before it starts the list, so the
			// test waits until a started intent is recorded.
			assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
			Intent list = shadowOf(a).getNextStartedActivity();
			assertEquals(SearchSchedulerActivity.class.getName(), list.getComponent().getClassName());
			assertEquals("北京市", list.getStringExtra("startStation"));
			assertEquals("八达岭长城站", list.getStringExtra("reachStation"));
			ArrayList<WebScheduleVo> found = list.getParcelableArrayListExtra("schedule");
			assertEquals(1, found.size());
			assertEquals("S877", found.get(0).getCode());
			// The host set above has been replaced by the server's own URL.
			assertEquals(StandInServer.get().url(), CoachUrls.imageHost);
		} finally {
			CoachUrls.imageHost = host;
		}
	}

	@Test
	public void dateFromTheMonthGridWithinTheSaleDays() throws Exception {
		ActivityController<PhoneScheduleSearchActivity> form = Robolectric.buildActivity(PhoneScheduleSearchActivity.class).setup();
		form.get().findViewById(R.id.ll_search_data).performClick();
		Intent pick = shadowOf(form.get()).getNextStartedActivity();
		// The form is paused while the picker runs and resumed afterwards, so the form's resume
		// can read the picked day back.
		form.pause();
		CanlendarActivity2 c = Robolectric.buildActivity(CanlendarActivity2.class, pick).setup().get();
		GridView grid = c.findViewById(R.id.calendar_gridview);
		Calendar day = Calendar.getInstance();
		// today plus maxDays (10) is the first day outside the sale range; picking it must leave
		// the calendar open.
		day.add(Calendar.DAY_OF_MONTH, CoachState.maxDays);
		// the first day past the sale days is not taken
		assertFalse(choose(c, grid, day));
		// Adding 1 - maxDays moves the day back to today + 1, which is inside the range. A new
		// calendar is built from the same intent, because the first one may have changed its month
		// page.
		day.add(Calendar.DAY_OF_MONTH, 1 - CoachState.maxDays);
		c = Robolectric.buildActivity(CanlendarActivity2.class, pick).setup().get();
		grid = c.findViewById(R.id.calendar_gridview);
		assertTrue(choose(c, grid, day));
		assertEquals(StandInServer.date(1), CoachState.userName);
		form.resume();
		assertEquals(StandInServer.date(1), text(form.get().getWindow().getDecorView(), R.id.txtStartDate));
		assertTrue(text(form.get().getWindow().getDecorView(), R.id.tv_lunar_calendar)
				.startsWith("农历" + new LunarCalendar(day).getLunarDate()));
	}

	/** Taps the day in the month grid (paging to its month); true when the calendar closed. */
	private static boolean choose(CanlendarActivity2 c, GridView grid, Calendar day) {
		Calendar first = Calendar.getInstance();
		// Counts whole months from now to the target. For example, from December to January of the
		// next year: 1*12 + 0 - 11 = 1 tap on the next-month button.
		int months = (day.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - first.get(Calendar.MONTH);
		for (int i = 0; i < months; i++) {
			c.findViewById(R.id.after).performClick();
		}
		first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The grid starts its weeks on Sunday with cell 0. DAY_OF_WEEK of the 1st runs from 1
		// (Sunday) to 7, so the 1st lands in cell DAY_OF_WEEK - 1 and day d in cell DAY_OF_WEEK -
		// 2 + d. For a month starting on Wednesday (4), day 5 is cell 7.
		int position = first.get(Calendar.DAY_OF_WEEK) - 2 + day.get(Calendar.DAY_OF_MONTH);
		grid.performItemClick(null, position, position);
		// A picked day closes the calendar, so isFinishing tells whether the pick was accepted.
		return c.isFinishing();
	}

	@Test
	public void dateListHandsTheDayToTheScheduleList() {
		// With a range of three days, the list shows today, tomorrow and the day after; row 1 is
		// tomorrow.
		CoachState.maxDays = 3;
		CanlendarActivity c = Robolectric.buildActivity(CanlendarActivity.class,
				new Intent().putExtra("mycanlendar", "SearchSchedulerActivity").putExtra("cantitle", "请选择日期")).setup().get();
		ListView days = c.findViewById(R.id.lv_calender_dialog);
		assertEquals(3, days.getAdapter().getCount());
		View row = days.getAdapter().getView(1, null, days);
		assertEquals(StandInServer.date(1), text(row, R.id.tv_calender_item));
		// Tapping the row starts the schedule list with the chosen day in dataday, as the
		// mycanlendar extra asked.
		row.findViewById(R.id.ll_woakaka).performClick();
		Intent list = shadowOf(c).getNextStartedActivity();
		assertEquals(SearchSchedulerActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(StandInServer.date(1), list.getStringExtra("dataday"));
	}
}
