/*
 * Covers resetting a forgotten password with an SMS code and changing the password while logged
 * in, checked on StandInServer's account record. The forgotten-password screen has two steps: a
 * code check that shows ll_rp_two and hides ll_rp_one, then the new password entry. A wrong code
 * keeps the first step and leaves the password unchanged. Changing the password must leave the
 * stored client token equal to the one now on the server record.
 */
package cn.ralledor.phone.user;

import static cn.ralledor.phone.user.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.user.ui.ChangePasswordActivity;
import cn.ralledor.phone.user.ui.ForgetSecretActivity;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class PasswordTest {

	@Test
	public void forgotPasswordSetsANewOneWithTheCodeSentToThePhone() throws Exception {
		JsonObject u = account("13800000011", "secret12");
		// Built without a loginfrom extra, because only the link to the reset screen is used here.
		UserLoginAcitivty login = Robolectric.buildActivity(UserLoginAcitivty.class).setup().get();
		login.findViewById(R.id.tv_Forgot_Password).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		ForgetSecretActivity a = Robolectric.buildActivity(ForgetSecretActivity.class, next).setup().get();
		type(a, R.id.et_phone_num, "13800000011");
		a.findViewById(R.id.btn_get_code).performClick();
		// The countdown label appears once the server has accepted the code request, and the
		// button stays disabled while it runs.
		until(() -> text(a, R.id.btn_get_code).equals("180秒后重新获取"));
		assertFalse(a.findViewById(R.id.btn_get_code).isEnabled());

		type(a, R.id.et_check_code, smsCode("13800000011"));
		a.findViewById(R.id.btn_commit1).performClick();
		// A correct code reveals the second step and renames the screen to the reset title.
		until(() -> a.findViewById(R.id.ll_rp_two).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.ll_rp_one).getVisibility());
		assertEquals("重置密码", a.getTitle().toString());
		type(a, R.id.et_password, "newpass1");
		type(a, R.id.et_repassword, "newpass1");
		a.findViewById(R.id.btn_commit2).performClick();
		until(a::isFinishing);
		assertEquals("newpass1", u.get("password").getAsString());
	}

	@Test
	public void wrongCheckCodeKeepsTheFirstStep() throws Exception {
		JsonObject u = account("13800000012", "secret12");
		ForgetSecretActivity a = Robolectric.buildActivity(ForgetSecretActivity.class).setup().get();
		type(a, R.id.et_phone_num, "13800000012");
		a.findViewById(R.id.btn_get_code).performClick();
		until(() -> smsCode("13800000012") != null);
		// Picks a code that surely differs from the one sent: "111111" if the sent code is
		// "000000", else "000000".
		type(a, R.id.et_check_code, "000000".equals(smsCode("13800000012")) ? "111111" : "000000");
		a.findViewById(R.id.btn_commit1).performClick();
		until(() -> "校验码错误 ".equals(toast()));
		assertEquals(View.GONE, a.findViewById(R.id.ll_rp_two).getVisibility());
		// The first step stays, and the stored password is still the original.
		assertEquals("secret12", u.get("password").getAsString());
	}

	@Test
	public void changePasswordKeepsTheSessionWithTheNewToken() throws Exception {
		JsonObject u = loggedIn("13800000013", "secret12");
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(a, R.id.et_secret_old, "secret12");
		type(a, R.id.et_secret_new, "newpass2");
		// The repeated password differs, so the change is refused locally with a mismatch toast.
		type(a, R.id.et_secret_reset, "newpass3");
		a.findViewById(R.id.btn_commit_reset).performClick();
		until(() -> "两次密码输入不一致".equals(toast()));
		type(a, R.id.et_secret_reset, "newpass2");
		a.findViewById(R.id.btn_commit_reset).performClick();
		until(a::isFinishing);
		assertEquals("newpass2", u.get("password").getAsString());
		// The server issues a new token with the change, and the app stores it, so the session
		// continues without a new login.
		assertEquals(u.get("clienttoken").getAsString(), stored().getClienttoken());
	}
}
