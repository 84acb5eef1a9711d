package cn.ralledor.phone.coach.festicity;

import static cn.ralledor.phone.coach.order.PayFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.festicity.ui.DrawLottryActivity;
import cn.ralledor.phone.coach.festicity.ui.MyKickBackActivity;
import cn.ralledor.phone.coach.festicity.ui.ShakeLotteryActivity;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.ui.OrderDetailActivity;
import cn.ralledor.phone.coach.order.ui.PayResultActivity;
import cn.ralledor.phone.ui.HomeGroupActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.TimerTask;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class LotteryTest {

	/**
	 * Runs after every test, whether it passed or failed, so the flag set in the first test never
	 * reaches the next one.
	 */
	@After
	public void restoreFlag() {
		CoachState.isNight = false; // static: later tests start with it as at app start
	}

	@Test
	public void paidOrderOpensItsLotteryWheelAndTheRedPacketPageAnswersWithResultCodes() throws Exception {
		login("u-draw1", "13800002001");
		// Set after login and before the payment screen is built; the label asserted below is the
		// one shown with this flag on, while ShareTest sets isFree instead and gets the share
		// label.
		CoachState.isNight = true;
		JsonObject order = order("u-draw1", "13800002001", true);
		Orders orders = orders(order, "900");
		PayResultActivity pay = Robolectric.buildActivity(PayResultActivity.class,
				new Intent().putExtra("Orders", orders).putExtra("Return", 0)).setup().get();
		// The button is looked up repeatedly rather than once, because it only exists after the
		// screen has added it.
		assertTrue(runUntil(() -> pay.findViewById(R.id.tv_success_sharefr) != null));
		assertEquals("幸运抽奖", ((TextView) pay.findViewById(R.id.tv_success_sharefr)).getText().toString());

		pay.findViewById(R.id.tv_success_sharefr).performClick();
		// Taking the intent removes it from the queue, so the later red-packet click is the next
		// one read.
		IntentForResult draw = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(DrawLottryActivity.class.getName(), draw.intent.getComponent().getClassName());
		assertEquals(100, draw.requestCode);
		DrawLottryActivity wheel = Robolectric.buildActivity(DrawLottryActivity.class, draw.intent).setup().get();
		// Exact string match: the base URL, order number, user id and the application's macAddress
		// must appear in this parameter order.
		assertEquals(StandInServer.get().url() + "public/www/dial.html?fromto=android&sorderno=" + orders.getOrderno()
				+ "&suserid=u-draw1&sdeviceid=" + MyApplication.macAddress,
				shadowOf((WebView) wheel.findViewById(R.id.wb_help_single)).getLastLoadedUrl());
		wheel.gotoMybus365();
		Intent mine = shadowOf(wheel).getNextStartedActivity();
		assertEquals(HomeGroupActivity.class.getName(), mine.getComponent().getClassName());
		// The default of 1 differs from the expected 4, so a missing extra fails the check instead
		// of passing it.
		assertEquals(4, mine.getIntExtra("homegroup_tag", 1));
		assertTrue(wheel.isFinishing());

		pay.findViewById(R.id.img_btn_rush_lottery).performClick();
		IntentForResult red = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(MyKickBackActivity.class.getName(), red.intent.getComponent().getClassName());
		MyKickBackActivity kickback = Robolectric.buildActivity(MyKickBackActivity.class, red.intent).setup().get();
		kickback.findViewById(R.id.tv_mykickback).performClick();
		assertEquals(101, shadowOf(kickback).getResultCode());
		// Robolectric does not pass results between activities on its own. This call gives the
		// payment screen the code 101 and intent recorded by the kickback screen, and the screen
		// answers by opening the order detail for the same order.
		shadowOf(pay).receiveResult(red.intent, 101, shadowOf(kickback).getResultIntent());
		Intent detail = shadowOf(pay).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orders.getOrderno(), ((Orders) detail.getSerializableExtra("orders")).getOrderno());
	}

	@Test
	public void shakeDrawsOnTheServerAndShowsThePrizeItGave() throws Exception {
		login("u-shake1", "13800002002");
		JsonObject order = order("u-shake1", "13800002002", true);
		StandInServer server = StandInServer.get();
		// only one first prize left in the pool: the draw gives it
		JsonElement noPrize = server.data.get("lotterynoprize");
		// Deep copy because the loop below edits the prize objects in place; a plain reference
		// would be restored with the edits still in it.
		JsonElement prizes = server.list("lotteryprizes").deepCopy();
		server.data.addProperty("lotterynoprize", 0);
		for (JsonElement e : server.list("lotteryprizes")) {
			// Only prizes with strategy 0 keep one item in stock and the no-prize share is 0, so
			// the draw can only pick a strategy-0 prize.
			e.getAsJsonObject().addProperty("stock", e.getAsJsonObject().get("strategy").getAsInt() == 0 ? 1 : 0);
		}
		// Declared outside the try and left null until the build succeeds, so the cleanup can tell
		// whether there is a winners list to stop.
		ShakeLotteryActivity a = null;
		try {
			SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			// The shadow sensor manager has no accelerometer until one is added, and it must be
			// added before the screen is built so the screen finds it when it registers.
			shadowOf(sensors).addSensor(accelerometer);
			a = Robolectric.buildActivity(ShakeLotteryActivity.class,
					new Intent().putExtra("orders", orders(order, "900"))).setup().get();
			assertTrue(runUntil(() -> !shadowOf(sensors).getListeners().isEmpty()));
			// The draw is already stored once the listener is registered, before any shake; the
			// shake only brings the result onto the screen.
			JsonObject drawn = server.find("draws", "orderno", order.get("orderno").getAsString());
			assertEquals(0, drawn.get("strategy").getAsInt());

			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 30, 0 }).build());
			TextView result = a.findViewById(R.id.tv_result);
			// Polls for up to 800 × 25 ms = 20 seconds, idling the main looper on each pass so
			// posted work that fills the result text can run.
			for (int i = 0; i < 800 && !result.getText().toString().contains("元优惠券"); i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(result.getText().toString().startsWith("一等奖3元优惠券"));
			JsonObject coupon = server.find("coupons", "userid", "u-shake1");
			assertEquals(3, coupon.get("couponamount").getAsInt());
			ListView winners = a.findViewById(R.id.history_list);
			assertTrue(runUntil(() -> winners.getAdapter() != null));
			assertEquals("摇中了一等奖", ((TextView) winners.getAdapter().getView(0, null, winners)
					.findViewById(R.id.sponsor_info)).getText().toString());
		} finally {
			// add replaces the edited entries with the saved ones, putting back the pool the other
			// tests expect.
			server.data.add("lotterynoprize", noPrize);
			server.data.add("lotteryprizes", prizes);
			// the winners scroll on a Timer the screen never stops; its fling frames would run the clock of later tests
			ListAdapter rows = a == null ? null : ((ListView) a.findViewById(R.id.history_list)).getAdapter();
			if (rows != null) {
				// this$0 is the Java reference from an inner-class instance to its enclosing
				// instance. The lookup relies on the adapter's class being an inner class of the
				// TimerTask, and it throws if that stops being so.
				Field task = rows.getClass().getDeclaredField("this$0");
				task.setAccessible(true);
				((TimerTask) task.get(rows)).cancel();
			}
		}
	}
}
