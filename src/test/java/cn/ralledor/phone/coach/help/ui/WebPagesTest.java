/*
 * Robolectric tests, run under StandInRunner, drive the in-app web screens WebBrowserActivity,
 * SpecailWebBrowseActivity and WebForLunboActivity against pages served by StandInServer. Each
 * test builds an activity from an Intent carrying url and title extras and finds its WebView.
 * Through the WebView shadow it checks the last loaded URL, how the WebViewClient routes links and
 * load errors, and what the jscallwindow bridge object does. The web and browser helpers are
 * shared by the tests. partnerPageLogsInFirst adds a user to the server's users list and removes
 * it in finally, so later tests see the list unchanged.
 */
package cn.ralledor.phone.coach.help.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.JsCallWindowTool;
import cn.ralledor.phone.app.ui.WebBrowserActivity;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.festicity.ui.ShareToChoiceActivity;
import cn.ralledor.phone.config.ApiConfig;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class WebPagesTest {

	/**
	 * Relies on the WebView being the last child of the LinearLayout ll_parent; a view placed
	 * after it would be returned instead and the cast would fail.
	 */
	private static WebView web(Activity a) {
		LinearLayout parent = (LinearLayout) a.findViewById(R.id.ll_parent);
		return (WebView) parent.getChildAt(parent.getChildCount() - 1);
	}

	/**
	 * Builds a WebBrowserActivity and runs it through setup with the given url and a fixed title,
	 * the same title the first test then reads back from tv_title.
	 */
	private static WebBrowserActivity browser(String url) {
		Intent i = new Intent().putExtra("title", "活动").putExtra("url", url);
		return Robolectric.buildActivity(WebBrowserActivity.class, i).setup().get();
	}

	/** The page gets the app's token; a load error shows loaderror.html; tel:, mailto: and other sites' links go to the device. */
	@Test
	public void webPageLoadsWithTokenAndShowsErrorPage() throws Exception {
		String url = StandInServer.get().url() + "public/www/help.html";
		WebBrowserActivity a = browser(url);
		String loaded = shadowOf(web(a)).getLastLoadedUrl();
		// The token is appended after "?&fromto=android" and its value starts with "{", so only
		// the prefix up to that brace is checked; the rest depends on the stored user.
		assertTrue(loaded.startsWith(url + "?&fromto=android&token={"));
		assertEquals("活动", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		// Calls the client's shouldOverrideUrlLoading directly, as the WebView would for a tapped
		// link; a tel: URL leaves the page as a VIEW intent carrying the same data.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "tel:4000000000");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "mailto:kf@mail.example");
		assertEquals("mailto:kf@mail.example", shadowOf(a).getNextStartedActivity().getDataString());
		// A link to a host other than the StandInServer also goes out as an intent, and the next
		// assertion shows the WebView kept its earlier URL.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "http://outside.example/ad.html");
		assertEquals("http://outside.example/ad.html", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(shadowOf(web(a)).getLastLoadedUrl().startsWith(url));
		// A link on the StandInServer's own host stays in the WebView and loads exactly as given,
		// without the token suffix added on the first load.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), StandInServer.get().url() + "public/www/notice.html");
		assertEquals(StandInServer.get().url() + "public/www/notice.html", shadowOf(web(a)).getLastLoadedUrl());

		// The client swaps in the bundled asset page and changes the title to the network error
		// text.
		shadowOf(web(a)).getWebViewClient().onReceivedError(web(a), -2, "unreachable", url);
		assertEquals("file:///android_asset/loaderror.html", shadowOf(web(a)).getLastLoadedUrl());
		assertEquals("网络异常", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// The \A delimiter matches only at the start of input, so next() returns the whole asset
		// as one string.
		try (Scanner s = new Scanner(a.getAssets().open("loaderror.html"), "UTF-8")) {
			assertTrue(s.useDelimiter("\\A").next().contains("页面加载失败"));
		}

		// With needtoken false and no title, the URL loads exactly as given, with no query
		// appended.
		Intent plain = new Intent().putExtra("url", url).putExtra("needtoken", false);
		WebBrowserActivity b = Robolectric.buildActivity(WebBrowserActivity.class, plain).setup().get();
		assertEquals(url, shadowOf(web(b)).getLastLoadedUrl());
	}

	/** The page's jscallwindow bridge: version, title, new page, stored values, progress, close with a result. */
	@Test
	public void javascriptBridgeDoesItsCalls() {
		WebBrowserActivity a = browser(StandInServer.get().url() + "public/www/help.html");
		// The bridge is fetched by the name the page uses from JavaScript, so its methods are
		// called here directly rather than from script.
		JsCallWindowTool js = (JsCallWindowTool) shadowOf(web(a)).getJavascriptInterface("jscallwindow");
		assertEquals("1.0", js.getVersion());
		js.setTitle("订单详情");
		assertEquals("订单详情", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		// startNewPage opens another WebBrowserActivity for a result; the test checks that its
		// request code is 501.
		js.startNewPage("http://127.0.0.1/next.html", "1");
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WebBrowserActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(501, next.requestCode);

		// saveValue persists through the app's db helper under the key prefixed "WEB_SAVE_", which
		// the third assertion reads back directly.
		js.saveValue("city", "南昌");
		assertEquals("南昌", js.getValue("city"));
		assertEquals("南昌", MyApplication.initDbHelper().getString("WEB_SAVE_city", ""));

		// getLatestDialog returns the progress dialog the bridge opened; after
		// dismissProgressView, that same latest dialog must no longer be showing.
		js.showProgressView("正在提交");
		assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		js.dismissProgressView();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// The JSON string comes back unchanged in the "setjsdata" extra with RESULT_OK, and the
		// activity finishes.
		js.closeWindowAndSetResult("{\"ok\":1}");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("{\"ok\":1}", shadowOf(a).getResultIntent().getStringExtra("setjsdata"));
	}

	/** A partner page asks for the login first; after it, the partner host lets the session through. */
	@Test
	public void partnerPageLogsInFirst() throws Exception {
		// CoachState.isLoaded is static and shared, so it is cleared first; with it false, the
		// screen starts the login screen, as the next assertions check.
		CoachState.isLoaded = false;
		// The url extra is already percent-encoded; it reappears unchanged as the path parameter
		// of the partner login URL asserted below.
		Intent i = new Intent().putExtra("url", "%2Fpublic%2Fwww%2Fhelp.html").putExtra("title", "");
		Activity a = Robolectric.buildActivity(SpecailWebBrowseActivity.class, i).setup().get();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(UserLoginAcitivty.class.getName(), login.getComponent().getClassName());
		// The login screen is started with loginfrom set to 3.
		assertEquals(3, login.getIntExtra("loginfrom", 0));

		// Issues a server token for an empty user object, adds that user to the users list and
		// saves a VipUser with the token locally, so the login result below finds a client token
		// to send.
		JsonObject user = new JsonObject();
		String token = StandInServer.get().issueToken(user);
		StandInServer.get().list("users").add(user);
		VipUser vip = new VipUser();
		vip.setClienttoken(token);
		MyApplication.initDbHelper().saveObject(vip);
		try {
			// Delivering RESULT_OK for the login intent makes the screen load the partner host's
			// login URL, carrying the token, from=gyx and the encoded path.
			shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
			String url = shadowOf(web(a)).getLastLoadedUrl();
			assertEquals(ApiConfig.qtripHost + "thirdPartDrainageLogin?token=" + token + "&from=gyx&path=%2Fpublic%2Fwww%2Fhelp.html", url);
			// Redirects are turned off so the 302 and its Location header can be read: the partner
			// host sends the session on to the page on the StandInServer.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			assertEquals(302, c.getResponseCode());
			assertEquals(StandInServer.get().url() + "public/www/help.html", c.getHeaderField("Location"));
		} finally {
			// Runs even when an assertion fails, so the shared users list is left as other tests
			// expect.
			StandInServer.get().list("users").remove(user);
		}

		// A second screen built from the same intent: cancelling its login finishes the screen
		// instead of loading a page.
		Activity b = Robolectric.buildActivity(SpecailWebBrowseActivity.class, i).setup().get();
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(b.isFinishing());
	}

	/** A home banner page with sharing on shows the share button, which opens the share choice. */
	@Test
	public void bannerPageSharesItself() throws Exception {
		String url = StandInServer.get().url() + "public/www/activity/spring.html";
		// sharetitle becomes the ShareBean's title and url its share URL, as the end of the test
		// checks.
		Intent i = new Intent().putExtra("title", "春运购票指南").putExtra("url", url).putExtra("show", "1")
				.putExtra("sharetitle", "春运购票指南").putExtra("des", "春运车票提前10天预售").putExtra("shareshow", "1");
		Activity a = Robolectric.buildActivity(WebForLunboActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.wb_help_single);
		// This screen appends "?fromto=android&suserid=" rather than the token form that
		// WebBrowserActivity uses.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "?fromto=android&suserid="));
		assertTrue(Await.page(url).contains("春运车票提前10天预售"));

		View share = a.findViewById(R.id.title_right);
		assertEquals(View.VISIBLE, share.getVisibility());
		// Clicking title_right starts ShareToChoiceActivity with a Serializable ShareBean under
		// the "sharebean" extra.
		share.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareToChoiceActivity.class.getName(), next.getComponent().getClassName());
		ShareBean bean = (ShareBean) next.getSerializableExtra("sharebean");
		assertEquals("春运购票指南", bean.getTitle());
		assertEquals(url, bean.getShareurl());
	}
}
