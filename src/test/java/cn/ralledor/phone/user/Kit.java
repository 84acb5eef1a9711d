/*
 * Helpers shared by the user tests: waiting on conditions, reading views and toasts, and preparing
 * accounts. account adds a user record to StandInServer's "users" list; loggedIn builds on it by
 * also saving a matching VipUser with a server-issued token and setting CoachState.isLoaded, which
 * is the state a real login leaves. stored and smsCode read back what the app and the server kept.
 */
package cn.ralledor.phone.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import standin.host.MainThread;
import standin.server.StandInServer;

/** Waits for the stand-in server's answers; accounts on the server and in the app's store. */
public class Kit {

	public static void until(BooleanSupplier condition) throws Exception {
		// Fails the test with "timed out" when runUntil reports that the condition never held.
		assertTrue("timed out", MainThread.runUntil(condition));
	}

	/** As until, the main thread's clock running 100 ms a step (countdowns). */
	public static void untilTicking(BooleanSupplier condition) throws Exception {
		// At most 800 steps, each sleeping 25 ms for background work and advancing the main
		// looper's clock by 100 ms; a countdown going from 180 to 178 seconds thus needs about 20
		// steps.
		for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static String toast() {
		// Returns null until some toast has been shown; otherwise the latest toast's view must be
		// a TextView.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static StandInServer server() {
		return StandInServer.get();
	}

	/** An active account on the server with this phone (its username) and password. */
	public static JsonObject account(String phone, String password) {
		JsonObject u = new JsonObject();
		// The id is "k" plus the phone, so "13800000001" gives "k13800000001", which is the userid
		// passenger fixtures refer to.
		u.addProperty("id", "k" + phone);
		for (String f : new String[] { "username", "phonenum" }) {
			u.addProperty(f, phone);
		}
		u.addProperty("password", password);
		for (String f : new String[] { "email", "usernickname", "realname", "idnum" }) {
			u.addProperty(f, "");
		}
		// Sex "-1" stands for no gender given, and loginerrors starts at 0; the login tests watch
		// it count failed passwords.
		u.addProperty("sex", "-1");
		u.addProperty("cardtype", "1");
		u.addProperty("active", true);
		u.addProperty("loginerrors", 0);
		server().list("users").add(u);
		return u;
	}

	/** The account logged in on the app, as a login leaves it. */
	public static JsonObject loggedIn(String phone, String password) {
		JsonObject u = account(phone, password);
		VipUser v = new VipUser();
		v.setUserid(u.get("id").getAsString());
		v.setUsername(phone);
		v.setPhonenum(phone);
		v.setSex("-1");
		// The token comes from the server for this record, so requests made with it are accepted
		// as this user's.
		v.setClienttoken(server().issueToken(u));
		MyApplication.initDbHelper().saveObject(v);
		// The flag is set by hand because no login screen runs here.
		CoachState.isLoaded = true;
		return u;
	}

	public static VipUser stored() {
		return MyApplication.initDbHelper().a(VipUser.class);
	}

	/** The last code the server "sent by SMS" to the phone. */
	public static String smsCode(String phone) {
		JsonObject sms = server().find("smscodes", "phonenum", phone);
		// Null until a code has been requested for the phone, which lets callers poll on it.
		return sms == null ? null : sms.get("code").getAsString();
	}
}
