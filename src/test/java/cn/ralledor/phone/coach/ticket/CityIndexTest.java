/*
 * Checks the city and station picker. For a departure (cityidex 1), it shows hot cities,
 * type-ahead matching and a letter index. For an arrival (cityidex 2), it shows stations reached
 * from the start city. It also keeps a history of searched routes. Each pick stores its choice in
 * the static CoachState fields and finishes with a result code that tells the caller which kind of
 * pick was made: 20 for a departure city, 21 for an arrival station and 22 for a history row.
 * Tests set CoachState themselves before opening the picker where its lists depend on the current
 * start city.
 */
package cn.ralledor.phone.coach.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.bean.BusLine;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.StationMessage;
import cn.ralledor.phone.coach.ticket.ui.CityIndexActivity;
import cn.ralledor.phone.coach.ticket.ui.PhoneScheduleSearchActivity;
import cn.ralledor.phone.net.EntityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class CityIndexTest {

	/** As the home tab opens the picker (getParent().startActivityForResult(i, 10)). */
	private static CityIndexActivity open(int cityidex) {
		// The extras match those of the home tab, so the picker takes its home page path.
		return Robolectric.buildActivity(CityIndexActivity.class,
				new Intent().putExtra("cityidex", cityidex).putExtra("startfrom", "homepagehome")).setup().get();
	}

	private static ListView typeAhead(CityIndexActivity a, String word) throws Exception {
		((EditText) a.findViewById(R.id.et_station)).setText(word);
		ListView found = a.findViewById(R.id.list_search_cityinfo);
		assertTrue(runUntil(() -> found.getAdapter() != null && found.isShown()));
		return found;
	}

	@Test
	public void departureCityFromHotCitiesTypeAheadAndLetterIndex() throws Exception {
		CityIndexActivity a = open(1);
		ListView hot = a.findViewById(R.id.city_hot_list);
		// Hot cities load asynchronously, so the adapter is waited for before it is read.
		assertTrue(runUntil(() -> hot.getAdapter() != null));
		// most departures first
		assertEquals("南昌市", ((CityMessage) hot.getAdapter().getItem(0)).getStartname());
		assertEquals(4, hot.getAdapter().getCount());

		((EditText) a.findViewById(R.id.et_station)).setText("j");
		assertTrue(a.findViewById(R.id.tv_myonetitle).isShown());
		ListView found = typeAhead(a, "jiuj");
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		// Picking a departure city finishes with result 20 and replaces CoachState.cityMessage.
		assertEquals(20, shadowOf(a).getResultCode());
		assertEquals("九江市", CoachState.cityMessage.getStartname());
		assertEquals("360400", CoachState.cityMessage.getCitycode());
		assertTrue(a.isFinishing());

		// the letter strip shows the touched letter on the overlay (row 3 of 23 is "C")
		CityIndexActivity b = open(1);
		View letters = b.findViewById(R.id.ll_hot_city_ListView);
		// Touches the middle of the fourth of 23 equal rows. For a 230-pixel strip, y is 35,
		// inside the 30 to 40 band of row 3.
		float y = letters.getHeight() * 3.5f / 23;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// The overlay is a private field of the activity, so it is read by reflection.
		TextView overlay = ReflectionHelpers.getField(b, "overlay");
		assertEquals("C", overlay.getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	@Test
	public void arrivalStationOfTheStartCity() throws Exception {
		CityMessage nanchang = new CityMessage();
		nanchang.setStartname("南昌市");
		nanchang.setCitycode("360100");
		// Arrival stations are searched among those reached from this start city, so "jj" finds
		// the one station below and "北京" finds none.
		CoachState.cityMessage = nanchang;
		CoachState.stationMessage = new StationMessage();
		CityIndexActivity a = open(2);
		ListView found = typeAhead(a, "jj");
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		// An arrival pick finishes with 21 and fills CoachState.stationMessage with both the
		// station and its city.
		assertEquals(21, shadowOf(a).getResultCode());
		assertEquals("九江长途汽车站", CoachState.stationMessage.getName());
		assertEquals("九江市", CoachState.stationMessage.getCityname());

		// a station that no bus from the city reaches
		CityIndexActivity b = open(2);
		((EditText) b.findViewById(R.id.et_station)).setText("北京");
		assertTrue(runUntil(() -> b.findViewById(R.id.tv_no_city_data).isShown()));
	}

	@Test
	public void searchedRouteIsKeptInHistoryUntilDeleted() throws Exception {
		CityMessage nanchang = new CityMessage();
		nanchang.setStartname("南昌市");
		nanchang.setCitycode("360100");
		nanchang.setUrl("127.0.0.1");
		CoachState.cityMessage = nanchang;
		StationMessage jiujiang = new StationMessage();
		jiujiang.setName("九江长途汽车站");
		jiujiang.setCityname("九江市");
		CoachState.stationMessage = jiujiang;
		// saved by each search of the route (the home search calls this): one row per route
		EntityDao<BusLine> dao = new EntityDao<BusLine>(BusLine.class);
		// The route to save is read from the current CoachState city and station.
		PhoneScheduleSearchActivity.saveCurrentRoute();
		// The save finishes in the background, so the count is polled.
		assertTrue(runUntil(() -> dao.query(false, null, null, null, null, null).size() == 1));
		PhoneScheduleSearchActivity.saveCurrentRoute();
		// The second save also runs in the background. The fixed wait gives it time to finish
		// before the count shows it added no second row.
		Thread.sleep(300);
		assertEquals(1, dao.query(false, null, null, null, null, null).size());

		// Clearing both fields shows that the values checked after the history click come from the
		// saved route.
		CoachState.cityMessage = new CityMessage();
		CoachState.stationMessage = new StationMessage();
		CityIndexActivity a = open(1);
		LinearLayout rows = a.findViewById(R.id.ll_history_record);
		TextView row = rows.getChildAt(0).findViewById(R.id.searchcityitems);
		assertEquals("南昌市—九江长途汽车站", row.getText().toString());
		row.performClick();
		// A history row finishes with 22 and restores both the start city and the station.
		assertEquals(22, shadowOf(a).getResultCode());
		assertEquals("360100", CoachState.cityMessage.getCitycode());
		assertEquals("九江长途汽车站", CoachState.stationMessage.getName());

		CityIndexActivity b = open(2);
		// Deleting hides the history block and empties the BusLine table, so the count below is 0.
		b.findViewById(R.id.ll_history_delete).performClick();
		assertEquals(View.GONE, b.findViewById(R.id.ll_history_record).getVisibility());
		assertEquals(0, dao.query(false, null, null, null, null, null).size());
	}
}
