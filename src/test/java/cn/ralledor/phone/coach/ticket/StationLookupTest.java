/*
 * Steps through StationActivity's station lookup and then BMapActivity's map of a station. Typing
 * fills a quick list, the query button opens a results fragment, and a result leads to a detail
 * view with a dial button and a map button. shownOnMap checks that the map moves to the latitude
 * and longitude StandInServer stores for the station and puts a marker there. The single test
 * relies on the map reading the station name from CoachState.myTicketId, and on place lookups
 * answering in the order they were asked.
 */
package cn.ralledor.phone.coach.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.ui.BMapActivity;
import cn.ralledor.phone.coach.ticket.ui.StationActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class StationLookupTest {

	private static String text(StationActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean at(LatLng p, JsonObject station) {
		// Exact double equality is intended: the map is expected to use the stored coordinates
		// unchanged.
		return p.latitude == station.get("lat").getAsDouble() && p.longitude == station.get("lng").getAsDouble();
	}

	/** The map button opens the map, centred on the station's stored place and marked there, titled with its name. */
	private static void shownOnMap(StationActivity a, String busname) throws Exception {
		// The map screen is built from the intent the button started, so it gets exactly what the
		// detail view passed.
		a.findViewById(R.id.btn_location).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(BMapActivity.class.getName(), started.getComponent().getClassName());
		BMapActivity m = Robolectric.buildActivity(BMapActivity.class, started).setup().get();
		BaiduMap map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
		JsonObject station = StandInServer.get().find("stations", "busname", busname);
		// The map centre is set once the place lookup answers, so the test waits for it. The
		// marker is then expected to be the first overlay.
		assertTrue(runUntil(() -> at(map.getMapStatus().target, station)));
		assertTrue(at(((MarkerOptions) map.getOverlays().get(0)).getPosition(), station));
		assertEquals(busname, ((TextView) m.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void stationsFoundAsYouTypeThenListDetailAndMap() throws Exception {
		StationActivity a = Robolectric.buildActivity(StationActivity.class).setup().get();
		EditText input = a.findViewById(R.id.et_input);
		input.setText("北京");
		ListView quick = a.findViewById(R.id.lv_data);
		// Typing alone, without the query button, refreshes the quick list; 北京 matches two
		// stations.
		assertTrue(runUntil(() -> quick.getAdapter().getCount() == 2));
		assertEquals("北京德胜门长途汽车客运站", quick.getAdapter().getItem(0).toString());

		input.setText("德胜门");
		a.findViewById(R.id.tv_query).performClick();
		// tv_num exists only after the results fragment has been added, so waiting for it waits
		// for the query to finish.
		assertTrue(runUntil(() -> a.findViewById(R.id.tv_num) != null));
		assertEquals("查询到1个车站", text(a, R.id.tv_num));
		// the fragment's list (the screen's own list has the same id)
		ListView stations = ((View) a.findViewById(R.id.tv_num).getParent()).findViewById(R.id.lv_data);
		stations.performItemClick(null, 0, 0);
		// Running the main looper lets the detail view bind before its fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京德胜门客运站", text(a, R.id.tv_name));
		assertEquals("地址：北京市西城区德胜门外大街7号", text(a, R.id.tv_adress));
		assertEquals("预售期：10天", text(a, R.id.tv_duration));
		assertEquals("营业时间：06:00-18:00", text(a, R.id.tv_open_time));
		assertEquals("线路：八达岭长城站", text(a, R.id.tv_busroute));
		assertEquals("网上售票：已开通售票", text(a, R.id.tv_is_open));

		// the first of the station's numbers goes to the dialer
		a.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-00000001", dial.getData().toString());
		shownOnMap(a, "北京德胜门长途汽车客运站");
		// Opening the map leaves the station's name in CoachState.myTicketId, which is where the
		// map takes its name from.
		assertEquals("北京德胜门长途汽车客运站", CoachState.myTicketId);

		// a name the map can't place: it stays where it was (answers come in the order asked)
		CoachState.myTicketId = "无此车站";
		// The intent is empty, so this map looks up the name set just above.
		BMapActivity lost = Robolectric.buildActivity(BMapActivity.class, new Intent()).setup().get();
		BaiduMap nowhere = ((MapView) lost.findViewById(R.id.bmapView)).getMap();
		// back to the search, a second station: its own place
		a.findViewById(R.id.title_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.title_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		input.setText("八达岭");
		assertTrue(runUntil(() -> "八达岭长城汽车站".equals(quick.getAdapter().getItem(0).toString())));
		quick.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		shownOnMap(a, "八达岭长城汽车站");
		// By the time the second station has been placed, the lookup for the unknown name has
		// already answered, because answers come in order. The untouched status and overlays show
		// that a name with no place moves nothing.
		assertNull(nowhere.getMapStatus());
		assertTrue(nowhere.getOverlays().isEmpty());
	}
}
