/*
 * Walks the "self" tab of the home screen and the screens its rows open, in both the logged-out
 * and logged-in state. assertOpens clicks a row and compares the class of the Intent returned by
 * HomeTabTest.next with the expected screen, and pageOf reads that Intent's "url" extra instead.
 * The main test builds HomeGroupActivity, saves a VipUser and re-runs the application's onCreate
 * to log in, then adds coupons on StandInServer for the wallet screen and finally logs out. The
 * other tests open order, help, about and former tab screens directly by class and check their
 * titles and targets.
 */
package cn.ralledor.phone.ui;

import static cn.ralledor.phone.ui.HomeTabTest.next;
import static cn.ralledor.phone.ui.HomeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.ui.HelperCityCarListActivity;
import cn.ralledor.phone.coach.help.ui.HelperCoachListActivity;
import cn.ralledor.phone.coach.help.ui.HelperSpecialLineListActivity;
import cn.ralledor.phone.coach.help.ui.NoticeListActivity;
import cn.ralledor.phone.coach.order.ui.SearchOrderActivity;
import cn.ralledor.phone.coach.order.ui.UnfinishedOrderActivity;
import cn.ralledor.phone.coach.order.ui.VipFindOrderActivity;
import cn.ralledor.phone.coach.order.ui.VipNoReviewActivity;
import cn.ralledor.phone.coach.ticket.ui.StationActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.MyCouponActivity;
import cn.ralledor.phone.user.ui.RiderManagerActivity;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;
import cn.ralledor.phone.user.ui.UserSuggestActivity;
import cn.ralledor.phone.user.view.LoginFragment;

