/*
 * Exercises the rider and contact editors that feed the order form: adding a new rider from the
 * form, changing a saved rider on the server, a guest adding a rider locally and picking it, and
 * editing the order's contact. The tests open the form as the schedule list does, follow each
 * started intent into its editor with open, type into fields with focus set, and then resume the
 * form to check what it took back. Rider changes are checked both on the server's passenger list
 * and in CoachState.oftenUseItems and oftenUseList, the lists the form and the rider list share.
 */
package cn.ralledor.phone.coach.order;

import static cn.ralledor.phone.coach.order.OrderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.ui.AddRiderActivity;
import cn.ralledor.phone.coach.order.ui.AppendRiderActivity;
import cn.ralledor.phone.coach.order.ui.OrderActivity;
import cn.ralledor.phone.coach.order.ui.UpdateRiderActivity;
import cn.ralledor.phone.coach.order.view.ContactReviseActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class PassengerTest {

	@Before
	public void setUp() {
		reset();
	}

	private ActivityController<OrderActivity> openForm() throws InterruptedException {
		// No insurance, so rider prices and checks don't depend on it.
		MyApplication.initDbHelper().a("premium", "0.00");
		CoachState.webSchedule = schedule(0);
		// Built without the extras that OrderFormTest passes.
		ActivityController<OrderActivity> form = Robolectric.buildActivity(OrderActivity.class).setup();
		// The rider editor's card-type sheet needs the card types, which the form fetches when it
		// opens, so the form is only handed over once they are stored.
		assertTrue(runUntil(() -> !MyApplication.initDbHelper().getString(CoachParamKeys.cardTypeListKey, "").isEmpty()));
		return form;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails if the app started another screen than the one the test expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		EditText field = a.findViewById(id);
		field.setText(text);
		// The editors' handlers run with a focused field, as after real typing.
		shadowOf(a).setCurrentFocus(field);
	}

	/** Taps the row of a dialog that shows this text (the card-type sheet). */
	private static void tapText(View v, String text) {
		// Walks the view tree depth first and clicks every TextView whose text matches, not only
		// the first one.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tapText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	@Test
	public void riderAddedFromTheOrderFormIsSavedWithItsCardTypeAndJoinsTheOrder() throws Exception {
		login("u-add", "孙七", "13800000005");
		ActivityController<OrderActivity> form = openForm();
		// The user has no saved riders, so this tap opens AppendRiderActivity; in OrderFormTest,
		// with one saved passenger, it opens AddRiderActivity.
		form.get().findViewById(R.id.tv_add_rider).performClick();
		form.pause();
		AppendRiderActivity add = open(AppendRiderActivity.class, shadowOf(form.get()).getNextStartedActivity());
		// The new rider's name is filled in from the logged-in user.
		assertEquals("孙七", text((TextView) add.findViewById(R.id.et_name)));
		add.findViewById(R.id.tv_cert_type_sel).performClick();
		// The sheet is a dialog, so its rows are found by text in the dialog's own window.
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "护照");
		assertEquals("护照", text((TextView) add.findViewById(R.id.tv_cert_type_sel)));
		type(add, R.id.et_card_num, "E12345678");
		add.findViewById(R.id.btn_ok).performClick();
		// The screen closes only after the server has saved the rider.
		assertTrue(runUntil(add::isFinishing));

		JsonObject saved = server().find("passengers", "idnum", "E12345678");
		assertEquals("u-add", saved.get("userid").getAsString());
		assertEquals("孙七", saved.get("name").getAsString());
		// Choosing 护照, the passport, is stored as card type "2".
		assertEquals("2", saved.get("cardtype").getAsString());
		// On resume the form picks up the rider that was just added.
		form.resume();
		LinearLayout rows = form.get().findViewById(R.id.ll_riders);
		assertEquals(1, rows.getChildCount());
		assertEquals("E12345678", text((TextView) rows.getChildAt(0).findViewById(R.id.tv_card_id)));
	}

	@Test
	public void savedRiderIsChangedOnTheServer() throws Exception {
		login("u-upd", "周八", "13800000006");
		// A saved passenger with id 601, whom the edit screen updates by that id.
		passenger("u-upd", "601", "周八", "360102198512124565", "13800000006");
		AddRiderActivity riders = open(AddRiderActivity.class, new Intent(MyApplication.getInstance(), AddRiderActivity.class));
		ListView list = riders.findViewById(R.id.lv_passengers);
		assertTrue(runUntil(() -> list.getChildCount() == 1));
		// The edit area of the row opens the update screen for that passenger rather than
		// selecting it.
		list.getChildAt(0).findViewById(R.id.rl_edit).performClick();
		UpdateRiderActivity edit = open(UpdateRiderActivity.class, shadowOf(riders).getNextStartedActivity());
		assertEquals("360102198512124565", text((TextView) edit.findViewById(R.id.et_card_num)));
		type(edit, R.id.et_phone, "13911112222");
		edit.findViewById(R.id.btn_ok).performClick();
		assertTrue(runUntil(edit::isFinishing));
		// The server's stored passenger is changed in place.
		assertEquals("13911112222", server().find("passengers", "id", "601").get("phonenum").getAsString());
		// The shared list the form reads is updated too, so the form needs no reload to see the
		// new phone.
		assertEquals("13911112222", CoachState.oftenUseItems.get(0).getMobile());
		assertEquals("修改成功", toast());
	}

	@Test
	public void guestAddsARiderOnTheRiderListAndPicksIt() throws Exception {
		AddRiderActivity riders = open(AddRiderActivity.class,
				new Intent(MyApplication.getInstance(), AddRiderActivity.class).putExtra("source", "orderforme"));
		riders.findViewById(R.id.btn_add_passenger).performClick();
		// The add form is a fragment; running the main looper commits it so its fields can be
		// found.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(riders, R.id.et_name, "吴九");
		type(riders, R.id.et_card_num, "360102201005057892");
		type(riders, R.id.et_phone, "13800000007");
		// The add fragment has its own OK button, separate from the list's, so it is found inside
		// the fragment's view.
		riders.getSupportFragmentManager().findFragmentById(R.id.fl_addrider).getView().findViewById(R.id.btn_ok).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, CoachState.oftenUseItems.size());
		// A guest rider gets vipid "0" and is kept only in the local list.
		assertEquals("0", CoachState.oftenUseItems.get(0).getVipid());

		// Going back from the add fragment shows the rider list again.
		riders.getSupportFragmentManager().popBackStackImmediate();
		ListView list = riders.findViewById(R.id.lv_passengers);
		assertTrue(runUntil(() -> list.getChildCount() == 1));
		list.getChildAt(0).findViewById(R.id.cb_select).performClick();
		riders.findViewById(R.id.btn_ok).performClick();
		assertEquals("吴九", CoachState.oftenUseList.get(0).getName());
		// Confirming the choice starts the order form, with the picked rider in
		// CoachState.oftenUseList.
		assertEquals(OrderActivity.class.getName(), shadowOf(riders).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactEditorChangesTheOrdersContact() throws Exception {
		login("u-contact", "郑十", "13800000008");
		ActivityController<OrderActivity> form = openForm();
		// Tapping the contact area opens the contact editor for the form.
		form.get().findViewById(R.id.ll_contact).performClick();
		form.pause();
		ContactReviseActivity revise = open(ContactReviseActivity.class, shadowOf(form.get()).getNextStartedActivity());
		// The editor starts from the form's contact, which is the logged-in user.
		assertEquals("郑十", text((TextView) revise.findViewById(R.id.et_name)));
		type(revise, R.id.et_name, "钱九");
		type(revise, R.id.et_phone, "13700000009");
		type(revise, R.id.et_email, "qj@example.com");
		revise.findViewById(R.id.btn_ok).performClick();
		// Confirming finishes at once, with no server call to wait for.
		assertTrue(revise.isFinishing());
		// The new contact reaches the form when it resumes.
		form.resume();
		assertEquals("钱九", text((TextView) form.get().findViewById(R.id.ed_contact_name)));
		assertEquals("13700000009", text((TextView) form.get().findViewById(R.id.ed_contact_phone)));
		assertEquals("qj@example.com", text((TextView) form.get().findViewById(R.id.tv_contact_email)));
	}
}
