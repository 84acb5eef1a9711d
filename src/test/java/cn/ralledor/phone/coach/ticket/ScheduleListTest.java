/*
 * Drives SearchSchedulerActivity, the schedule list for one start city, destination and day,
 * against the records StandInServer serves, and checks the rows, the day stepping, sorting,
 * filtering, expanded rows, retry after a failed search and a day handed back from the calendar.
 * Every test sets the start city through startCity and then calls open, which waits for the first
 * answer before returning. CoachState is static and StandInServer's records are shared by all
 * tests. So setUp resets both, and any test that edits a record puts it back in a finally block.
 */
package cn.ralledor.phone.coach.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class ScheduleListTest {

	/**
	 * Installs a start city as the global CoachState.cityMessage, which open and the activity read
	 * afterwards.
	 */
	static void startCity(String name, String code) {
		CityMessage city = new CityMessage();
		city.setStartname(name);
		city.setCitycode(code);
		city.setUrl(StandInServer.get().url().substring(7, StandInServer.get().url().length() - 1));
		city.setIP("127.0.0.1");
		CoachState.cityMessage = city;
	}

	/** As the home tab's search opens the list (HomePageHomeActivity.openScheduleList). */
	static ActivityController<SearchSchedulerActivity> open(int day, String reach) throws Exception {
		// Builds the same extras the home tab sends; the schedule extra is an empty list, so the
		// screen has to fetch the rows itself.
		Intent i = new Intent().putExtra("startDate", StandInServer.date(day))
				.putExtra("startStation", CoachState.cityMessage.getStartname()).putExtra("reachStation", reach)
				.putExtra("reachCity", "").putExtra("schedule", new ArrayList<WebScheduleVo>());
		ActivityController<SearchSchedulerActivity> c = Robolectric.buildActivity(SearchSchedulerActivity.class, i).setup();
		// Waits until the search has answered in either way: rows have arrived in sellTimerList,
		// or the failure message is showing. Because setUp empties the list, rows left over from
		// an earlier test cannot meet the first condition.
		assertTrue(runUntil(() -> !CoachState.sellTimerList.isEmpty() || c.get().findViewById(R.id.failmessage).isShown()));
		return c;
	}

	static ListAdapter rows(SearchSchedulerActivity a) {
		// The ListView carries header views, so its adapter is a HeaderViewListAdapter; unwrapping
		// it lets position 0 mean the first schedule instead of a header.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.scheduleList)).getAdapter()).getWrappedAdapter();
	}

	static View row(SearchSchedulerActivity a, int position) {
		ListView list = a.findViewById(R.id.scheduleList);
		// Passing a null convertView makes the adapter inflate a fresh row, so the row that comes
		// back is bound to the current data at that position.
		return rows(a).getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Tomorrow's schedule of a seed plan, with the seed's prices (other tests change the stored state). */
	static JsonObject tomorrows(String code, double discountprice) {
		// Schedule ids are the plan code, a dash and the day with its dashes removed, so K101 on
		// tomorrow's date is looked up as "K101-" followed by digits only.
		JsonObject s = StandInServer.get().find("schedules", "id", code + "-" + StandInServer.date(1).replace("-", ""));
		// The tests change what the server returns by writing into the object that find returns,
		// which is why setUp writes these prices back before every test.
		s.addProperty("discountprice", discountprice);
		return s;
	}

	@Before
	public void setUp() {
		tomorrows("K101", 65);
		tomorrows("K103", 60);
		// Sets the day range to 10 and clears the rows and the loaded flag left by an earlier
		// test, before open waits on them.
		CoachState.maxDays = 10;
		CoachState.sellTimerList.clear();
		CoachState.isLoaded = false;
		startCity("南昌市", "360100");
	}

	@Test
	public void schedulesOfTheDayAndTheDaysAround() throws Exception {
		// The search is for tomorrow (day 1), so the day label reads 明天 and the count line reports
		// two results.
		SearchSchedulerActivity a = open(1, "九江长途汽车站").get();
		assertEquals("从南昌市到九江长途汽车站搜索结果为2条", text(a.getWindow().getDecorView(), R.id.tvzongjilu));
		assertEquals("明天", text(a.getWindow().getDecorView(), R.id.tv_luner_dataday));
		View first = row(a, 0);
		assertEquals("07:30", text(first, R.id.tv_banci_departtime));
		assertEquals("65.00", text(first, R.id.txtDiscountPrice));
		assertEquals("购票", text(first, R.id.btnBuy));
		View second = row(a, 1);
		assertEquals("¥65.00", text(second, R.id.txtPrice));
		assertEquals("60.00", text(second, R.id.txtDiscountPrice));

		// Stepping a day forward updates the date label at once, but the rows arrive later. The
		// wait therefore needs both two rows and a first row dated on day 2, so that it cannot
		// succeed on the old day's rows.
		a.findViewById(R.id.afterday).performClick();
		assertEquals(StandInServer.date(2), text(a.getWindow().getDecorView(), R.id.tv_dataday));
		assertTrue(runUntil(() -> rows(a).getCount() == 2 && StandInServer.date(2).equals(((WebScheduleVo) rows(a).getItem(0)).getDepartdate())));
		// Two steps back from day 2 reach today, and the back button then turns itself off.
		a.findViewById(R.id.beforeday).performClick();
		a.findViewById(R.id.beforeday).performClick();
		assertEquals(StandInServer.date(0), text(a.getWindow().getDecorView(), R.id.tv_dataday));
		// no day before today
		assertFalse(a.findViewById(R.id.beforeday).isEnabled());
	}

	@Test
	public void sortFilterAndOnSaleOnly() throws Exception {
		// Marks tomorrow's K101 as not on sale, so its row offers 详情 in place of 购票 and the
		// on-sale filter drops it. The finally block sets it back to "1".
		JsonObject k101 = StandInServer.get().find("schedules", "id", "K101-" + StandInServer.date(1).replace("-", ""));
		k101.addProperty("iscansell", "0");
		try {
			SearchSchedulerActivity a = open(1, "九江长途汽车站").get();
			assertEquals("详情", text(row(a, 0), R.id.btnBuy));
			// With the discount prices from setUp (K101 65, K103 60), the first tap on the price
			// tab puts K101 first and a second tap reverses the order. Tapping the time tab
			// afterwards still leaves K103 first.
			a.findViewById(R.id.tab_scheduler_price).performClick();
			assertEquals("K101", ((WebScheduleVo) rows(a).getItem(0)).getCode());
			a.findViewById(R.id.tab_scheduler_price).performClick();
			assertEquals("K103", ((WebScheduleVo) rows(a).getItem(0)).getCode());
			a.findViewById(R.id.tab_scheduler_time).performClick();
			assertEquals("K103", ((WebScheduleVo) rows(a).getItem(0)).getCode());

			// departures 12:00-18:00 only
			a.findViewById(R.id.btn_filter).performClick();
			assertTrue(a.findViewById(R.id.ll_filter).isShown());
			// Ticking the 12:00–18:00 box and confirming leaves only the 14:00 departure.
			// Unticking it and confirming again brings back both rows.
			a.findViewById(R.id.cb_time_12_18).performClick();
			a.findViewById(R.id.btn_queding_filter).performClick();
			assertEquals(1, rows(a).getCount());
			assertEquals("14:00", ((WebScheduleVo) rows(a).getItem(0)).getDeparttime());
			a.findViewById(R.id.btn_filter).performClick();
			a.findViewById(R.id.cb_time_12_18).performClick();
			a.findViewById(R.id.btn_queding_filter).performClick();
			assertEquals(2, rows(a).getCount());

			// The on-sale switch hides K101, whose iscansell was set to "0" above.
			a.findViewById(R.id.btn_sale).performClick();
			assertEquals(1, rows(a).getCount());
			assertEquals("K103", ((WebScheduleVo) rows(a).getItem(0)).getCode());
		} finally {
			k101.addProperty("iscansell", "1");
		}
	}

	@Test
	public void rowShowsRouteStationsAndSaleHours() throws Exception {
		// Switches to the Beijing city whose S877 plan runs to 八达岭长城站; that plan's sale state is
		// set to "4" so that its row shows the sale hours.
		startCity("北京市", "110100");
		String id = "S877-" + StandInServer.date(1).replace("-", "");
		StandInServer.get().find("schedules", "id", id).addProperty("iscansell", "4");
		try {
			SearchSchedulerActivity a = open(1, "八达岭长城站").get();
			View row = row(a, 0);
			// Tapping the row expands it and loads its route stations in the background, on this
			// same row view, so the test waits on its text before checking it.
			row.findViewById(R.id.rl_item).performClick();
			TextView route = row.findViewById(R.id.tv_station);
			assertTrue(runUntil(() -> route.getText().toString().contains("八达岭")));
			assertEquals("途经站：北京德胜门客运站→昌平北站→八达岭长城站", route.getText().toString());
			assertEquals("状态：该班次可售时间范围:\n06:00:00--18:00:00", text(row, R.id.tv_bus_state));
			assertEquals("里程：70公里", text(row, R.id.tv_licheng));
		} finally {
			StandInServer.get().find("schedules", "id", id).addProperty("iscansell", "1");
		}
	}

	@Test
	public void failedSearchReloadsOnTap() throws Exception {
		// No schedule goes to 庐山站, so the search fails and shows the message. The test then adds a
		// deep copy of tomorrow's K101, given a new id and that station, so K101 itself is left
		// unchanged.
		SearchSchedulerActivity a = open(1, "庐山站").get();
		assertTrue(a.findViewById(R.id.failmessage).isShown());
		JsonObject extra = StandInServer.get().find("schedules", "id", "K101-" + StandInServer.date(1).replace("-", "")).deepCopy();
		extra.addProperty("id", "L1");
		extra.addProperty("stationname", "庐山站");
		StandInServer.get().list("schedules").add(extra);
		try {
			// Tapping the failure message runs the search again; it is expected to find the one
			// added copy and hide the message.
			a.findViewById(R.id.failmessage).performClick();
			assertTrue(runUntil(() -> rows(a).getCount() == 1));
			assertFalse(a.findViewById(R.id.failmessage).isShown());
		} finally {
			// The copy is removed in any case, so later searches to 庐山站 fail again.
			StandInServer.get().list("schedules").remove(extra);
		}
	}

	@Test
	public void calendarDatePicksAnotherDay() throws Exception {
		ActivityController<SearchSchedulerActivity> c = open(1, "九江长途汽车站");
		SearchSchedulerActivity a = c.get();
		a.findViewById(R.id.ll_dataday).performClick();
		// The mycanlendar extra names this screen as the one the calendar reports back to.
		Intent calendar = shadowOf(a).getNextStartedActivity();
		assertEquals("SearchSchedulerActivity", calendar.getStringExtra("mycanlendar"));
		// the calendar hands the day back to this (singleTask) screen
		c.newIntent(new Intent().putExtra("dataday", StandInServer.date(3)).putExtra("lunarday", "x"));
		assertEquals(StandInServer.date(3), text(a.getWindow().getDecorView(), R.id.tv_dataday));
		assertTrue(runUntil(() -> rows(a).getCount() == 2 && StandInServer.date(3).equals(((WebScheduleVo) rows(a).getItem(0)).getDepartdate())));
	}
}