import com.google.gson.JsonParser;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.host.LocalActivities;
import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class UserTabTest {

	/**
	 * Each call must consume exactly one started activity, so the next call does not read an
	 * earlier start.
	 */
	private static void assertOpens(Activity screen, int row, Class<?> target) {
		screen.findViewById(row).performClick();
		assertEquals(target.getName(), next().getComponent().getClassName());
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Web rows start a page screen with a URL-encoded path in the "url" extra; the caller compares
	 * it with URLEncoder's encoding of the expected path.
	 */
	private static String pageOf(Activity screen, int row) {
		screen.findViewById(row).performClick();
		return next().getStringExtra("url");
	}

	@Test
	public void userTabFollowsTheStoredLoginAndOpensEachRowsScreen() throws Exception {
		LocalActivities.enable();
		HomeGroupActivity group = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
		// Clicking the tab creates the user activity inside the group; it is fetched afterwards
		// and the same instance is reused for the rest of the test.
		group.findViewById(R.id.tab_tv_self).performClick();
		Activity user = group.getLocalActivityManager().getCurrentActivity();
		shadowOf(user).setParent(group); // as on a device (Robolectric's activity shadow keeps its own parent)
		assertEquals("登录/注册", text(user, R.id.tv_user_name));
		assertEquals("订单查询", text(user, R.id.tv_myorder_title));
		// While logged out, the wallet and evaluation rows both lead to the login screen; order,
		// help, about and suggestion open their screens directly.
		assertOpens(user, R.id.ll_user_wallet, UserLoginAcitivty.class);
		assertOpens(user, R.id.ll_user_evaluation, UserLoginAcitivty.class);
		assertOpens(user, R.id.ll_user_order, SearchOrderActivity.class);
		assertOpens(user, R.id.ll_user_helper, HelperListActivity.class);
		assertOpens(user, R.id.ll_user_about, AboutBus365Activity.class);
		assertOpens(user, R.id.ll_user_suggestion, UserSuggestActivity.class);

		// a stored user: the app's start reads it back as logged in
		VipUser vip = new VipUser();
		vip.setUserid("1001");
		vip.setClienttoken("t1001");
		MyApplication.initDbHelper().saveObject(vip);
		RuntimeEnvironment.getApplication().onCreate();
		// Switching to home and back to self makes the same user activity refresh its header from
		// the new login state.
		group.findViewById(R.id.tab_tv_home).performClick();
		group.findViewById(R.id.tab_tv_self).performClick();
		assertEquals("您好,尊敬的会员", text(user, R.id.tv_user_name));
		assertEquals("我的订单", text(user, R.id.tv_myorder_title));
		// the user's coupons, fetched for the coupon screen: a usable one and an expired one
		StandInServer.get().list("coupons").addAll(JsonParser.parseString("[{couponid:81,userid:'1001',couponamount:3,"
				+ "awardmodel:'摇一摇抽奖',createtime:'2026-01-01',validtime:'2099-02-01',status:0},{couponid:82,userid:'1001',"
				+ "couponamount:5,awardmodel:'分享红包',createtime:'2024-01-01',validtime:'2024-02-01',status:0}]").getAsJsonArray());
		// The wallet row fetches the coupons before it opens the screen, so the test waits for a
		// recorded start.
		user.findViewById(R.id.ll_user_wallet).performClick();
		assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, next()).setup().get();
		ListView list = coupons.findViewById(R.id.list_mycoupon);
		assertEquals(2, list.getAdapter().getCount());
		View usable = list.getAdapter().getView(0, null, list);
		assertEquals("3 元红包(摇一摇抽奖)", rowText(usable, R.id.tv_coupon_item));
		assertEquals("有效期至：2099-02-01", rowText(usable, R.id.tv_coupon_timeend));
		// fl_mycoupon is the overlay that marks a row as unusable: it is gone on the valid row 0
		// and visible on the expired row 1.
		assertEquals(View.GONE, usable.findViewById(R.id.fl_mycoupon).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.fl_mycoupon).getVisibility());
		list.performItemClick(usable, 0, 0); // only shown here: nothing is chosen
		assertFalse(coupons.isFinishing());
		// Once logged in, the same rows open the real screens instead of the login screen, and two
		// rows hidden before (unpaid orders, passengers) become usable.
		assertOpens(user, R.id.ll_user_evaluation, EvaluateListAllActivity.class);
		assertOpens(user, R.id.ll_user_order, OrderListAllActivity.class);
		assertOpens(user, R.id.ll_user_unorder, UnfinishOrderListActivity.class);
		assertOpens(user, R.id.ll_passengers, RiderManagerActivity.class);

		user.findViewById(R.id.btn_logout).performClick();
		// Logging out clears the loaded flag and blanks the stored user's id, then sends the user
		// to the login screen.
		assertFalse(CoachState.isLoaded);
		assertTrue(TextUtils.isEmpty(MyApplication.initDbHelper().a(VipUser.class).getUserid()));
		assertEquals(UserLoginAcitivty.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void orderHelpAndReviewMenusOpenTheirScreens() throws Exception {
		// Each screen is built on its own without the group, so only its row targets and titles
		// are checked.
		Activity orders = Robolectric.setupActivity(OrderListAllActivity.class);
		assertEquals("我的订单", text(orders, R.id.tv_title));
		assertOpens(orders, R.id.ll_order_coach, VipFindOrderActivity.class);
		assertEquals(URLEncoder.encode("/public/www/thirdpart/jiangxi/myorder.html?fromto=android", "utf-8"),
				pageOf(orders, R.id.ll_order_specialcar));

		Activity unpaid = Robolectric.setupActivity(UnfinishOrderListActivity.class);
		assertEquals("待支付订单", text(unpaid, R.id.tv_title));
		assertOpens(unpaid, R.id.ll_nopay_coach, UnfinishedOrderActivity.class);
		// The unpaid city-car page differs from the order page only by filtertype=1.
		assertEquals(URLEncoder.encode("/public/www/thirdpart/jiangxi/myorder.html?fromto=android&filtertype=1", "utf-8"),
				pageOf(unpaid, R.id.ll_nopay_citycar));

		Activity help = Robolectric.setupActivity(HelperListActivity.class);
		assertOpens(help, R.id.ll_helper_coach, HelperCoachListActivity.class);
		assertOpens(help, R.id.ll_citycar_helper, HelperCityCarListActivity.class);
		assertOpens(help, R.id.special_line_helper, HelperSpecialLineListActivity.class);

		assertOpens(Robolectric.setupActivity(EvaluateListAllActivity.class), R.id.ll_evaluate_coach,
				VipNoReviewActivity.class);
	}

	@Test
	public void aboutShowsTheVersionAndTheHost() {
		Activity about = Robolectric.setupActivity(AboutBus365Activity.class);
		assertEquals("示例出行平台\n\n版本:1.0", text(about, R.id.more_aboutbus365_version));
		// The detail text ends with StandInServer's host and port, so the about screen shows
		// whichever server address the app was set to.
		assertTrue(text(about, R.id.more_aboutbus365_detail).endsWith("127.0.0.1:" + StandInServer.get().port()));
	}

	@Test
	public void formerTabScreensOpenByIntent() {
		Activity search = Robolectric.setupActivity(HomePageSearchActivity.class);
		assertOpens(search, R.id.ll_search_station, StationActivity.class);
		assertOpens(search, R.id.ll_search_order, SearchOrderActivity.class);
		assertOpens(search, R.id.ll_search_notice, NoticeListActivity.class);
		assertOpens(Robolectric.setupActivity(HomePageOrderActivity.class), R.id.ll_order_coach,
				UserLoginAcitivty.class);

		// logged out, the order lists ask for the login first
		HomePageBusOrderActivity busOrders = Robolectric.setupActivity(HomePageBusOrderActivity.class);
		// Idling the main looper lets the pending fragment transaction commit before the fragment
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Logged out, the bus order screen puts a LoginFragment in its container while its pager
		// stays shown.
		assertTrue(busOrders.getSupportFragmentManager().findFragmentById(R.id.fl_mybus365) instanceof LoginFragment);
		assertTrue(busOrders.findViewById(R.id.homepageorder_viewpager).isShown());

		assertEquals("专线", text(Robolectric.setupActivity(SpecialCarAcitvity.class), R.id.tv_title));
	}
}
