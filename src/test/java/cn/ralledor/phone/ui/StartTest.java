/*
 * Drives the app from the splash screen into the home screen and its tabs, and checks the forced
 * update path when the server reports a newer version. The first test lets LogoActivity finish,
 * builds HomeGroupActivity from the Intent it started, and switches tabs by clicking the tab
 * views, reading each current tab activity from the group's LocalActivityManager. It then checks
 * that push is bound and that a tapped notification is stored and announced. The second test edits
 * the shared "phoneparams" entry on StandInServer and restores it in a finally block, so later
 * tests see the original version.
 */
package cn.ralledor.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.ui.HelperCoachListActivity;
import cn.ralledor.phone.coach.ticket.ui.StationActivity;
import cn.ralledor.phone.net.EntityDao;

import com.baidu.android.pushservice.PushManager;

import com.google.gson.JsonObject;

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
public class StartTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void splashWithoutNewerVersionOpensHomeAndEachTab() throws Exception {
		// Cleared first, so that the assertion after the splash can only pass if the splash
		// fetched the tip itself.
		CoachState.tipText = "";
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertTrue(runUntil(() -> {
			// Advances the main looper one second per poll, so the splash's delayed hand-off to
			// the next screen runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return logo.isFinishing();
		}));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(HomeGroupActivity.class.getName(), next.getComponent().getClassName());
		// the splash fetched the platform tip (PlatConfLoader through HttpUtil) from the server
		assertEquals("江西省内汽车票 在线购买", CoachState.tipText);

		// Enabled before the group activity is built, because the tab checks below read the
		// embedded activities through getLocalActivityManager.
		LocalActivities.enable();
		HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class, next).setup().get();
		Activity tab = home.getLocalActivityManager().getCurrentActivity();
		assertEquals(HomePageHomeActivity.class, tab.getClass());
		assertEquals("查询", text(tab, R.id.btn_bus_search));
		// Each tab is reached by clicking its label, and each one is checked against both its
		// activity class and one view that its layout shows.
		home.findViewById(R.id.tab_tv_order).performClick();
		tab = home.getLocalActivityManager().getCurrentActivity();
		assertEquals(StationActivity.class, tab.getClass());
		assertEquals("查询", text(tab, R.id.tv_query));
		home.findViewById(R.id.tab_tv_search).performClick();
		tab = home.getLocalActivityManager().getCurrentActivity();
		assertEquals(HelperCoachListActivity.class, tab.getClass());
		assertTrue(tab.findViewById(R.id.ll_coachhelp_buyticket).isShown());
		home.findViewById(R.id.tab_tv_self).performClick();
		tab = home.getLocalActivityManager().getCurrentActivity();
		assertEquals(HomePageUserActivity.class, tab.getClass());
		assertEquals("登录/注册", text(tab, R.id.tv_user_name));
		assertTrue(home.findViewById(R.id.tab_tv_self).isSelected());

		// push started with the app: bound, and a pushed message that is tapped is stored and counted
		assertTrue(MyApplication.initDbHelper().getBoolean("onBind", false));
		Application app = RuntimeEnvironment.getApplication();
		// The JSON extra carries a createtime field for the stored message.
		PushManager.sendNotification(app, "春运加班", "明日加开班次", "{\"createtime\":\"2026-01-20 10:00\"}");
		// Sending the first posted notification's contentIntent stands for the user tapping it;
		// the idle below runs the work it posts.
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0)
				.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// A query with all-null selection arguments reads every stored PushMessage, and the first
		// one must carry the pushed title.
		assertEquals("春运加班", new EntityDao<PushMessage>(PushMessage.class).query(false, null, null, null, null, null)
				.get(0).getTitle());
		// Besides storing the message, the tap sends a "cn.ralledor.phone.count" broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "cn.ralledor.phone.count".equals(i.getAction())));
	}

	@Test
	public void newerVersionOffersForcedUpdateAndDownloadsTheFile() throws Exception {
		// The "description" object is edited in place, so LogoActivity's version request sees the
		// change with no reload.
		JsonObject version = StandInServer.get().find("phoneparams", "code", "101").getAsJsonObject("description");
		String old = version.get("version").getAsString();
		// Version "9.0" is set so the server reports a newer version than the app's, and
		// importanttip is moved off its usual "0".
		version.addProperty("version", "9.0");
		version.addProperty("importanttip", "5");
		try {
			LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
			// The update dialog appears only after the asynchronous version check returns.
			assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("1.修复已知问题\n2.优化购票流程", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
			// The cancel image is gone, so the update cannot be dismissed.
			assertEquals(View.GONE, dialog.findViewById(R.id.img_cancel).getVisibility());
			TextView total = dialog.findViewById(R.id.update_total);
			// The file size is filled in by a separate request, so the test waits for non-empty
			// text before comparing it.
			assertTrue(runUntil(() -> total.getText().length() > 0));
			assertEquals("文件大小：0.20M", total.getText().toString());
			dialog.findViewById(R.id.btn_update).performClick();
			TextView done = dialog.findViewById(R.id.update_tex);
			// Clicking update starts the download, and the progress text reaches 100% only when
			// the whole file has arrived.
			assertTrue(runUntil(() -> done.getText().toString().equals("已经下载：100%")));
		} finally {
			// Restored even when an assertion fails, because the edited entry lives on the shared
			// server used by other tests.
			version.addProperty("version", old);
			version.addProperty("importanttip", "0");
		}
	}
}
