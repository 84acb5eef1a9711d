/*
 * Robolectric tests of the home tab that HomeGroupActivity hosts through its LocalActivityManager,
 * plus the map screen: banners, the activity popup, the start city from the location, hot lines,
 * the notice ticker and the title tip. homeTab enables LocalActivities, resets
 * CoachState.cityMessage, starts the group and waits until the start city shows, so each test
 * begins after the location step. Tests that change shared StandInServer entries or a system
 * property put them back in finally, because CoachState and the server are shared across tests.
 */
package cn.ralledor.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.LunarCalendar;
import cn.ralledor.phone.app.view.WebViewDialog;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.help.ui.SpecailWebBrowseActivity;
import cn.ralledor.phone.coach.help.ui.WebBrowseActivity;
import cn.ralledor.phone.coach.help.ui.WebForLunboActivity;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.host.LocalActivities;
import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class HomeTabTest {

	/** The home tab as HomeGroupActivity starts it, once its start city has come from the location. */
	static Activity homeTab() throws Exception {
		return homeTab("南昌市");
	}

	/**
	 * The expected city is the one the location gives; the location test passes its own.
	 */
	private static Activity homeTab(String city) throws Exception {
		LocalActivities.enable();
		// A fresh CityMessage, so that a city left by an earlier test cannot satisfy the wait
		// below.
		CoachState.cityMessage = new CityMessage();
		HomeGroupActivity group = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
		// The home tab is the group's current local activity, not the group itself.
		Activity home = group.getLocalActivityManager().getCurrentActivity();
		shadowOf(home).setParent(group); // as on a device (Robolectric's activity shadow keeps its own parent)
		assertTrue(runUntil(() -> text(home, R.id.tv_city_start).equals(city)));
		return home;
	}

	static Intent next() {
		// Reads starts from the application shadow, where these tests find the pages that the home
		// tab opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Robolectric's ViewAnimator shadow keeps its own current child: look at the switcher's texts. */
	private static boolean shows(TextSwitcher ticker, String title) {
		for (int i = 0; i < ticker.getChildCount(); i++) {
			if (((TextView) ticker.getChildAt(i)).getText().toString().equals(title)) {
				return true;
			}
		}
		return false;
	}

	private static int width(View image) {
		// Assumes the image holds a BitmapDrawable; the banner test tells the server's images from
		// the default by this width.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void bannersShowTheServersImagesRotateAndOpenTheirPages() throws Exception {
		// Points the second description entry of phoneparams code 102 at a page on the
		// StandInServer; finally sets its url back to "activity/register".
		JsonObject second = StandInServer.get().find("phoneparams", "code", "102").getAsJsonArray("description")
				.get(1).getAsJsonObject();
		String link = StandInServer.get().url() + "public/www/share.html";
		second.addProperty("url", link);
		try {
			Activity home = homeTab();
			ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_pagescroll)).getChildAt(0);
			// the server's banner images are 80 pixels wide, the built-in default 72
			assertTrue(runUntil(() -> pager.findViewWithTag(1) != null && width(pager.findViewWithTag(0)) == 80
					&& width(pager.findViewWithTag(1)) == 80));
			// Loading the banners also fills CoachState.shareBean, whose content ends with the
			// link set above.
			assertEquals("示例出行：汽车票随时买", CoachState.shareBean.getTitle());
			assertEquals("江西省内汽车票在线购买，" + link, CoachState.shareBean.getContent());
			assertEquals(0, pager.getCurrentItem());
			// Three seconds on the main looper moves the pager on by one page.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(1, pager.getCurrentItem());

			// The first banner opens WebForLunboActivity with its fields as extras and a url
			// joined onto CoachUrls.webBaseUrl; the second, holding a full http link, goes to the
			// device as a VIEW intent.
			pager.findViewWithTag(0).performClick();
			Intent page = next();
			assertEquals(WebForLunboActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("春运购票指南", page.getStringExtra("title"));
			assertEquals(CoachUrls.webBaseUrl + "activity/spring.html", page.getStringExtra("url"));
			assertEquals("春运车票提前10天预售", page.getStringExtra("des"));
			assertEquals("1", page.getStringExtra("shareshow"));
			pager.findViewWithTag(1).performClick();
			Intent browser = next();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(link, browser.getDataString());
		} finally {
			second.addProperty("url", "activity/register");
		}
	}

	@Test
	public void activityPopupShowsOnceADay() throws Exception {
		JsonObject popup = StandInServer.get().find("phoneparams", "code", "601").getAsJsonObject("description");
		// Setting isactive to "1" turns the popup on for this test; finally turns it off again.
		popup.addProperty("isactive", "1");
		try {
			homeTab();
			assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog));
			WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
					.getChildAt(0);
			// The popup's WebView loads loadurl with empty suserid and usertoken values.
			assertEquals(popup.get("loadurl").getAsString() + "?fromto=android&suserid=&usertoken=",
					shadowOf(page).getLastLoadedUrl());
			// The date the popup showed is saved under lastDialogShowDate; a second home tab on
			// the same day adds no shown dialog.
			assertTrue(LunarCalendar.isToday(MyApplication.initDbHelper().getString("lastDialogShowDate", "")));

			int shown = ShadowDialog.getShownDialogs().size();
			homeTab();
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
		} finally {
			popup.addProperty("isactive", "0");
		}
	}

	@Test
	public void startCityComesFromTheLocation() throws Exception {
		String before = System.getProperty("standin.location");
		// Sets the location the run reports to a point in 九江市; finally restores the earlier value.
		System.setProperty("standin.location", "江西省,九江市,29.7051,116.0019");
		try {
			homeTab("九江市");
			// The city code is set together with the located city.
			assertEquals("360400", CoachState.cityMessage.getCitycode());
		} finally {
			System.setProperty("standin.location", before);
		}
	}

	@Test
	public void hotLinesOfNanchangOpenThePageOfTheirBusiness() throws Exception {
		Activity home = homeTab();
		ListView lines = home.findViewById(R.id.home_tuijian_list);
		// Four hot lines come back from the server, and their section becomes visible.
		assertTrue(runUntil(() -> lines.getAdapter().getCount() == 4));
		assertTrue(home.findViewById(R.id.home_tuijian_linear).isShown());
		View row = lines.getAdapter().getView(1, null, lines);
		assertEquals("九江市", ((TextView) row.findViewById(R.id.tv_speciallinehome_to)).getText().toString());
		assertEquals("80", ((TextView) row.findViewById(R.id.tv_speciallinehome_price)).getText().toString());
		// Passing a used row as convertView checks that every field is rewritten: the price
		// becomes row 3's and lingling is cleared rather than left over from row 1.
		View reused = lines.getAdapter().getView(3, lines.getAdapter().getView(1, null, lines), lines);
		assertEquals("12", ((TextView) reused.findViewById(R.id.tv_speciallinehome_price)).getText().toString());
		assertEquals("", ((TextView) reused.findViewById(R.id.lingling)).getText().toString());

		String today = StandInServer.date(0);
		// Row 1 opens SpecailWebBrowseActivity with its whole page path and query URL-encoded
		// once; row 2 also encodes its route name inside the query before the whole string is
		// encoded again.
		lines.performItemClick(row, 1, 1);
		Intent car = next();
		assertEquals(SpecailWebBrowseActivity.class.getName(), car.getComponent().getClassName());
		assertEquals(URLEncoder.encode("/public/www/thirdpart/jiangxi/citycar/ticket/citycarlist.html?fromto=android"
				+ "&startcode=360100&date=" + today + "&reachcode=360400", "utf-8"), car.getStringExtra("url"));
		lines.performItemClick(row, 2, 2);
		assertEquals(URLEncoder.encode("/public/www/thirdpart/jiangxi/specialline/ticket/airportlinelist.html?fromto=android"
				+ "&routenamealias=" + URLEncoder.encode("滕王阁线", "utf-8") + "&date=" + today
				+ "&citycode=360100&businesscode=jdbs", "utf-8"), next().getStringExtra("url"));
	}

	@Test
	public void noticeTickerRotatesTheHomeNoticesAndOpensOne() throws Exception {
		Activity home = homeTab();
		TextSwitcher ticker = home.findViewById(R.id.ts_home_notice);
		assertTrue(runUntil(() -> home.findViewById(R.id.ll_home_notice).isShown()));
		// The first notice shows at once; the second appears only after the ticker rotates, so the
		// test waits for it.
		assertTrue(shows(ticker, "春运期间购票须知"));
		assertTrue(runUntil(() -> shows(ticker, "南昌长途汽车站售票时间调整")));

		// A click opens WebBrowseActivity for the notice the ticker is on, here the second one.
		home.findViewById(R.id.ll_home_notice).performClick();
		Intent notice = next();
		assertEquals(WebBrowseActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("公告详情", notice.getStringExtra("title"));
		assertEquals(StandInServer.get().url() + "public/www/notice/2.html", notice.getStringExtra("url"));
	}

	@Test
	public void titleShowsThePlatformTip() throws Exception {
		// CoachState is shared across tests, so tipText is cleared before the home tab starts and
		// the title is left to the home tab to fill in.
		CoachState.tipText = "";
		Activity home = homeTab();
		assertTrue(runUntil(() -> text(home, R.id.tv_selfappname).equals("江西省内汽车票 在线购买")));
	}

	@Test
	public void mapCentresOnTheLocation() throws Exception {
		// Cleared so that the position must come from a fresh location; afterwards currentLocation
		// holds the located city.
		CoachState.currentLocation = null;
		HomeMapLocationActivity map = Robolectric.buildActivity(HomeMapLocationActivity.class).setup().get();
		MapView view = map.findViewById(R.id.bmapView);
		assertTrue(runUntil(() -> view.getMap().getMapStatus() != null));
		MapStatus status = view.getMap().getMapStatus();
		// The map centres on the located point, checked to within 1e-6, at zoom 18.
		assertEquals(28.6829, status.target.latitude, 1e-6);
		assertEquals(115.8582, status.target.longitude, 1e-6);
		assertEquals(18, status.zoom, 0);
		assertEquals("南昌市", CoachState.currentLocation.getCity());
	}
}

