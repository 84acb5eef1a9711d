/*
 * Checks what a start does with what an earlier run left in the app's storage. The first test
 * writes a crash log file, runs the application's onCreate again as the next start, and waits for
 * StandInServer to hold it under "errorlogs" and for the file to be gone. The second test sets the
 * "first" preference, lets LogoActivity route to IntroduceActivity, and clicks through the guide's
 * last page to reach HomeGroupActivity. Both tests poll with runUntil, because uploads and the
 * splash delay finish after the call that starts them.
 */
package cn.ralledor.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.ralledor.jxphone.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.host.StandInRunner;
import standin.server.StandInServer;

/** What a start does with what an earlier run left behind. */
@RunWith(StandInRunner.class)
public class NextStartTest {

	@Test
	public void crashLogOfAnEarlierRunIsUploadedAtTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The file name is the key the upload is later looked up by, since the test finds the
		// server entry whose "function" field equals it.
		String name = "0a1b2c.log";
		// Mode 0 is Context.MODE_PRIVATE, so the file lands in getFilesDir(), which is the
		// directory checked at the end of the test.
		try (FileOutputStream out = app.openFileOutput(name, 0)) {
			out.write("STACK_TRACE:java.lang.IllegalStateException: 上次的崩溃\n\tat cn.ralledor.phone.ui.HomePageHomeActivity.init"
					.getBytes("UTF-8"));
		}
		// Calling onCreate again on the already created application stands for the next start; the
		// upload is asynchronous, hence the waits below.
		app.onCreate();
		assertTrue(runUntil(() -> StandInServer.get().find("errorlogs", "function", name) != null));
		JsonObject log = StandInServer.get().find("errorlogs", "function", name);
		// The line break in the written trace must come back as an HTML "</br>" directly after the
		// message, so the upload converts newlines rather than sending the raw text.
		assertTrue(log.get("content").getAsString().contains("上次的崩溃</br>"));
		assertEquals("1", log.get("errorcode").getAsString());
		// The log is deleted only after the upload, so this second wait is separate from the
		// first.
		assertTrue(runUntil(() -> !new File(app.getFilesDir(), name).exists()));
	}

	@Test
	public void firstStartAfterAnUpdateShowsTheGuideWhoseLastPageOpensHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A true "first" flag marks the first start after an update; commit() writes it
		// synchronously, before the splash reads it.
		app.getSharedPreferences("prefs", 0).edit().putBoolean("first", true).commit();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertTrue(runUntil(() -> {
			// Each poll advances the main looper's clock by one second, so a delayed start
			// scheduled by the splash runs within a few polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return logo.isFinishing();
		}));
		Intent guide = shadowOf(logo).getNextStartedActivity();
		assertEquals(IntroduceActivity.class.getName(), guide.getComponent().getClassName());
		// The splash clears the flag, so the guide is shown only once.
		assertFalse(app.getSharedPreferences("prefs", 0).getBoolean("first", true));

		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, guide).setup().get();
		ViewPager pages = intro.findViewById(R.id.view_pager);
		assertEquals(3, pages.getAdapter().getCount());
		// Jumps to the last of the three pages, index 2, without animation so that no scroll needs
		// to settle.
		pages.setCurrentItem(2, false);
		// Clears earlier recorded starts so that the next started activity can only come from the
		// clicks below.
		shadowOf(app).clearNextStartedActivities();
		// ViewPager children need not be in page order, so every enabled child is clicked instead
		// of picking child 2.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			if (page.isEnabled()) {
				page.performClick();
			}
		}
		assertEquals(HomeGroupActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
