package cn.ralledor.phone.coach.festicity;

import static cn.ralledor.phone.coach.order.PayFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.festicity.ui.BindOfCellPhoneNumberActivity;
import cn.ralledor.phone.coach.festicity.ui.JiHuoPhoneActivity;
import cn.ralledor.phone.coach.festicity.ui.ShareToActivity;
import cn.ralledor.phone.coach.festicity.ui.ShareToChoiceActivity;
import cn.ralledor.phone.coach.festicity.ui.ShareToQqActivity;
import cn.ralledor.phone.coach.festicity.ui.ShareToWeiboActivity;
import cn.ralledor.phone.coach.festicity.ui.SuccessSharedActivity;
import cn.ralledor.phone.coach.order.ui.PayResultActivity;
import cn.ralledor.phone.user.bean.JihuoResult;
import cn.ralledor.phone.wxapi.WXEntryActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class ShareTest {

	/**
	 * Waits because many starts come from asynchronous work; a timeout fails the test here instead
	 * of returning null to the caller.
	 */
	private static Intent next(android.app.Activity a) throws InterruptedException {
		assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void restoreFlag() {
		CoachState.isFree = false; // static: later tests start with it as at app start
	}

	@Test
	public void qzoneShareOfAPaidOrderIsRewardedWithTheCampaignsRedPacket() throws Exception {
		login("u-share1", "13800003001");
		// With this flag on, the payment screen's share button carries the red-packet share label
		// asserted below.
		CoachState.isFree = true;
		JsonObject order = order("u-share1", "13800003001", true);
		PayResultActivity pay = Robolectric.buildActivity(PayResultActivity.class,
				new Intent().putExtra("Orders", orders(order, "900")).putExtra("Return", 0)).setup().get();
		assertTrue(runUntil(() -> pay.findViewById(R.id.tv_success_sharefr) != null));
		assertEquals("分享领红包", text(pay, R.id.tv_success_sharefr));
		pay.findViewById(R.id.tv_success_sharefr).performClick();
		// Waits both for a dialog to exist and for it to be showing, since the channel row is
		// clicked inside it next.
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_shared_qqzone).performClick();

		Intent qq = next(pay);
		assertEquals(ShareToQqActivity.class.getName(), qq.getComponent().getClassName());
		ShareBean bean = (ShareBean) qq.getSerializableExtra("shareactivity");
		String orderno = order.get("orderno").getAsString();
		// The channel code is appended after ".html": an order number X gives webBaseUrl +
		// "share/sX.html104". The same 104 is the channel the server records below.
		assertEquals(CoachUrls.webBaseUrl + "share/s" + orderno + ".html104", bean.getShareurl());
		assertEquals("我在示例出行买到了汽车票", bean.getTitle());
		ShareToQqActivity share = Robolectric.buildActivity(ShareToQqActivity.class, qq).setup().get();
		// No user action is needed here: building the QQ share screen is enough for it to start
		// the reward screen.
		Intent reward = next(share);
		assertEquals(SuccessSharedActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals("5", reward.getStringExtra("coupon"));
		assertEquals("5", text(Robolectric.buildActivity(SuccessSharedActivity.class, reward).setup().get(), R.id.getcoupons));
		// The share is stored under "s" plus the order number, the same code used in the share
		// URL.
		JsonObject stored = StandInServer.get().find("shares", "code", "s" + orderno);
		assertEquals("104", stored.get("channel").getAsString());
		assertEquals(5, StandInServer.get().find("coupons", "userid", "u-share1").get("couponamount").getAsInt());
	}

	@Test
	public void choiceSharesToWeiboWhichAnswersThroughTheScreen() throws Exception {
		login("u-share2", "13800003002");
		ShareBean bean = new ShareBean();
		bean.setTitle("春运");
		bean.setContent("购票指南");
		// Relative URL: the choice screen prefixes webBaseUrl and appends ".html", as the
		// assertion below shows.
		bean.setShareurl("activity/spring");
		ShareToChoiceActivity choice = Robolectric.buildActivity(ShareToChoiceActivity.class,
				new Intent().putExtra("sharebean", bean)).setup().get();
		choice.findViewById(R.id.ll_shared_sina).performClick();
		Intent weibo = next(choice);
		assertEquals(ShareToWeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(CoachUrls.webBaseUrl + "activity/spring.html",
				((ShareBean) weibo.getSerializableExtra("shareactivity")).getShareurl());
		assertTrue(choice.isFinishing());

		ActivityController<ShareToWeiboActivity> c = Robolectric.buildActivity(ShareToWeiboActivity.class, weibo).setup();
		Application app = RuntimeEnvironment.getApplication();
		// The Weibo screen's outgoing start is recorded on the application's shadow, not on the
		// activity's, so the wait reads it from there.
		assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		// Sending that intent back through newIntent plays the Weibo answer, after which the
		// screen shows its success toast and finishes.
		c.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals("分享成功", toast());
		assertTrue(c.get().isFinishing());
	}

	/**
	 * No login: the push-message path needs only the two extras.
	 */
	@Test
	public void pushMessageShareGoesToWeChatInItsModeAndToQqThroughItsApp() throws Exception {
		ShareToActivity a = Robolectric.buildActivity(ShareToActivity.class,
				new Intent().putExtra("shareFriend", "pushMsg").putExtra("pushMsgContent", "五一加班车开售")).setup().get();
		a.findViewById(R.id.btn_weixin_share).performClick();
		Intent wx = next(a);
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// weixinfen carries the share mode and weixintongzhi the message text that the WeChat
		// entry screen receives.
		assertEquals("pushMsg", wx.getStringExtra("weixinfen"));
		assertEquals("五一加班车开售", wx.getStringExtra("weixintongzhi"));
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
		assertEquals(View.VISIBLE, entry.findViewById(R.id.ll_share_to).getVisibility());
		// a picked scene fetches the logo and sends the share (not left to a later test); WeChat answers to the manifest's alias
		entry.findViewById(R.id.btn_wexinshare_friend).performClick();
		// The click's outgoing intent is read from the first screen's queue and names the alias in
		// the jxphone package, not the WXEntryActivity class imported here.
		assertEquals("cn.ralledor.jxphone.wxapi.WXEntryActivity", next(a).getComponent().getClassName());

		a.findViewById(R.id.btn_qq_share).performClick();
		// No QQ client is installed in the test environment, so the QQ button only shows this
		// toast.
		assertEquals("请先安装QQ客户端", toast());
	}

	@Test
	public void campaignScreensShowTheirOutcomeAndGoBack() throws Exception {
		// Built through Gson so the JSON keys set the fields; gotcoupon true selects the success
		// layout.
		JihuoResult won = new Gson().fromJson("{\"isopen\":true,\"lottery\":true,\"gotcoupon\":true}", JihuoResult.class);
		JiHuoPhoneActivity jihuo = Robolectric.buildActivity(JiHuoPhoneActivity.class, new Intent().putExtra("result", won))
				.setup().get();
		assertEquals(View.VISIBLE, jihuo.findViewById(R.id.huodong_success_linear).getVisibility());
		jihuo.findViewById(R.id.btn_gotohome).performClick();
		// Result code 100 tells the caller the user chose to go home.
		assertEquals(100, shadowOf(jihuo).getResultCode());

		JihuoResult lost = new Gson().fromJson("{\"isopen\":true,\"lottery\":true,\"gotcoupon\":false}", JihuoResult.class);
		BindOfCellPhoneNumberActivity bind = Robolectric.buildActivity(BindOfCellPhoneNumberActivity.class,
				new Intent().putExtra("result", lost)).setup().get();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.huodong_fail_linear).getVisibility());
		// isShown is false if the view or any of its ancestors is not visible, which is stricter
		// than checking the view's own visibility.
		assertFalse(bind.findViewById(R.id.huodong_success_linear).isShown());
		assertEquals("绑定成功", text(bind, R.id.tv_title));
	}
}
