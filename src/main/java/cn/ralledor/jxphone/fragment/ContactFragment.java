/*
 * Edit form for an order contact person. loadData pre-fills the four fields from the message the
 * host activity holds, if there is one. On confirm, the fields are checked in a fixed order: name,
 * ID card, phone, then email. The first failing check shows a message and stops. When all pass,
 * the fragment pops itself, hands a new OrderContactPerson to the activity, saves it as a frequent
 * contact and hides the keyboard.
 */
package cn.ralledor.jxphone.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.OrderContactPerson;
import cn.ralledor.jxphone.storage.ConfigStore;
import cn.ralledor.jxphone.util.IdCardValidator;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.StringUtils;
import cn.ralledor.jxphone.util.ValidateUtils;

public class ContactFragment extends BaseFragment implements View.OnFocusChangeListener {

	/**
	 * Only these annotated buttons get this fragment as their click listener from injectViews; the
	 * other view fields are only filled in.
	 */
	@com.ta.a.b
	private Button btn_ok,btn_cance;
	private EditText et_name,et_card_num,et_phone,et_email;
	private LinearLayout ll1,ll2;
	
	/**
	 * A value that StringUtils.isBlank treats as blank becomes an empty string, so the field shows
	 * nothing for it.
	 */
	private String blankToEmpty(String val){
		return StringUtils.isBlank(val)? "":val;
	}
	
	@Override
	protected void loadData() {
		// A non-null message is cast to OrderContactPerson, so any other type throws here.
		Object msg= activity.getMsg();
		if(msg!=null){
			OrderContactPerson ocp= (OrderContactPerson) msg;
			et_name.setText(blankToEmpty(ocp.getPassengername()));
			et_phone.setText(blankToEmpty(ocp.getPassengerphone()));
			et_card_num.setText(blankToEmpty(ocp.getPassengerIdnum()));
			et_email.setText(blankToEmpty(ocp.getPassengeremail()));
		}
		// The phone field takes focus whether or not a message was found.
		et_phone.requestFocus();
	}

	/**
	 * 焦点切换空间的显示隐藏
	 * 
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_card_num:
			if (hasFocus) {
				// Zero-by-zero params collapse the row while the ID card field has focus; losing
				// focus restores full width and wrapped height.
				ll2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			} else {
				ll2.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// 继续处理ll1
		case R.id.et_email:
			// Reached for the email field and also by fall-through from the ID card case. So ID
			// card focus collapses both ll2 and ll1, while email focus collapses only ll1.
			if (hasFocus) {
				ll1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			} else {
				ll1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String name = et_name.getText().toString();
			String card_num = et_card_num.getText().toString();
			String phone = et_phone.getText().toString();
			String email = et_email.getText().toString();

			// Each press runs the checks in order and stops at the first failure, so only one
			// message is shown. Names are rejected for spaces or digits before their length is
			// checked.
			if (TextUtils.isEmpty(name)) {
				MyApplication.sendObjMessage("请输入姓名");
				et_name.requestFocus();
			} else if (StringChecker.containsSpace(name)) {
				MyApplication.sendObjMessage("姓名不可以包含空格,请重新填写");
				et_name.setFocusable(true);
			} else if (StringChecker.containsDigit(name)) {
				MyApplication.sendObjMessage("姓名不可以包含数字,请重新填写");
				et_name.setFocusable(true);
			} else if (StringChecker.isEnglish(name) == true
					&& (name.length() < 4 || name.length() > 30)) {
				MyApplication.sendObjMessage("英文姓名4~30个英文");
				et_name.requestFocus();
			} else if (StringChecker.isChinese(name) == true
					&& (name.length() < 2 || name.length() > 13)) {
				MyApplication.sendObjMessage("中文姓名2~15个汉字");
				et_name.requestFocus();
			} else if (TextUtils.isEmpty(card_num)) {
				MyApplication.sendObjMessage("请输入身份证号码");
				et_card_num.requestFocus();
			} else if (StringChecker.containsSpace(card_num)) {
				MyApplication.sendObjMessage("身份证号码不可以包含空格,请重新填写");
				et_card_num.setFocusable(true);
			} else if (StringChecker.containsSpecialChar(card_num)) {
				MyApplication.sendObjMessage("身份证号码不可以包含特殊字符,请重新填写");
				et_card_num.setFocusable(true);
			} else if (!IdCardValidator.isValid(card_num)) {
				MyApplication.sendObjMessage("请输入18位合法证件号");
				et_card_num.requestFocus();
			} else if (TextUtils.isEmpty(phone)) {
				MyApplication.sendObjMessage("请输入手机号");
				et_phone.requestFocus();
			} else if (StringChecker.containsSpace(phone)) {
				MyApplication.sendObjMessage("手机号不可以包含空格,请重新填写");
				et_phone.setFocusable(true);
			} else if (StringChecker.containsSpecialChar(phone)) {
				MyApplication.sendObjMessage("手机号不可以包含特殊字符,请重新填写");
				et_phone.setFocusable(true);
			} else if (!ValidateUtils.isMobile(phone)) {
				MyApplication.sendObjMessage("手机格式不正确");
				et_phone.requestFocus();
			} else if (TextUtils.isEmpty(email)) {
				MyApplication.sendObjMessage("请输入邮箱");
				et_email.requestFocus();
			} else if (StringChecker.containsSpace(email)) {
				MyApplication.sendObjMessage("邮箱不可以包含空格,请重新填写");
				et_email.setFocusable(true);
			} else if (!ValidateUtils.isEmail(email)) {
				MyApplication.sendObjMessage("邮箱格式不正确");
				et_email.requestFocus();
			} else {
				// The form is popped before the person is built, but the fields were already read
				// into locals above.
				getFragmentManager().popBackStack();
				OrderContactPerson person = new OrderContactPerson();
				person.setPassengerIdnum(card_num);
				// The save flag is stored as the string true, not as a boolean.
				person.setIssavepassenger("true");
				person.setPassengeremail(email);
				person.setPassengername(name);
				person.setPassengerphone(phone);
				// The new person goes back to the host activity through setMsg, the same channel
				// loadData reads from.
				activity.setMsg(person, 1);

				// 存储常用联系人信息
				ConfigStore cfg = MyApplication.getDbHelper();
				// Each successful confirm also stores the person in the ConfigStore from
				// MyApplication.getDbHelper.
				cfg.saveContact(person);
				hideKeyboard();
			}
			break;
		case R.id.btn_cance:
			// Cancel pops the form without sending or saving anything.
			getFragmentManager().popBackStack();
			hideKeyboard();
			break;
		}

	}

	/**
	 * Hides the soft keyboard using the window token of whichever view currently has focus in the
	 * activity.
	 */
	public void hideKeyboard() {
		((InputMethodManager) getActivity().getSystemService(
				getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getActivity().getCurrentFocus().getWindowToken(), 0);
	}
}
