/*
 * Exercises the login screen against StandInServer: a password login, failed passwords leading to
 * a captcha, local form checks, and the SMS code login. loginScreen opens the screen with a
 * loginfrom of 2, and login types the name and password into it and presses the login button.
 * Every test creates its account with a different phone number, so the records in the shared
 * server lists do not clash. Results are read from toasts, from the stored VipUser and CoachState,
 * and from the server's account record.
 */
package cn.ralledor.phone.user;

import static cn.ralledor.phone.user.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class LoginTest {

	/** The login screen as a web page asks for it (loginfrom 2, for a result). */
	static UserLoginAcitivty loginScreen() {
		// The screen then finishes with RESULT_OK on success, which the first test checks.
		Intent i = new Intent().putExtra("loginfrom", 2);
		return Robolectric.buildActivity(UserLoginAcitivty.class, i).setup().get();
	}

	static void login(Activity a, String name, String password) {
		type(a, R.id.et_name, name);
		type(a, R.id.et_password, password);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void passwordLoginStoresTheUserAndItsPassengersAndReturnsToTheCaller() throws Exception {
		JsonObject u = account("13800000001", "secret12");
		// Both passengers use userid "k13800000001", the id that account gives this phone, so the
		// login finds them.
		server().list("passengers").addAll(JsonParser.parseString("[{id:'kp1',userid:'k13800000001',name:'张三',"
				+ "idnum:'360102199001011234',cardtype:'1',cardtypeval:'身份证',email:'',phonenum:''},{id:'kp2',"
				+ "userid:'k13800000001',name:'李四',idnum:'360102199202021234',cardtype:'1',cardtypeval:'身份证',"
				+ "email:'',phonenum:''}]").getAsJsonArray());
		UserLoginAcitivty a = loginScreen();
		login(a, "13800000001", "secret12");
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("登录成功", toast());
		assertTrue(CoachState.isLoaded);
		assertEquals(u.get("id").getAsString(), stored().getUserid());
		// The stored token must match the one the server wrote into the account record at login.
		assertEquals(u.get("clienttoken").getAsString(), stored().getClienttoken());
		// the account's saved passengers reach the local table with the login, before any restart
		until(() -> new EntityDao<OftenUse>(OftenUse.class).query(false, "vipid='k13800000001'", null, null, null, null)
				.size() == 2);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndRepeatedFailuresTheCaptcha() throws Exception {
		JsonObject u = account("13800000002", "secret12");
		UserLoginAcitivty a = loginScreen();
		login(a, "13800000002", "wrong123");
		until(() -> "用户名或密码错误".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closed at the answer
		// One failure shows no captcha.
		assertEquals(View.GONE, a.findViewById(R.id.ll_imageCode).getVisibility());
		login(a, "13800000002", "wrong123");
		// The count is read from the server record, showing that the second attempt reached the
		// server.
		until(() -> u.get("loginerrors").getAsInt() == 2);
		login(a, "13800000002", "wrong123");
		// The third failure makes the captcha row visible, together with a toast asking for the
		// image code.
		until(() -> a.findViewById(R.id.ll_imageCode).getVisibility() == View.VISIBLE);
		assertEquals("用户名或密码错误，请输入图片验证码", toast());
		ImageView captcha = (ImageView) a.findViewById(R.id.img_imageCode);
		until(() -> captcha.getDrawable() != null);

		// With the captcha shown, even the right password is refused until an image code is typed.
		login(a, "13800000002", "secret12");
		until(() -> "请输入图片验证码".equals(toast()));
		// The first captcha the server issued holds the code the image shows.
		JsonObject c = server().list("captchas").get(0).getAsJsonObject();
		type(a, R.id.et_imageCode, c.get("code").getAsString());
		login(a, "13800000002", "secret12");
		until(a::isFinishing);
		assertEquals(u.get("id").getAsString(), stored().getUserid());
	}

	@Test
	public void formChecksStopTheLoginBeforeAnyRequest() throws Exception {
		JsonObject u = account("13800000003", "secret12");
		UserLoginAcitivty a = loginScreen();
		// Each row holds a name, a password and the toast expected for them; all five fail in the
		// form checks.
		String[][] cases = { { "abc", "secret12", "用户名不合法" }, { "138 00000003", "secret12", "用户名不可以包含空格,请重新填写" },
				{ "13800000003", "12345", "密码长度应该为6-20个字符" }, { "13800000003", "密码secret", "密码不能包含中文字符" },
				{ "13800000003", "", "请输入密码" } };
		for (String[] c : cases) {
			login(a, c[0], c[1]);
			until(() -> c[2].equals(toast()));
		}
		// The error count is still 0 and no token was issued, so none of the cases sent a request.
		assertEquals(0, u.get("loginerrors").getAsInt());
		assertTrue(!u.has("clienttoken"));
	}

	@Test
	public void smsDynamicPasswordLogin() throws Exception {
		JsonObject u = account("13800000004", "secret12");
		UserLoginAcitivty a = loginScreen();
		// Switches to the dynamic-password mode, which hides the forgot-password link.
		a.findViewById(R.id.tv_domain_phonepassword).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.tv_Forgot_Password).getVisibility());
		type(a, R.id.et_name, "13800000004");
		a.findViewById(R.id.tv_domain_Password).performClick();
		// The countdown label and the disabled state are set at the click, before the server
		// answers.
		assertEquals("180秒后重新获取", text(a, R.id.tv_domain_Password));
		assertTrue(!a.findViewById(R.id.tv_domain_Password).isEnabled());
		until(() -> smsCode("13800000004") != null);
		// untilTicking advances the clock until the label has counted down two seconds; trim
		// allows for padding in the text.
		untilTicking(() -> text(a, R.id.tv_domain_Password).trim().equals("178秒后重新获取"));
		// The received code is typed into the password field, which this mode uses for the code.
		type(a, R.id.et_password, smsCode("13800000004"));
		a.findViewById(R.id.btn_login).performClick();
		until(a::isFinishing);
		assertEquals(u.get("clienttoken").getAsString(), stored().getClienttoken());
		assertTrue(CoachState.flagEnabled);
	}
}
