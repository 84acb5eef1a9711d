/*
 * Checks the notice list's paging and its read marking against the server's live notices array.
 * Each test instance records the seeded count when it is created, and the After hook trims
 * anything a test appended, so the server list is back to its seeded size for the next test. rows
 * subtracts the list's header and footer from the adapter count. The first test pages through ten
 * and then the remaining notices, and the second opens one notice and checks that its title turns
 * grey on return.
 */
package cn.ralledor.phone.coach.help.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.ralledor.jxphone.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class NoticeListTest {
	/**
	 * The server's own array, not a copy, so notices added here are what the screen downloads.
	 */
	private final JsonArray notices = StandInServer.get().list("notices");
	/**
	 * JUnit builds a new instance for each test, so this is the count before that test added
	 * anything.
	 */
	private final int seeded = notices.size();

	@After
	public void dropAdded() {
		// Removes from the end, where the test appended, until the seeded size is reached again.
		while (notices.size() > seeded) {
			notices.remove(notices.size() - 1);
		}
	}

	private static int rows(NoticeListActivity a) {
		// the list's own pull header and load-more footer are not rows
		return ((ListAdapter) ((android.widget.ListView) a.findViewById(R.id.list_notices)).getAdapter()).getCount() - 2;
	}

	/** The list shows the first page of ten notices, its footer loads the next page. */
	@Test
	public void listsNoticesPageByPage() throws Exception {
		// The waits below need seeded + 9 = 12: ten rows on the first page and two more on the
		// next.
		for (int i = 0; i < 9; i++) {
			JsonObject n = new JsonObject();
			n.addProperty("id", "10" + i);
			n.addProperty("title", "旧公告" + i);
			n.addProperty("url", StandInServer.get().url() + "public/www/notice/10" + i + ".html");
			n.addProperty("updatetime", "2020-01-0" + (i + 1) + " 08:00:00");
			notices.add(n);
		}
		final NoticeListActivity a = Robolectric.setupActivity(NoticeListActivity.class);
		Await.until(() -> rows(a) == 10);
		android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.list_notices);
		// Adapter position 1 is the first notice, because position 0 is the pull header.
		TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_notice_title);
		assertEquals("春运期间购票须知", first.getText().toString());

		// The footer comes after the rows: with 10 rows it sits at position 11.
		list.getAdapter().getView(11, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		Await.until(() -> rows(a) == 12);
		// With 12 rows the footer is at 13; asking again gets the "no more notices" toast.
		list.getAdapter().getView(13, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		Await.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经没有更多公告信息了", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	/** A notice opens its page; back on the list its title turns grey (read, kept in the database). */
	@Test
	public void openedNoticeShowsItsPageAndTurnsRead() throws Exception {
		ActivityController<NoticeListActivity> c = Robolectric.buildActivity(NoticeListActivity.class).setup();
		final NoticeListActivity a = c.get();
		Await.until(() -> rows(a) == seeded);
		android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.list_notices);
		// Position 2 is the second notice, once the header at position 0 is counted.
		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebBrowseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(StandInServer.get().url() + "public/www/notice/2.html", next.getStringExtra("url"));
		assertEquals(true, Await.page(next.getStringExtra("url")).contains("售票时间为05:30至20:00"));

		// Pausing and resuming makes the screen redraw the list, which shows the stored read
		// state.
		c.pause().resume();
		int grey = a.getResources().getColor(R.color.title_gray_text);
		TextView read = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_notice_title);
		TextView unread = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_notice_title);
		assertEquals(grey, read.getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.black_text), unread.getCurrentTextColor());
	}
}
