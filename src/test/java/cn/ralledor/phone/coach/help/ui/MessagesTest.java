/*
 * Checks the push-message path from notification to storage, count, list, detail, share and
 * swipe-to-delete. push posts a notification through PushManager, fires the newest notification's
 * content intent as a tap would, and idles the main looper so the stored message is written.
 * stored reads all PushMessage rows newest first. The first test waits for the "more" page's label
 * before pushing, so the count goes from none to one.
 */
package cn.ralledor.phone.coach.help.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.app.ui.MessageCenterActivity;
import cn.ralledor.phone.app.ui.PushDetailActivity;
import cn.ralledor.phone.coach.festicity.ui.ShareToActivity;
import cn.ralledor.phone.net.EntityDao;

import com.baidu.android.pushservice.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class MessagesTest {

	/** A pushed notification, tapped, as the push service hands it to the app. */
	private static void push(String title, String text, String time) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The custom content is a JSON object whose createtime becomes the time shown in the
		// message list.
		PushManager.sendNotification(app, title, text, "{\"createtime\":\"" + time + "\"}");
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Taking the last notification picks the one just posted, even after earlier pushes.
		shown.get(shown.size() - 1).contentIntent.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static List<PushMessage> stored() {
		// Ordered by "id desc", so index 0 is the newest row.
		return new EntityDao<PushMessage>(PushMessage.class).query(false, null, null, null, "id desc", null);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A push is stored, counted on the "more" page and listed in the message centre. */
	@Test
	public void pushIsStoredCountedAndShown() throws Exception {
		final Activity more = Robolectric.setupActivity(MoreContentActivity.class);
		final TextView count = (TextView) more.findViewById(R.id.tv_more_message);
		// Waiting for the label without a count first shows that nothing is stored yet, so the
		// "(1)" below counts only this push.
		Await.until(() -> count.getText().toString().equals("消息中心"));

		push("春运加班", "明日南昌至九江加开班次", "2026-01-20 10:00");
		assertEquals(1, stored().size());
		assertEquals("消息中心(1)", count.getText().toString());

		count.performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(MessageCenterActivity.class.getName(), next.getComponent().getClassName());
		final Activity centre = Robolectric.buildActivity(MessageCenterActivity.class, next).setup().get();
		final ListView list = (ListView) centre.findViewById(R.id.lv_messagecenter);
		Await.until(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春运加班", text(row, R.id.tv_pushtitle));
		assertEquals("2026-01-20 10:00", text(row, R.id.tv_pushTime));
	}

	/** Newest first; a row opens its detail, which marks it read; a swiped row's delete removes it. */
	@Test
	public void messageCentreOpensAndDeletes() throws Exception {
		push("旧消息", "第一条", "2026-01-01 08:00");
		push("新消息", "第二条", "2026-01-02 08:00");
		ActivityController<MessageCenterActivity> c = Robolectric.buildActivity(MessageCenterActivity.class).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.lv_messagecenter);
		// Waits for two laid-out children, not just an adapter, because the rows are read through
		// getChildAt.
		Await.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("新消息", text(list.getChildAt(0), R.id.tv_pushtitle));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("第二条", open.getStringExtra("content"));
		PushDetailActivity detail = Robolectric.buildActivity(PushDetailActivity.class, open).setup().get();
		// The detail screen puts two tab characters before the message text.
		assertEquals("\t\t第二条", ((TextView) detail.findViewById(R.id.tv_msg)).getText().toString());
		// Opening the detail marks the newest row read (first becomes 0), while the older row
		// stays unread at 1.
		Await.until(() -> stored().get(0).getFirst() == 0);
		assertEquals(1, stored().get(1).getFirst());
		detail.findViewById(R.id.push_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareToActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("第二条", share.getStringExtra("pushMsgContent"));

		View first = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = first.getTop() + first.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		// A leftward drag of 200 pixels, from x 300 to x 100, within 100 ms on the row's vertical
		// centre.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
		// The row scrolls exactly the width of its holder view, which uncovers the holder.
		assertEquals(first.findViewById(R.id.holder).getWidth(), first.getScrollX());
		// Clicking the uncovered holder deletes the newest row, so only the older message is left.
		first.findViewById(R.id.holder).performClick();
		assertEquals(1, stored().size());
		assertEquals("旧消息", stored().get(0).getTitle());
	}
}
