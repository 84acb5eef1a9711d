/*
 * Robolectric tests of the order payment flow. PayActivity shows an order, its fee tip and a
 * coupon row. OrderPaySelectedActivity lists five pay ways and hands off to each way's SDK.
 * PayResultActivity shows the paid, failed or exception state. Orders, pay ways and logins come
 * from PayFixture's statically imported helpers, and each test logs in its own user so orders and
 * coupons in StandInServer's lists do not clash. After each app action, tests read fields such as
 * status from the same order JsonObject. runUntil waits on conditions that background work sets,
 * and idleFor on the main Looper advances clock-driven timers.
 */
package cn.ralledor.phone.coach.order;

import static cn.ralledor.phone.coach.order.PayFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.ui.OrderPaySelectedActivity;
import cn.ralledor.phone.coach.order.ui.PayActivity;
import cn.ralledor.phone.coach.order.ui.PayResultActivity;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.ui.MyCouponActivity;
import cn.ralledor.phone.wxapi.WXPayEntryActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.TradeResultInfo;
import com.talrinor.wepay.WePay;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.host.StandInRunner;
import standin.sdk.AlipayService;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class PayTest {

	/** Rows of the seed's pay ways. */
	private static final int ALIPAY = 0, UNIONPAY = 1, WECHAT = 2, JD = 3, BESTPAY = 4;

	/**
	 * Builds the intent every pay screen here takes: the order as orders() converts it with the
	 * given expire value, plus the full pay way list. The first test passes "5" and advances the
	 * clock 6 seconds to use it up; the others pass "900" so it does not run out during a test.
	 */
	private static Intent extras(JsonObject order, String expire) {
		return new Intent().putExtra("Orders", orders(order, expire)).putExtra("WayOfPaylist", payWays());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String status(JsonObject order) {
		return order.get("status").getAsString();
	}

	/**
	 * Compares with the latest toast only; an earlier toast with the same text would already
	 * match, which is why the UNIONPAY test resets ShadowToast between two "cancel" checks.
	 */
	private static boolean toastIs(String text) throws InterruptedException {
		return runUntil(() -> ShadowToast.getLatestToast() != null
				&& text.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
	}

	/** Taps a pay way as the user does. */
	private static void tap(Activity a, int row) {
		ListView list = a.findViewById(R.id.listview_paytype);
		// Passes a freshly built row view, with the row as both position and id, as the list's
		// click listener would receive from a real tap.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static Intent next(Activity a) throws InterruptedException {
		// A start can come from a background callback, so this waits for one before taking it;
		// getNextStartedActivity also removes it from the queue, so each call returns the next
		// start.
		assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The result screen the pay way screen opened, with its "Return" code. */
	private static int result(Activity a, JsonObject order) throws InterruptedException {
		Intent i = next(a);
		assertEquals(PayResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(order.get("orderno").getAsString(), ((Orders) i.getSerializableExtra("Orders")).getOrderno());
		// Returns -1 when the "Return" extra is absent; the tests expect 0 for a paid order and 2
		// for the unconfirmed JD payment.
		return i.getIntExtra("Return", -1);
	}

	@Test
	public void payScreenShowsTheOrderAndFeeTipAndCancelsTheOrderWhenTimeIsUp() throws Exception {
		login("u-pay1", "13800001001");
		JsonObject order = order("u-pay1", "13800001001", false);
		PayActivity a = Robolectric.buildActivity(PayActivity.class, extras(order, "5")).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals(order.get("orderno").getAsString(), text(root, R.id.tv_order_ID));
		// The shown price is the total with two decimals, for example 12.5 shown as "12.50".
		assertEquals(String.format("%.2f", order.get("totalprice").getAsDouble()), text(root, R.id.acture_price));
		TextView tip = a.findViewById(R.id.tv_shouxufeit_tip);
		// The tip is filled in only after a server answer, so the test waits until it is
		// non-empty.
		assertTrue(runUntil(() -> tip.length() > 0));
		assertEquals("本次购票免收网络服务费", tip.getText().toString());
		a.findViewById(R.id.btn_pay).performClick();
		Intent ways = next(a);
		assertEquals(OrderPaySelectedActivity.class.getName(), ways.getComponent().getClassName());
		assertEquals(5, ((java.util.List<?>) ways.getSerializableExtra("WayOfPaylist")).size());

		// Six seconds on the main looper passes the 5 given as expire, so the countdown ends: the
		// order's status becomes "4", CoachState.flagV is set and the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(runUntil(() -> "4".equals(status(order))));
		assertTrue(CoachState.flagV);
		assertTrue(a.isFinishing());
		// the user has no coupons: the coupon row stayed disabled
		assertFalse(a.findViewById(R.id.img_btn_selectcoupon).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_wukeyong).getVisibility());
	}

	@Test
	public void cancelWarnsOfTheDailyLimitAndCancelsTheOrder() throws Exception {
		login("u-pay2", "13800001002");
		JsonObject order = order("u-pay2", "13800001002", false);
		PayActivity a = Robolectric.buildActivity(PayActivity.class, extras(order, "900")).setup().get();
		// The cancel button first opens a confirm dialog with the daily limit warning; only
		// btn_right goes on to cancel the order.
		a.findViewById(R.id.cancel_btn_pay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("一天内3次申请车票成功后取消订单，当日将不能再在网站购票！", text(d.getWindow().getDecorView(), R.id.tv_tip));
		d.findViewById(R.id.btn_right).performClick();
		assertTrue(runUntil(() -> "4".equals(status(order))));
		// After cancelling, the screen returns to HomeGroupActivity.
		assertEquals(HomeGroupActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void waysShowTheirTipsAndAlipayPaysOnlyWhenItsServiceSaysPaid() throws Exception {
		login("u-pay3", "13800001003");
		JsonObject order = order("u-pay3", "13800001003", false);
		OrderPaySelectedActivity a = Robolectric.buildActivity(OrderPaySelectedActivity.class, extras(order, "900")).setup().get();
		ListView list = a.findViewById(R.id.listview_paytype);
		assertEquals(5, list.getAdapter().getCount());
		// The JD row shows the recommended tip, and its bottom text is entry 3 of paylistTips, the
		// same index as its row; the ALIPAY row hides the tip and uses entry 0.
		View jd = list.getAdapter().getView(JD, null, list);
		assertEquals("京东快捷支付", text(jd, R.id.tv_head_paytype));
		assertEquals("推荐使用", text(jd, R.id.tv_activite_tip));
		assertEquals(a.getResources().getStringArray(R.array.paylistTips)[3], text(jd, R.id.tv_bottom_paytype));
		View alipay = list.getAdapter().getView(ALIPAY, null, list);
		assertEquals(View.GONE, alipay.findViewById(R.id.tv_activite_tip).getVisibility());
		assertEquals(a.getResources().getStringArray(R.array.paylistTips)[0], text(alipay, R.id.tv_bottom_paytype));

		// With no answer set, the ALIPAY tap ends as a user cancel: a toast, no status change and
		// no next screen. After answerNextPay(9000), the same tap pays the order, which becomes
		// "1", and the result screen opens with Return 0.
		tap(a, ALIPAY);
		assertTrue(toastIs("用户中途取消支付操作"));
		assertEquals("0", status(order));
		assertNull(shadowOf(a).getNextStartedActivity());

		AlipayService.answerNextPay(9000);
		tap(a, ALIPAY);
		assertEquals(0, result(a, order));
		assertEquals("1", status(order));
	}

	@Test
	public void usableCouponIsOfferedChosenAndUsedByThePayment() throws Exception {
		login("u-pay4", "13800001004");
		JsonObject order = order("u-pay4", "13800001004", false);
		// Two coupons for this user: 9004, worth 5 and still valid, and 9005, worth 3, whose
		// validtime has already passed; the coupon list shows them in rows 0 and 1.
		JsonArray coupons = JsonParser.parseString("[{couponid:9004,userid:'u-pay4',couponamount:5,awardmodel:'分享红包',"
				+ "createtime:'2026-01-01',validtime:'2099-01-01',status:0},{couponid:9005,userid:'u-pay4',couponamount:3,"
				+ "awardmodel:'摇一摇抽奖',createtime:'2024-01-01',validtime:'2024-02-01',status:0}]").getAsJsonArray();
		StandInServer.get().list("coupons").addAll(coupons);
		Intent in = extras(order, "900");
		Orders deducted = (Orders) in.getSerializableExtra("Orders");
		deducted.setIsEffective("true"); // the order's 收单抵减 shows, but the amount due is the total
		deducted.setAmount("2");
		ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class, in.putExtra("Orders", deducted)).setup();
		PayActivity pay = c.get();
		View row = pay.findViewById(R.id.img_btn_selectcoupon);
		// The row is enabled only once the coupon query comes back, so the test waits for it.
		assertTrue(runUntil(row::isEnabled));
		assertEquals(View.GONE, pay.findViewById(R.id.tv_wukeyong).getVisibility());
		row.performClick();
		MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class, next(pay)).setup().get();
		ListView list = mine.findViewById(R.id.list_mycoupon);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // expired: not taken
		assertFalse(mine.isFinishing());
		// Taking the usable coupon finishes the coupon screen; pause and resume let PayActivity
		// pick up the choice, and the price drops by the coupon's 5.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(mine.isFinishing());
		c.pause().resume();
		assertEquals(String.format("%.2f", order.get("totalprice").getAsDouble() - 5), text(pay.getWindow().getDecorView(), R.id.acture_price));
		// Deleting the coupon restores the full price; the coupon is then chosen again so that the
		// payment below carries it.
		pay.findViewById(R.id.img_btn_deletecoupon).performClick();
		assertEquals(String.format("%.2f", order.get("totalprice").getAsDouble()), text(pay.getWindow().getDecorView(), R.id.acture_price));
		row.performClick();
		mine = Robolectric.buildActivity(MyCouponActivity.class, next(pay)).setup().get();
		list = mine.findViewById(R.id.list_mycoupon);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		c.pause().resume();

		pay.findViewById(R.id.btn_pay).performClick();
		OrderPaySelectedActivity a = Robolectric.buildActivity(OrderPaySelectedActivity.class, next(pay)).setup().get();
		AlipayService.answerNextPay(9000);
		tap(a, ALIPAY);
		assertEquals(0, result(a, order));
		// The paid order records coupon 9004 and a payamount of the total minus 5, and the
		// coupon's status turns to 1.
		assertEquals("9004", order.get("couponid").getAsString());
		assertEquals(order.get("totalprice").getAsDouble() - 5, order.get("payamount").getAsDouble(), 0.001);
		assertEquals(1, coupons.get(0).getAsJsonObject().get("status").getAsInt());
	}

	@Test
	public void weChatPaysThroughItsPayResultScreen() throws Exception {
		login("u-pay5", "13800001005");
		JsonObject order = order("u-pay5", "13800001005", false);
		ActivityController<OrderPaySelectedActivity> c = Robolectric.buildActivity(OrderPaySelectedActivity.class,
				extras(order, "900")).setup();
		// The WECHAT tap starts WXPayEntryActivity from the application context, hence the
		// next(Application) overload; with no answer set, the entry screen toasts a cancel and the
		// order stays "0".
		tap(c.get(), WECHAT);
		Robolectric.buildActivity(WXPayEntryActivity.class, next(RuntimeEnvironment.getApplication())).setup();
		assertTrue(toastIs("微信支付已取消"));
		c.pause().resume();
		assertEquals("0", status(order));

		// With ERR_OK set, the next tap starts the entry activity by its class name under the
		// jxphone package, and that activity finishes at once.
		WXAPIFactory.answerNextPay(BaseResp.ErrCode.ERR_OK);
		tap(c.get(), WECHAT);
		Intent answer = next(RuntimeEnvironment.getApplication());
		assertEquals("cn.ralledor.jxphone.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
		// Pausing and resuming lets the pay way screen read the outcome and open PayResultActivity
		// with Return 0.
		c.pause().resume();
		assertEquals(0, result(c.get(), order));
		assertEquals("1", status(order));
	}

	/**
	 * Same as next(Activity), but for activities started from the application's context.
	 */
	private static Intent next(android.app.Application app) throws InterruptedException {
		assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		return shadowOf(app).getNextStartedActivity();
	}

	/** JD Pay through the bundled SDK, answered as its activity answers (resultCode 0, "payResult"). */
	private static int payByJd(JsonObject order, String token) throws Exception {
		OrderPaySelectedActivity a = Robolectric.buildActivity(OrderPaySelectedActivity.class, extras(order, "900")).setup().get();
		// getNextStartedActivityForResult removes each entry it returns, so the empty loop ends
		// once the queue is drained and the next entry taken is the JD SDK's.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
			// screens the earlier round opened
		}
		tap(a, JD);
		assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
		IntentForResult sdk = shadowOf(a).getNextStartedActivityForResult();
		// The JD tap also queues a plain activity start; it is taken off here so that result()
		// later finds the PayResultActivity start.
		shadowOf(a).getNextStartedActivity();
		assertEquals(1, sdk.requestCode);
		TradeInfo trade = (TradeInfo) sdk.intent.getSerializableExtra(WePay.TRADE_INFO);
		assertEquals(order.get("orderno").getAsString(), trade.tradeNum);
		// tradeAmount is in cents: a total of 12.34 becomes Math.round(1234.0), that is 1234.
		assertEquals(Math.round(order.get("totalprice").getAsDouble() * 100), trade.tradeAmount);
		TradeResultInfo paid = new TradeResultInfo();
		paid.resultStatus = 1;
		paid.token = token;
		// Answers the way the SDK's activity does: resultCode 0 and a TradeResultInfo with status
		// 1 and the token that the app then checks with the server.
		shadowOf(a).receiveResult(sdk.intent, 0, new Intent().putExtra(WePay.PAY_RESULT, paid));
		return result(a, order);
	}

	@Test
	public void jdPayCountsOnlyOnceTheBankConfirmsTheToken() throws Exception {
		login("u-pay6", "13800001006");
		JsonObject order = order("u-pay6", "13800001006", false);
		// The first round stores the token but returns Return 2 and leaves the order unpaid,
		// because jdpaidtokens does not yet hold the token; once it does, the same token pays and
		// Return is 0.
		assertEquals(2, payByJd(order, "jd-token-6"));
		assertEquals("jd-token-6", order.get("jdtoken").getAsString());
		assertEquals("0", status(order));

		StandInServer.get().list("jdpaidtokens").add("jd-token-6");
		assertEquals(0, payByJd(order, "jd-token-6"));
		assertEquals("1", status(order));
	}

	@Test
	public void unionPayAndBestpayAnswerNotPaidUnlessSet() throws Exception {
		login("u-pay7", "13800001007");
		JsonObject order = order("u-pay7", "13800001007", false);
		OrderPaySelectedActivity a = Robolectric.buildActivity(OrderPaySelectedActivity.class, extras(order, "900")).setup().get();
		// With no answer set, both UNIONPAY and BESTPAY toast "cancel" and leave the order unpaid.
		tap(a, UNIONPAY);
		assertTrue(toastIs("cancel"));
		ShadowToast.reset();
		tap(a, BESTPAY);
		assertTrue(toastIs("cancel"));
		assertEquals("0", status(order));

		// With the next answer set to RESULT_OK and "success", the same BESTPAY tap pays the
		// order.
		com.bestpay.app.b.answerNextPay(Activity.RESULT_OK, "success");
		tap(a, BESTPAY);
		assertEquals(0, result(a, order));
		assertEquals("1", status(order));
	}

	/**
	 * Opens PayResultActivity directly from an order and a Return code, as the pay screens do,
	 * with expire "900".
	 */
	private static ActivityController<PayResultActivity> resultScreen(JsonObject order, int returned) {
		return Robolectric.buildActivity(PayResultActivity.class,
				new Intent().putExtra("Orders", orders(order, "900")).putExtra("Return", returned)).setup();
	}

	@Test
	public void resultScreenAsksTheServerAndShowsThePaidOrderWithItsShare() throws Exception {
		login("u-pay8", "13800001008");
		JsonObject order = order("u-pay8", "13800001008", false);
		PayResultActivity a = resultScreen(order, 2).get();
		runUntil(() -> false);
		// paid while the screen asks: the pay screens' "failed" guess gives way to the server's answer
		order.addProperty("status", "1");
		// Polls up to 100 times, each time sleeping 25 ms and advancing the main looper 100 ms, so
		// about ten seconds of screen time, until the success layout's order number view exists.
		for (int i = 0; i < 100 && a.findViewById(R.id.tv_success_order_num) == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(text(a.getWindow().getDecorView(), R.id.tv_success_order_num).contains(order.get("orderno").getAsString()));
		assertTrue(text(a.getWindow().getDecorView(), R.id.tv_success_price).contains(
				String.format("%.2f", order.get("totalprice").getAsDouble())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.ff_over)).getChildCount());

		// The share action opens a dialog whose ll_shared_qqzone option is visible.
		a.findViewById(R.id.tv_success_sharefr).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_shared_qqzone).isShown());
	}

	@Test
	public void unpaidOrderEndsAsBuyFailureOrPayExceptionToContinueOrCancel() throws Exception {
		login("u-pay9", "13800001009");
		JsonObject order = order("u-pay9", "13800001009", false);
		// While the order is unpaid, Return 2 ends, after 11 seconds, in the buy-failure view with
		// a go-home button. Return 1 offers continue pay, which restarts PayActivity with a fresh
		// expire above 800 and all five pay ways. Return 4 offers cancel through a confirm dialog.
		PayResultActivity failed = resultScreen(order, 2).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(failed.findViewById(R.id.btn_orderfail_gohome).isShown());

		PayResultActivity a = resultScreen(order, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		a.findViewById(R.id.btn_continue_pay).performClick();
		Intent pay = next(a);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(Integer.parseInt(((Orders) pay.getSerializableExtra("Orders")).getExpiretime()) > 800);
		assertEquals(5, ((java.util.List<?>) pay.getSerializableExtra("WayOfPaylist")).size());

		PayResultActivity left = resultScreen(order, 4).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		left.findViewById(R.id.btn_cance_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertTrue(runUntil(() -> "4".equals(status(order))));
		assertEquals(HomeGroupActivity.class.getName(), next(left).getComponent().getClassName());
	}
}
