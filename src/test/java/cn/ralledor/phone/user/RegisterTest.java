/*
 * Runs the sign-up and activation screens under Robolectric, with the Kit helpers for typing,
 * waiting and reading the server's and the stored user's records. A test opens the login, follows
 * its sign-up link into RegisterActivity and fills the form with fill. activate then types the
 * code the server holds for the phone and hands the register screen's result back to the login,
 * which logs in. One test reaches activation from an inactive account's login instead, one walks
 * the form's refusals, and one checks the password strength bar.
 */
package cn.ralledor.phone.user;

import static cn.ralledor.phone.user.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.user.ui.RegisterActivity;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;
import cn.ralledor.phone.user.view.LoginFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class RegisterTest {

	/**
	 * Every field is set on each call, so when one activity is reused for several cases nothing
	 * from the last case remains. The click only starts validation; callers wait for its toast or
	 * page change with until.
	 */
	private static void fill(Activity a, String phone, String password, String repeat, String name, String card, String email) {
		type(a, R.id.et_phone_num, phone);
		type(a, R.id.et_password, password);
		type(a, R.id.et_repassword, repeat);
		type(a, R.id.et_name, name);
		type(a, R.id.et_card, card);
		type(a, R.id.et_email, email);
		a.findViewById(R.id.btn_register).performClick();
	}

	/** The activation step: the code sent to the phone, then back to the login, which logs in. */
	private static void activate(UserLoginAcitivty login, Intent started, RegisterActivity a, String phone) throws Exception {
		// Both must hold before typing: the second step must be visible, and smsCode must no
		// longer give null, or null would be typed as the code.
		until(() -> a.findViewById(R.id.ll_register_two).getVisibility() == View.VISIBLE && smsCode(phone) != null);
		assertTrue(text(a, R.id.tv_phone_num).contains(phone));
		type(a, R.id.et_check_code, smsCode(phone));
		a.findViewById(R.id.btn_commit).performClick();
		until(a::isFinishing);
		// Robolectric does not pass one built activity's result to another. The result code (1)
		// and intent are checked here and then handed to the login by hand, with the same Intent
		// the login started.
		assertEquals(1, shadowOf(a).getResultCode());
		shadowOf(login).receiveResult(started, 1, shadowOf(a).getResultIntent());
		// The login finishing on its own after the result shows that it logged in without further
		// input.
		until(login::isFinishing);
		JsonObject u = server().find("users", "phonenum", phone);
		assertTrue(u.get("active").getAsBoolean());
		// The stored token equals the server's, so the session belongs to the account that was
		// just activated.
		assertEquals(u.get("clienttoken").getAsString(), stored().getClienttoken());
	}

	/** The activation's answer sends later logins to the user centre (a static of the login); a new start has "Home". */
	@After
	public void tearDown() {
		LoginFragment.targetPage = "Home";
	}

	@Test
	public void registerThenActivateWithTheSmsCodeLogsInAfterAWrongCode() throws Exception {
		// Entering through the sign-up link yields the Intent that activate later needs for
		// receiveResult.
		UserLoginAcitivty login = Robolectric.buildActivity(UserLoginAcitivty.class).setup().get();
		login.findViewById(R.id.tv_sigh_up).performClick();
		Intent started = shadowOf(login).getNextStartedActivity();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		fill(a, "13800000021", "secret12", "secret12", "张三", "360102199001011234", "zs@mail.example");
		// a wrong code shows the server's message and clears the field; the right one then activates
		until(() -> smsCode("13800000021") != null);
		// This always picks a code that differs from the real one. If the server's code is
		// "000000" it types "111111", and otherwise "000000".
		type(a, R.id.et_check_code, "000000".equals(smsCode("13800000021")) ? "111111" : "000000");
		a.findViewById(R.id.btn_commit).performClick();
		until(() -> "校验码错误".equals(toast().trim()));
		// A refused code empties the field, so the right code is typed into a blank field.
		assertEquals("", text(a, R.id.et_check_code));
		activate(login, started, a, "13800000021");
		JsonObject u = server().find("users", "phonenum", "13800000021");
		// The server's record keeps the password and real name exactly as typed.
		assertEquals("secret12", u.get("password").getAsString());
		assertEquals("张三", u.get("realname").getAsString());
		// The email comes from the stored user, so the registration's data reaches the local
		// login.
		assertEquals("zs@mail.example", stored().getEmail());
	}

	@Test
	public void loginOfAnInactiveAccountGoesToItsActivation() throws Exception {
		JsonObject u = account("13800000022", "secret12");
		// The account is marked inactive before any screen is built, so the login below meets an
		// inactive account.
		u.addProperty("active", false);
		UserLoginAcitivty login = Robolectric.buildActivity(UserLoginAcitivty.class).setup().get();
		type(login, R.id.et_name, "13800000022");
		type(login, R.id.et_password, "secret12");
		login.findViewById(R.id.btn_login).performClick();
		// peek waits without taking the Intent, so getNextStartedActivity can still take it on the
		// next line.
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		// The activation screen gets the account's server id under "userId".
		assertEquals(u.get("id").getAsString(), started.getStringExtra("userId"));
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		activate(login, started, a, "13800000022");
	}

	@Test
	public void formChecksAndTheServersRefusalKeepTheFirstStep() throws Exception {
		// This account makes the last case fail at the server rather than in the form.
		account("13800000023", "secret12");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds the six fields and the toast it should give, and breaks exactly one rule.
		// Examples are a ten-digit phone, "secret13" against "secret12", a digit in "张3", "Tom"
		// under four letters, "-" in "36-01", and no "@" in "ab.cn". The last row passes every
		// form check but is refused as already registered.
		String[][] cases = { { "1380000002", "secret12", "secret12", "张三", "3601", "a@b.cn", "手机号码不正确" },
				{ "13800000024", "secret12", "secret13", "张三", "3601", "a@b.cn", "两次密码输入不一致" },
				{ "13800000024", "secret12", "secret12", "张3", "3601", "a@b.cn", "姓名不可以包含数字,请重新填写" },
				{ "13800000024", "secret12", "secret12", "Tom", "3601", "a@b.cn", "英文姓名4~30个英文" },
				{ "13800000024", "secret12", "secret12", "张三", "36-01", "a@b.cn", "证件号码不可以包含特殊字符,请重新填写" },
				{ "13800000024", "secret12", "secret12", "张三", "3601", "ab.cn", "邮箱格式不正确" },
				{ "13800000023", "secret12", "secret12", "张三", "3601", "a@b.cn", "该手机号已注册" } };
		for (String[] c : cases) {
			fill(a, c[0], c[1], c[2], c[3], c[4], c[5]);
			// There is no trim here. Every expected message differs from the one before, so a
			// stale toast from the previous case cannot end the wait early.
			until(() -> c[6].equals(toast()));
		}
		assertEquals(View.GONE, a.findViewById(R.id.ll_register_two).getVisibility());
		// find gives null, so no case created the new phone's account.
		assertEquals(null, server().find("users", "phonenum", "13800000024"));
	}

	@Test
	public void passwordStrengthBarFollowsTheKindsOfCharacters() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// This is the colour of a lit bar. Each bar is compared against it.
		int on = a.getResources().getColor(R.color.passwordtip_true);
		int[] bars = { R.id.tv_passwordtipn, R.id.tv_passwordtipm, R.id.tv_passwordtips };
		// Digits only, letters and digits, and letters, digits and "#" should light only bar 0, 1
		// and 2 respectively. For example, "abc123" lights tv_passwordtipm and leaves the other
		// two unlit.
		String[] passwords = { "123456", "abc123", "abc12#" };
		for (int i = 0; i < 3; i++) {
			type(a, R.id.et_password, passwords[i]);
			for (int j = 0; j < 3; j++) {
				// This assumes each bar's background is a ColorDrawable; any other drawable would
				// throw a ClassCastException.
				int color = ((ColorDrawable) a.findViewById(bars[j]).getBackground()).getColor();
				assertEquals(passwords[i] + " bar " + j, i == j, color == on);
			}
		}
	}
}
