/*
 * Exercises the screens used once an order exists: the member's order tabs, the guest's order
 * search, the order detail with its refund and draw buttons, the unpaid-order countdown with
 * cancel and pay, and the review form. Each test seeds state through OrderFixture, opens a screen
 * with Robolectric, taps views, and then checks both what the screen shows and the server's stored
 * JSON. The tests read that JSON as the server's live objects and poll them. Screens fill in only
 * after their requests return, so any check that depends on them waits through runUntil, and setUp
 * resets CoachState before every test.
 */
package cn.ralledor.phone.coach.order;

import static cn.ralledor.phone.coach.order.OrderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.ui.DrawLottryActivity;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.fragment.OrderFragment;
import cn.ralledor.phone.coach.order.ui.OrderDetailActivity;
import cn.ralledor.phone.coach.order.ui.OrderReviewActivity;
import cn.ralledor.phone.coach.order.ui.PayActivity;
import cn.ralledor.phone.coach.order.ui.SearchOrderActivity;
import cn.ralledor.phone.coach.order.ui.UnfinishedOrderActivity;
import cn.ralledor.phone.coach.order.ui.VipFindOrderActivity;
import cn.ralledor.phone.coach.order.ui.VipNoReviewActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class AfterPurchaseTest {

	/** Tomorrow's first schedule: its bus has not left, so its tickets can be refunded. */
	private static int tomorrow() {
		// The count of the server's "scheduleplans" entries is used as an index into its
		// "schedules" list, and tomorrow() + 1 names the schedule after it; the tests then treat
		// the schedule at that index as one whose tickets can still be refunded.
		return server().list("scheduleplans").size();
	}

	@Before
	public void setUp() {
		// Puts CoachState's statics back to their start values, so a login, rider list or order
		// status from one test never reaches the next.
		reset();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails here if the app started some other screen, before Robolectric is asked to build
		// it; setup() then drives the activity through create, start and resume so its views
		// exist.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent to(Class<?> screen) {
		return new Intent(MyApplication.getInstance(), screen);
	}

	private static int rows(OrderFragment tab) {
		// The list has header or footer views, so ListView wrapped the fragment's adapter in a
		// HeaderViewListAdapter.
		ListView list = tab.getView().findViewById(R.id.orderfragemtn_listview);
		// Counting the wrapped adapter gives only the order rows and leaves the header and footer
		// rows out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static JsonObject ticket(JsonObject order) {
		// Only the first ticket is read: every order in these tests carries a single passenger.
		return order.getAsJsonArray("tickets").get(0).getAsJsonObject();
	}

	@Test
	public void memberOrdersShowInAllAndToReviewTabsAndRefresh() throws Exception {
		// The login is stored only in the app; the orders below are posted to the server under the
		// same user id and phone.
		login("u-list", "冯一", "13500000001");
		// Paid on schedule 0, so it shows in both tabs; the unpaid order on schedule 1 shows only
		// under "all", which gives the expected counts of 2 and 1.
		JsonObject paid = order("u-list", "13500000001", 0, true, "冯一", "36010219900101123X");
		order("u-list", "13500000001", 1, false, "冯一", "36010219900101123X");
		VipFindOrderActivity a = open(VipFindOrderActivity.class, to(VipFindOrderActivity.class));
		OrderFragment all = (OrderFragment) a.getSupportFragmentManager().getFragments().get(0);
		OrderFragment toReview = (OrderFragment) a.getSupportFragmentManager().getFragments().get(1);
		// Both tabs load on their own, so the wait lasts until both counts are right together.
		assertTrue(runUntil(() -> rows(all) == 2 && rows(toReview) == 1));

		order("u-list", "13500000001", 2, false, "冯一", "36010219900101123X");
		// The third order exists only on the server, so the tab shows it only after it is
		// refreshed by hand.
		all.onRefresh();
		assertTrue(runUntil(() -> rows(all) == 3));
		ListView list = toReview.getView().findViewById(R.id.orderfragemtn_listview);
		// Position and child index 1 are the first order row, because position 0 is the header
		// that made the adapter a HeaderViewListAdapter; with only the paid order in this tab, the
		// click must open that order.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the tapped order as a serialized Orders bean under "orders".
		assertEquals(paid.get("orderno").getAsString(), ((Orders) detail.getSerializableExtra("orders")).getOrderno());
	}

	@Test
	public void guestFindsHisOrderAndRefundsATicket() throws Exception {
		// A guest order has an empty user id, so the only way back to it is the search by order
		// number and phone.
		JsonObject stored = order("", "13600000010", tomorrow(), true, "陈二", "36010219900101123X");
		// The seat count is read before the refund, so the test can check later that exactly one
		// seat came back.
		int seats = storedSchedule(tomorrow()).get("residualnumber").getAsInt();
		SearchOrderActivity search = open(SearchOrderActivity.class, to(SearchOrderActivity.class));
		((EditText) search.findViewById(R.id.et_ordernum_search)).setText(stored.get("orderno").getAsString());
		((EditText) search.findViewById(R.id.et_phonenum_search)).setText("13600000010");
		// The search answers asynchronously, so the test waits for the started intent and does not
		// expect it right after the click.
		search.findViewById(R.id.tv_search_order).performClick();
		// peekNextStartedActivity leaves the intent in the queue so it can be taken on the next
		// line.
		assertTrue(runUntil(() -> shadowOf(search).peekNextStartedActivity() != null));

		OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(search).getNextStartedActivity());
		assertEquals(stored.get("orderno").getAsString(), text((TextView) detail.findViewById(R.id.od_ordernonew)));
		// A paid order shows this status text, and the refund button must show on its ticket row.
		assertEquals("已完成", text((TextView) detail.findViewById(R.id.od_timeordernostate)));
		ListView tickets = detail.findViewById(R.id.ls_orderdetails);
		View row = tickets.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_od_tuipiao).getVisibility());
		row.findViewById(R.id.tv_od_tuipiao).performClick();
		// The fee dialog opens only after a fee request returns, so the wait covers both that it
		// exists and that it is showing.
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		// The fee shown comes from the server's reply; the test pins the exact text the dialog
		// must include.
		assertTrue(text((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).contains("退票手续费:¥6.50"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// The server marks the stored ticket "done" when the refund completes, and the test polls
		// that live object.
		assertTrue(runUntil(() -> "done".equals(ticket(stored).get("refund").getAsString())));
		assertEquals(seats + 1, storedSchedule(tomorrow()).get("residualnumber").getAsInt());
		// The ticket list redraws later than the server changes, so the test waits for the new
		// status; the assert below then reports the actual text if the wait timed out.
		runUntil(() -> "已退票".equals(text((TextView) tickets.getChildAt(0).findViewById(R.id.tv_ticketstatus))));
		assertEquals("已退票", text((TextView) tickets.getChildAt(0).findViewById(R.id.tv_ticketstatus)));
	}

	@Test
	public void paidOrdersDetailOffersItsDrawUntilItHadIt() throws Exception {
		login("u-draw", "冯二", "13500000002");
		// Paid on schedule 0, which is what lets the detail screen offer a draw for it.
		JsonObject paid = order("u-draw", "13500000002", 0, true, "冯二", "36010219900101123X");
		// Only the order number and phone are filled in, with an empty ticket list, so anything
		// more the detail screen shows must come from the server.
		Orders orders = new Orders();
		orders.setOrderno(paid.get("orderno").getAsString());
		orders.setPassengerphone("13500000002");
		orders.setTicket(new java.util.ArrayList<>());
		OrderDetailActivity detail = open(OrderDetailActivity.class, to(OrderDetailActivity.class).putExtra("orders", orders));
		View draw = detail.findViewById(R.id.tv_choujiang);
		// The draw button starts hidden and appears only after the order is loaded.
		assertTrue(runUntil(() -> draw.getVisibility() == View.VISIBLE));
		draw.performClick();
		Intent wheel = shadowOf(detail).getNextStartedActivity();
		assertEquals(DrawLottryActivity.class.getName(), wheel.getComponent().getClassName());
		assertEquals(orders.getOrderno(), wheel.getStringExtra("orderno"));

		// Records a draw for this order, user and device straight on the server, as if the wheel
		// had been spun.
		post("lottery0", "orderno", orders.getOrderno(), "userid", "u-draw", "deviceid", MyApplication.macAddress);
		OrderDetailActivity after = open(OrderDetailActivity.class, to(OrderDetailActivity.class).putExtra("orders", orders));
		ListView tickets = after.findViewById(R.id.ls_orderdetails);
		// Waiting for the ticket row ensures the load has finished before the draw button's
		// visibility is checked; otherwise GONE could just be its state before loading.
		assertTrue(runUntil(() -> tickets.getChildCount() == 1));
		assertEquals(View.GONE, after.findViewById(R.id.tv_choujiang).getVisibility());
	}

	@Test
	public void refundIsAskedAgainWhenTheFeeHasChanged() throws Exception {
		// The schedule after tomorrow(), so this order and its fee do not depend on the previous
		// refund test.
		JsonObject stored = order("", "13600000011", tomorrow() + 1, true, "陈三", "36010219900101123X");
		Orders orders = new Orders();
		orders.setOrderno(stored.get("orderno").getAsString());
		orders.setPassengerphone("13600000011");
		orders.setTicket(new java.util.ArrayList<>());
		OrderDetailActivity detail = open(OrderDetailActivity.class, to(OrderDetailActivity.class).putExtra("orders", orders));
		ListView tickets = detail.findViewById(R.id.ls_orderdetails);
		assertTrue(runUntil(() -> tickets.getChildCount() == 1));
		tickets.getChildAt(0).findViewById(R.id.tv_od_tuipiao).performClick();
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Raising the schedule's price on the server after the dialog shows makes the server's fee
		// differ from the one the dialog offered.
		JsonObject schedule = storedSchedule(tomorrow() + 1);
		schedule.addProperty("discountprice", schedule.get("discountprice").getAsDouble() + 10);
		confirm.findViewById(R.id.btn_right).performClick();
		// The server rejects the refund because the fee no longer matches, and the app reports
		// that in a toast.
		assertTrue(runUntil(() -> "退票手续费不一致，请重新操作".equals(toast())));
		assertEquals("", ticket(stored).get("refund").getAsString());
		// The same dialog's confirm button is tapped again, and this time the refund goes through,
		// which shows that the fee check resets after the rejection.
		confirm.findViewById(R.id.btn_right).performClick();
		assertTrue(runUntil(() -> "done".equals(ticket(stored).get("refund").getAsString())));
	}

	@Test
	public void unpaidOrderCountsDownAndIsCancelled() throws Exception {
		login("u-unf", "褚四", "13500000004");
		// Unpaid, on schedule 3, so it is listed as unfinished with a payment countdown.
		JsonObject stored = order("u-unf", "13500000004", 3, false, "褚四", "36010219900101123X");
		int seats = storedSchedule(3).get("residualnumber").getAsInt();
		UnfinishedOrderActivity a = open(UnfinishedOrderActivity.class, to(UnfinishedOrderActivity.class));
		TextView number = a.findViewById(R.id.ordernonew);
		assertTrue(runUntil(() -> text(number).contains(stored.get("orderno").getAsString())));
		// The countdown shows minutes and seconds; only 14 or 15 minutes may be left, because the
		// order was just made and the clock has been running since.
		assertTrue(text((TextView) a.findViewById(R.id.tv_timeleft)).matches("1[45]:\\d\\d"));
		a.findViewById(R.id.noorderpaymoney).performClick();
		// Cancelling goes through a confirm dialog; the screen finishes once the server has
		// cancelled the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(runUntil(a::isFinishing));
		// The test expects the stored status "4" after the cancel.
		assertEquals("4", stored.get("status").getAsString());
		// A cancelled order gives its seat back to the schedule.
		assertEquals(seats + 1, storedSchedule(3).get("residualnumber").getAsInt());
	}

	@Test
	public void unpaidOrderGoesOnToPayOnTheHostOfItsCity() throws Exception {
		login("u-pay", "卫五", "13500000005");
		JsonObject stored = order("u-pay", "13500000005", 4, false, "卫五", "36010219900101123X");
		// CoachUrls.imageHost is a global; it is saved here and put back in the finally block so
		// later tests keep the normal host.
		String before = CoachUrls.imageHost;
		// the ticket host of the city searched last; the order's city has another
		CoachUrls.imageHost = "http://127.0.0.1:9/";
		try {
			UnfinishedOrderActivity a = open(UnfinishedOrderActivity.class,
					to(UnfinishedOrderActivity.class).putExtra("currentHost", server().url()));
			assertTrue(runUntil(() -> text((TextView) a.findViewById(R.id.ordernonew)).contains(stored.get("orderno").getAsString())));
			a.findViewById(R.id.continuepaymoney).performClick();
			assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
			Intent pay = shadowOf(a).getNextStartedActivity();
			assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
			// Continuing to pay switches the global host to the order's host before PayActivity
			// starts.
			assertEquals(server().url(), CoachUrls.imageHost);
			assertEquals(stored.get("orderno").getAsString(), ((Orders) pay.getSerializableExtra("Orders")).getOrderno());
		} finally {
			CoachUrls.imageHost = before;
		}
	}

	@Test
	public void travelledOrderIsReviewed() throws Exception {
		login("u-rev", "蒋六", "13500000006");
		// Paid on schedule 5, so the order waits for a review.
		JsonObject stored = order("u-rev", "13500000006", 5, true, "蒋六", "36010219900101123X");
		VipNoReviewActivity list = open(VipNoReviewActivity.class, to(VipNoReviewActivity.class));
		ListView orders = list.findViewById(R.id.list_toreview);
		assertTrue(runUntil(() -> orders.getChildCount() == 1));
		// The detail link on the list row opens the same detail screen as the other tests do.
		orders.getChildAt(0).findViewById(R.id.tv_to_detial).performClick();
		OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
		ListView tickets = detail.findViewById(R.id.ls_orderdetails);
		assertTrue(runUntil(() -> tickets.getChildCount() == 1));
		assertEquals("蒋六", text((TextView) tickets.getChildAt(0).findViewById(R.id.tv_od_pname)));

		// The list screen stays open under the detail screen, so the review link on its row can
		// still be tapped.
		orders.getChildAt(0).findViewById(R.id.tv_to_review).performClick();
		Intent toReview = shadowOf(list).getNextStartedActivity();
		OrderReviewActivity review = open(OrderReviewActivity.class, toReview);
		review.findViewById(R.id.btn_commit_review).performClick();
		// Committing with no ratings set is refused with a toast and nothing is sent.
		assertEquals(review.getString(R.string.review_for_no_coment), toast());
		((RatingBar) review.findViewById(R.id.rating_buy)).setRating(5);
		((RatingBar) review.findViewById(R.id.rating_bus)).setRating(3);
		review.findViewById(R.id.btn_commit_review).performClick();
		// The screen finishes only after the server accepted the review, and it sets RESULT_OK for
		// the list.
		assertTrue(runUntil(review::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		assertEquals(5, stored.getAsJsonObject("assessment").get("buysatisfy").getAsInt());
		assertEquals(3, stored.getAsJsonObject("assessment").get("ridesatisfy").getAsInt());

		// Handing RESULT_OK back to the list makes it reload; the only order has now been
		// reviewed, so the empty-result view shows.
		shadowOf(list).receiveResult(toReview, Activity.RESULT_OK, null);
		assertTrue(runUntil(() -> list.findViewById(R.id.rv_noresult).getVisibility() == View.VISIBLE));
	}
}
