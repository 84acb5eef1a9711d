/*
 * Tests the home screen's user tab, the suggestion form it opens, and MyBus365Activity, which logs
 * in within its own screen. userTab builds HomeGroupActivity with LocalActivities enabled, opens
 * the user tab and gives it the group as its parent, so screens the tab starts through its parent
 * show on the group's shadow. Login state is read back both from CoachState.isLoaded and from the
 * stored user, whose id and token are "" after logout.
 */
package cn.ralledor.phone.user;

import static cn.ralledor.phone.user.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.ui.HomePageUserActivity;
import cn.ralledor.phone.user.ui.AccountInforActivity;
import cn.ralledor.phone.user.ui.MyBus365Activity;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;
import cn.ralledor.phone.user.ui.UserSuggestActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.host.LocalActivities;
import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class UserCenterTest {

	/** The user tab, as the home screen shows it. */
	private static Activity userTab() throws Exception {
		// This is enabled before the group is built, because the group hosts its tabs through
		// getLocalActivityManager.
		LocalActivities.enable();
		HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
		home.findViewById(R.id.tab_tv_self).performClick();
		Activity tab = home.getLocalActivityManager().getCurrentActivity();
		// The test stops here if the self tab shows some other page.
		assertEquals(HomePageUserActivity.class, tab.getClass());
		// on a device the group is the tab's parent; Robolectric's local activity has none
		shadowOf(tab).setParent(home);
		return tab;
	}

	@Test
	public void logoutFromTheUserTabClearsTheStoredUser() throws Exception {
		// Logout needs a logged-in user to clear.
		loggedIn("13800000041", "secret12");
		Activity tab = userTab();
		tab.findViewById(R.id.btn_logout).performClick();
		// These are checked right after the click with no wait, so logout clears the state before
		// performClick returns.
		assertFalse(CoachState.isLoaded);
		assertEquals("", stored().getUserid());
		assertEquals("", stored().getClienttoken());
		// The login is started for a result through the parent, which is why userTab sets the
		// parent.
		Intent login = shadowOf(tab.getParent()).getNextStartedActivityForResult().intent;
		assertEquals(UserLoginAcitivty.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void suggestionFromTheUserTabIsStored() throws Exception {
		Activity tab = userTab();
		tab.findViewById(R.id.ll_user_suggestion).performClick();
		// Unlike the login, the suggestion screen is started by the tab itself, so it is read from
		// the tab's shadow.
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(UserSuggestActivity.class.getName(), next.getComponent().getClassName());
		UserSuggestActivity a = Robolectric.buildActivity(UserSuggestActivity.class, next).setup().get();
		// Sending an empty form must give the first message.
		a.findViewById(R.id.btn_commint).performClick();
		until(() -> "请先填写宝贵的意见和建议~".equals(toast()));
		type(a, R.id.et_suggestcontent, "希望增加夜班车");
		// "12345" is not a valid phone number, so the second message must follow.
		type(a, R.id.et_suggestcontact, "12345");
		a.findViewById(R.id.btn_commint).performClick();
		until(() -> "请输入正确的手机号".equals(toast()));
		type(a, R.id.et_suggestcontact, "13800000042");
		a.findViewById(R.id.btn_commint).performClick();
		// The confirming dialog must be showing and must contain btn_ok before the stored
		// suggestion is read.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		// The newest suggestion is the last entry of the server's list.
		JsonObject s = server().list("suggestions").get(server().list("suggestions").size() - 1).getAsJsonObject();
		assertEquals("希望增加夜班车", s.get("content").getAsString());
		assertEquals("13800000042", s.get("phone").getAsString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Pressing OK in the dialog closes the form.
		assertTrue(a.isFinishing());
	}

	@Test
	public void myBus365LogsInInPlaceOpensTheAccountRowsAndLogsOut() throws Exception {
		JsonObject u = account("13800000043", "secret12");
		// This is built directly, with no user logged in, so the screen starts with its own login
		// form.
		MyBus365Activity a = Robolectric.buildActivity(MyBus365Activity.class).setup().get();
		type(a, R.id.et_name, "13800000043");
		type(a, R.id.et_password, "secret12");
		a.findViewById(R.id.btn_login).performClick();
		until(() -> CoachState.isLoaded);
		assertEquals(u.get("id").getAsString(), stored().getUserid());
		// After logging in, the same screen becomes the account page. The right button becomes
		// "注销" and the title becomes "账户信息".
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_right).getVisibility());
		assertEquals("注销", text(a, R.id.btn_right));
		assertEquals("账户信息", a.getTitle().toString());
		a.findViewById(R.id.ll_user).performClick();
		assertEquals(AccountInforActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The "注销" button both logs out and closes the screen, which the next three checks
		// confirm.
		a.findViewById(R.id.btn_right).performClick();
		assertTrue(a.isFinishing());
		assertFalse(CoachState.isLoaded);
		assertEquals("", stored().getUserid());
	}
}
