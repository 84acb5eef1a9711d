/*
 * Edits a logged-in user's account through three screens and checks the result both on
 * StandInServer's user record and in the app's stored VipUser. Each test first calls Kit.loggedIn,
 * so the screens start with a token the server accepts. Typed values go straight into the views,
 * and every server round trip is awaited with until on a toast, a finishing screen or a list size.
 * The record returned by loggedIn is the server's live object, so the server's changes can be read
 * from it directly.
 */
package cn.ralledor.phone.user;

import static cn.ralledor.phone.user.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.user.ui.AccountInforActivity;
import cn.ralledor.phone.user.ui.ModifyPhoneActivity;
import cn.ralledor.phone.user.ui.RiderManagerActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class AccountTest {

	@Test
	public void accountDetailsAreEditedAndSaved() throws Exception {
		JsonObject u = loggedIn("13800000031", "secret12");
		AccountInforActivity a = Robolectric.buildActivity(AccountInforActivity.class).setup().get();
		// The account field shows the phone used as the username, and a sex of "-1" shows as the
		// not-filled gender text.
		assertEquals("13800000031", text(a, R.id.et_realaccount));
		assertEquals("不填写", text(a, R.id.et_gender));
		// A six-character nickname breaks the 2 to 5 character rule, so the first commit stops at
		// a toast and nothing is saved.
		type(a, R.id.et_nikename, "小张同学你好");
		type(a, R.id.et_name, "张三");
		type(a, R.id.et_card, "360102199001011234");
		a.findViewById(R.id.btn_commit_reset).performClick();
		until(() -> "昵称的长度2~5个字符！".equals(toast()));
		type(a, R.id.et_nikename, "小张");
		a.findViewById(R.id.ll_choice_gender).performClick();
		Dialog genders = ShadowDialog.getLatestDialog();
		// Choosing male in the gender dialog updates the field at once; the save then sends sex
		// "1".
		genders.findViewById(R.id.gender_man).performClick();
		assertEquals("男", text(a, R.id.et_gender));
		a.findViewById(R.id.btn_commit_reset).performClick();
		until(a::isFinishing);
		assertEquals("张三", u.get("realname").getAsString());
		assertEquals("1", u.get("sex").getAsString());
		assertEquals("小张", u.get("usernickname").getAsString());
		// The ID number is checked in the local store, which the save also updates.
		assertEquals("360102199001011234", stored().getIdnum());
	}

	@Test
	public void phoneIsChangedWithTheCodeSentToTheNewOne() throws Exception {
		JsonObject u = loggedIn("13800000032", "secret12");
		ModifyPhoneActivity a = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
		assertTrue(text(a, R.id.tv_bindphonenum).contains("13800000032"));
		// A ten-digit number is rejected before any code is sent, and the button stays enabled for
		// another try.
		type(a, R.id.et_phone_num, "1390000003");
		a.findViewById(R.id.btn_get_code).performClick();
		until(() -> "手机号码不正确 ".equals(toast()));
		assertTrue(a.findViewById(R.id.btn_get_code).isEnabled());
		type(a, R.id.et_phone_num, "13900000032");
		a.findViewById(R.id.btn_get_code).performClick();
		// The countdown text appears once the code request for the new number has succeeded.
		until(() -> text(a, R.id.btn_get_code).equals("180秒后重新获取"));
		// The code is read from the server's "smscodes" entry for the new number, not for the old
		// one.
		type(a, R.id.et_check_code, smsCode("13900000032"));
		a.findViewById(R.id.tv_resetphone_commit).performClick();
		until(a::isFinishing);
		assertEquals("13900000032", u.get("phonenum").getAsString());
		assertEquals("13900000032", stored().getPhonenum());
	}

	@Test
	public void savedPassengersAreListedAndDeleted() throws Exception {
		JsonObject u = loggedIn("13800000033", "secret12");
		// Two passengers, ids 901 and 902, are added with the account's id as their userid, so the
		// list request returns both.
		String[][] riders = { { "901", "李四", "360102199202021234" }, { "902", "王五", "360102199303031234" } };
		for (String[] r : riders) {
			JsonObject p = new JsonObject();
			p.addProperty("id", r[0]);
			p.addProperty("userid", u.get("id").getAsString());
			p.addProperty("name", r[1]);
			p.addProperty("idnum", r[2]);
			p.addProperty("cardtype", "1");
			p.addProperty("cardtypeval", "身份证");
			p.addProperty("email", "");
			p.addProperty("phonenum", "13700000033");
			server().list("passengers").add(p);
		}
		RiderManagerActivity a = Robolectric.buildActivity(RiderManagerActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// The list is filled after an asynchronous request, so the count is polled.
		until(() -> lv.getAdapter().getCount() == 2);
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", ((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.btn_del).performClick();
		// Deleting asks for confirmation; btn_right confirms, and the row disappears only after
		// the server removes passenger 901.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		until(() -> lv.getAdapter().getCount() == 1);
		assertEquals(null, server().find("passengers", "id", "901"));
		assertEquals("王五", ((android.widget.TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString());
	}
}
