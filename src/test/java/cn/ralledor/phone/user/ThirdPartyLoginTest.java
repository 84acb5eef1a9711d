/*
 * Tests the login screen's QQ, Weibo and WeChat sign-ins. Each test sets up the SDK's next answer,
 * clicks the button and waits for the login to finish. It then uses assertLoggedInAs to match the
 * server's account for the openid against the stored user. WeChat's answer goes through
 * WXEntryActivity, which leaves the code in CoachState.wxAuthCode, and the login completes only
 * after it is paused and resumed.
 */
package cn.ralledor.phone.user;

import static cn.ralledor.phone.user.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;
import cn.ralledor.phone.wxapi.WXEntryActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class ThirdPartyLoginTest {

	private static ActivityController<UserLoginAcitivty> loginScreen() {
		return Robolectric.buildActivity(UserLoginAcitivty.class, new Intent().putExtra("loginfrom", 2)).setup();
	}

	/** The account the server made for the sign-in is the one stored as logged in. */
	private static void assertLoggedInAs(String openidField, String openid, String username) {
		// The account is looked up by the openid field the service uses. For WeChat that field is
		// also "qqopenid".
		JsonObject u = server().find("users", openidField, openid);
		assertEquals(u.get("id").getAsString(), stored().getUserid());
		assertEquals(u.get("clienttoken").getAsString(), stored().getClienttoken());
		assertEquals(username, stored().getUsername());
	}

	@Test
	public void qqLogin() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Robolectric's package manager starts with no other apps, so the QQ package is registered
		// before the button is clicked.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		// This queues the openid, nickname and gender that the next QQ sign-in answers with.
		com.tencent.connect.auth.QQAuth.answerNextLogin("qq-openid-1", "小明", "女");
		UserLoginAcitivty a = loginScreen().get();
		a.findViewById(R.id.btn_qq_login).performClick();
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertLoggedInAs("qqopenid", "qq-openid-1", "小明");
		// The gender text "女" is stored as "0".
		assertEquals("0", stored().getSex());
	}

	@Test
	public void weiboLogin() throws Exception {
		com.sina.weibo.sdk.a.b.answerNextLogin("20002", "weibo-token");
		UserLoginAcitivty a = loginScreen().get();
		a.findViewById(R.id.btn_weibo_login).performClick();
		until(a::isFinishing);
		// The first value queued is the openid the account is found by. The username is "微博用户"
		// followed by that same value, and the stored sex is "1".
		assertLoggedInAs("sinaopenid", "20002", "微博用户20002");
		assertEquals("1", stored().getSex());
	}

	@Test
	public void weChatLogin() throws Exception {
		ActivityController<UserLoginAcitivty> login = loginScreen();
		login.get().findViewById(R.id.btn_weixin_login).performClick();
		Intent start = shadowOf(login.get()).getNextStartedActivity();
		// The button opens WXEntryActivity itself, not another app.
		assertEquals(WXEntryActivity.class.getName(), start.getComponent().getClassName());
		ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, start).setup();
		// The answer is started on the application, not on an activity, so the wait polls the
		// application's shadow.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// WeChat answers to <package>.wxapi.WXEntryActivity: the manifest's alias of the app's screen
		assertEquals(WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(answer, 0).activityInfo.targetActivity);
		// The answer is delivered to the same WXEntryActivity as a new Intent, so that instance
		// handles it and finishes.
		wx.newIntent(answer);
		until(wx.get()::isFinishing);
		assertEquals("standin-wx-code", CoachState.wxAuthCode);
		// The login is paused and resumed as if returning from WXEntryActivity; only then does it
		// use the code and finish.
		login.pause().resume();
		until(login.get()::isFinishing);
		// The WeChat openid is "wx-" followed by the auth code, and it is stored in "qqopenid".
		assertLoggedInAs("qqopenid", "wx-standin-wx-code", "微信用户");
	}
}
