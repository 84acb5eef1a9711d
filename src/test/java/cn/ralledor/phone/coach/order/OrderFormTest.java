package cn.ralledor.phone.coach.order;

import static cn.ralledor.phone.coach.order.OrderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.ui.WebBrowseActivity;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.ui.AddRiderActivity;
import cn.ralledor.phone.coach.order.ui.OrderActivity;
import cn.ralledor.phone.coach.order.ui.OrderForMeActivity;
import cn.ralledor.phone.coach.order.ui.PayActivity;
import cn.ralledor.phone.user.view.LoginFragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class OrderFormTest {

	@Before
	public void setUp() {
		reset();
	}

	/** As the schedule list opens the form (SearchSchedulerActivity.loadOrderInfo). */
	private ActivityController<OrderActivity> openForm(int schedule) {
		// Values stored through the database helper's a before the form is built, along with the
		// schedule set next.
		MyApplication.initDbHelper().a("premium", "2.00");
		MyApplication.initDbHelper().a("mustbuyinsur", "0");
		// The form reads its schedule from this static and not from the intent, so it has to be
		// set before the activity is built.
		CoachState.webSchedule = schedule(schedule);
		return Robolectric.buildActivity(OrderActivity.class,
				new Intent().putExtra("specialcertsupport", "").putExtra("supportTicketName", "")).setup();
	}

	@Test
	public void orderFormPicksSavedRiderAndCreatesTheOrderForPay() throws Exception {
		login("u-form", "张三", "13800000001");
		// The single saved passenger the form should load into CoachState.oftenUseItems.
		passenger("u-form", "501", "李四", "36010219900101123X", "13900000002");
		int seats = storedSchedule(0).get("residualnumber").getAsInt();
		// the insurance per rider that the schedule's prepare data gave the form as "premium"
		storedSchedule(0).addProperty("premium", 2.0);
		ActivityController<OrderActivity> form = openForm(0);
		OrderActivity a = form.get();
		// The saved riders arrive asynchronously; the one passenger above gives a size of 1.
		assertTrue(runUntil(() -> CoachState.oftenUseItems.size() == 1));
		assertEquals(CoachState.webSchedule.getDepartstation(), text((TextView) a.findViewById(R.id.tv_start)));
		// The contact fields are filled from the logged-in user, not from the rider.
		assertEquals("张三", text((EditText) a.findViewById(R.id.ed_contact_name)));
		assertEquals("13800000001", text((EditText) a.findViewById(R.id.ed_contact_phone)));

		a.findViewById(R.id.tv_add_rider).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(AddRiderActivity.class.getName(), pick.getComponent().getClassName());
		// The form is paused while the picker runs and resumed afterwards, as Android would do, so
		// the form rebuilds its rider rows on resume from the picked list.
		form.pause();
		AddRiderActivity riders = Robolectric.buildActivity(AddRiderActivity.class, pick).setup().get();
		ListView list = riders.findViewById(R.id.lv_passengers);
		assertTrue(runUntil(() -> list.getChildCount() == 1));
		// Ticking the row's box and confirming puts the rider in the list the form reads on
		// resume.
		list.getChildAt(0).findViewById(R.id.cb_select).performClick();
		riders.findViewById(R.id.btn_ok).performClick();
		assertTrue(riders.isFinishing());
		form.resume();

		LinearLayout rows = a.findViewById(R.id.ll_riders);
		assertEquals(1, rows.getChildCount());
		assertEquals("李四", text((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)));
		// 65.00 the ticket + 2.00 the insurance the rider gets with it
		assertTrue(text((TextView) a.findViewById(R.id.tv_order_total)).contains("67.00"));

		((CheckBox) a.findViewById(R.id.cbtn_agreement)).setChecked(true);
		((CheckBox) a.findViewById(R.id.cbtn_agreement2)).setChecked(true);
		// The click handler runs with a focused view in the window, as a typed form would have.
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.ed_contact_name));
		a.findViewById(R.id.btn_create_order).performClick();
		// Creating the order is a server call, so the pay screen starts later.
		assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		Orders orders = (Orders) pay.getSerializableExtra("Orders");
		JsonObject stored = server().find("orders", "orderno", orders.getOrderno());
		assertEquals("u-form", stored.get("userid").getAsString());
		// The order's passenger name is the contact, 张三, while the ticket belongs to the rider 李四.
		assertEquals("张三", stored.get("passengername").getAsString());
		assertEquals(1, stored.getAsJsonArray("tickets").size());
		assertEquals(67.0, stored.get("totalprice").getAsDouble(), 0.001);
		assertEquals("67.00", orders.getTotalprice());
		// Making the order takes one seat from the schedule.
		assertEquals(seats - 1, storedSchedule(0).get("residualnumber").getAsInt());
		assertTrue(a.isFinishing());
	}

	@Test
	public void formAsksForAgreementAndRiderAndShowsNoticeAndAgreement() throws Exception {
		login("u-check", "王五", "13800000003");
		// These two values show up in the notice text checked at the end: 5 tickets and 2 hours.
		CoachState.gridIndex = 5;
		CoachState.hourOfDay = 2;
		OrderActivity a = openForm(1).get();
		// The card types are fetched when the form opens; the wait keeps that request from
		// finishing in the middle of the checks below.
		assertTrue(runUntil(() -> !MyApplication.initDbHelper().getString(CoachParamKeys.cardTypeListKey, "").isEmpty()));
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.ed_contact_name));
		a.findViewById(R.id.btn_create_order).performClick();
		// The first agreement box is checked before anything else.
		assertEquals("请同意《汽车票委托预订协议》", toast());
		((CheckBox) a.findViewById(R.id.cbtn_agreement)).setChecked(true);
		a.findViewById(R.id.btn_create_order).performClick();
		// With only the first box ticked the form goes on to the rider check, so the second box is
		// not checked before it.
		assertEquals("至少添加一位乘车人", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// an insured adult rider without a phone fails the rider check, however old the rider is
		OftenUse rider = new OftenUse();
		rider.setId("601");
		rider.setName("李四");
		rider.setCardid("36010219900101123X");
		rider.setMobile("");
		rider.setPremiumstate("1");
		// Added straight to the list the form reads, with no picker screen involved.
		CoachState.oftenUseList.add(rider);
		a.findViewById(R.id.btn_create_order).performClick();
		// The rider has an empty phone and is insured, so the rider check refuses the order and no
		// pay screen starts.
		assertEquals("乘车人用户名和手机号不能为空!", toast());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.btn_xuzhi).performClick();
		TextView rule = ShadowDialog.getLatestDialog().findViewById(R.id.tv_rule_4);
		// The notice dialog's rule text is built from the values set above.
		assertTrue(text(rule).contains("5张") && text(rule).contains("2小时"));
		a.findViewById(R.id.tv_agreement).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebBrowseActivity.class.getName(), page.getComponent().getClassName());
		// The agreement page is loaded from the server's own host.
		assertEquals(server().url() + "public/www/CoachNote.html", page.getStringExtra("url"));
	}

	@Test
	public void guestIsAskedToLogInFirst() {
		OrderActivity a = openForm(0).get();
		// With no login the form shows LoginFragment in its container in place of the order
		// fields.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_mybus365) instanceof LoginFragment);
	}

	@Test
	public void orderForMeOrdersForTheFormsOneRider() throws Exception {
		login("u-me", "赵六", "13800000004");
		// Set to "0" before the screen opens; reset() leaves it at "1".
		CoachState.orderStatus = "0";
		MyApplication.initDbHelper().a("premium", "0.00");
		OrderForMeActivity a = Robolectric.buildActivity(OrderForMeActivity.class,
				new Intent().putExtra("detailemessage", schedule(2))).setup().get();
		// The only rider is the logged-in user, whose name is filled in.
		assertEquals("赵六", text((TextView) a.findViewById(R.id.name_orderforme)));
		((TextView) a.findViewById(R.id.lisence_orderforme)).setText("360102198512124565");
		a.findViewById(R.id.buy_self_orderforme).performClick();
		assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		JsonObject stored = server().find("orders", "orderno", ((Orders) pay.getSerializableExtra("Orders")).getOrderno());
		// The ticket is in the user's own name, because no other rider can be chosen here.
		assertEquals("赵六", stored.getAsJsonArray("tickets").get(0).getAsJsonObject().get("passengername").getAsString());
		assertEquals("u-me", stored.get("userid").getAsString());
	}
}
