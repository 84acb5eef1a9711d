package cn.ralledor.phone.coach.help.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class HelpPagesTest {

	/**
	 * Returns null if the click started nothing, so a later call on the intent then fails with
	 * NullPointerException.
	 */
	private static Intent click(Class<? extends Activity> screen, int id) {
		Activity a = Robolectric.setupActivity(screen);
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The help tab's refund row opens the refund part of the help page, which the server serves. */
	@Test
	public void helpTabRowOpensItsHelpPage() throws Exception {
		Intent next = click(HelperCoachListActivity.class, R.id.ll_coachhelp_refund);
		// The default of 0 differs from the refund tag 3, so a missing extra fails the check.
		assertEquals(3, next.getIntExtra("helptag", 0));

		WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class, next).setup().get();
		String url = shadowOf((WebView) help.findViewById(R.id.wb_help_single)).getLastLoadedUrl();
		// The tag chooses the anchor: tag 3 loads help.html at #help_refindTicketToKnow.
		assertEquals(CoachUrls.apiHost + "public/www/help.html#help_refindTicketToKnow", url);
		assertEquals("如何退票", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
		// Fetching the served page proves the anchor exists there, not only that the URL was
		// built.
		String page = Await.page(url);
		assertTrue(page.contains("id=\"help_refindTicketToKnow\"") && page.contains("退票收取票价的10%手续费"));
	}

	@Test
	public void helpCentreButtonOpensHelpPage() {
		Intent next = click(HelpActivity.class, R.id.btn_help_getticket);
		assertEquals(WebHelpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("helptag", 0));
	}

	/** City-car help asks the server for phone parameter 104 and opens its page. */
	@Test
	public void cityCarHelpOpensThePageOfParameter104() throws Exception {
		final Activity a = Robolectric.setupActivity(HelperCityCarListActivity.class);
		a.findViewById(R.id.ll_citycarhelp_question).performClick();
		// The start comes only after the server's answer for parameter 104, so it is awaited
		// instead of read at once.
		Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebBrowseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("示例出行：汽车票随时买", next.getStringExtra("title"));
		assertEquals(StandInServer.get().url() + "public/www/share.html", next.getStringExtra("url"));
	}

	/** Special-line help opens the special-line help page in the web page screen. */
	@Test
	public void specialLineHelpOpensItsPage() throws Exception {
		Intent next = click(HelperSpecialLineListActivity.class, R.id.ll_common_question);
		WebBrowseActivity web = Robolectric.buildActivity(WebBrowseActivity.class, next).setup().get();
		assertEquals("常见问题", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		LinearLayout parent = (LinearLayout) web.findViewById(R.id.ll_parent);
		// The web view is the last child of ll_parent, so the screen is taken to add it after its
		// other children.
		String url = shadowOf((WebView) parent.getChildAt(parent.getChildCount() - 1)).getLastLoadedUrl();
		assertEquals(CoachUrls.apiHost + "public/www/speciallinehelp.html", url);
		assertTrue(Await.page(url).contains("专线常见问题"));
	}
}
