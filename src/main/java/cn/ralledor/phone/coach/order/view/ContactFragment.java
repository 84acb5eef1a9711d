/*
 * Collects an order contact's name, ID number, phone and email, checks them when OK is pressed,
 * and on success hands the contact to the host activity and also stores it. initData pre-fills the
 * four fields from whatever object the activity's getMsg returns, so an OrderContactPerson placed
 * there beforehand is shown for editing. Focus changes on the phone and email fields collapse the
 * layouts ll1 and ll2 to zero size and later restore them. Both buttons pop this fragment off the
 * back stack and hide the soft keyboard.
 */
package cn.ralledor.phone.coach.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.BaseFragment;
import cn.ralledor.phone.coach.order.bean.OrderContactPerson;
import cn.ralledor.phone.net.PreferencesStore;

import com.ta.a.b;

/**
 * 
 *<p>
 *Description:订单 添加联系人
 *</p>
 *
 */
public class ContactFragment extends BaseFragment implements View.OnFocusChangeListener{

	private EditText et_name;
	private EditText et_phone;
	private EditText et_card_num;
	private EditText et_email;
	/**
	 * ll1 and ll2 are resized only by onFocusChange: 0×0 hides them, while fill-parent width with
	 * wrapped height brings them back.
	 */
	private LinearLayout ll1;
	private LinearLayout ll2;
	@b
	private Button btn_ok;
	@b
	private Button btn_cance;
	

	/**
	 * Checks name, ID number, phone and email in that order and stops at the first failure with a
	 * toast. On success it pops this fragment, hands the contact to the activity with code 1,
	 * saves it through PreferencesStore and hides the keyboard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String str_name = et_name.getText().toString();
			String str_card = et_card_num.getText().toString();
			String str_phone = et_phone.getText().toString();
			String str_email = et_email.getText().toString();
			if (TextUtils.isEmpty(str_name)) {
				MyApplication.showToast("请输入姓名");
				et_name.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(str_name)) {
				MyApplication.showToast("姓名不可以包含空格,请重新填写");
				et_name.setFocusable(true);
				return;
			}
			if(NameValidator.containsDigit(str_name)) {
				MyApplication.showToast("姓名不可以包含数字,请重新填写");
				et_name.setFocusable(true);
				return;
			} 
			// Length limits apply only when NameValidator classifies the name as English or
			// Chinese. For example, "Tom" (3 letters) is rejected as English, while a name that
			// matches neither check skips both limits.
			if(NameValidator.isEnglish(str_name) && (str_name.length()<4 || str_name.length()>30) ){
				MyApplication.showToast("英文姓名4~30个英文");
				et_name.requestFocus();
				return;
			} 
			if(NameValidator.isChinese(str_name) && (str_name.length()<2 || str_name.length()>15) ){
				MyApplication.showToast("中文姓名2~15个汉字");
				et_name.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(str_card)) {
				MyApplication.showToast("请输入证件号码");
				et_card_num.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(str_card)) {
				MyApplication.showToast("证件号码不可以包含空格,请重新填写");
				et_card_num.setFocusable(true);
				return;
			}
			if(NameValidator.containsSpecialChar(str_card)) {
				MyApplication.showToast("证件号码不可以包含特殊字符,请重新填写");
				et_card_num.setFocusable(true);
				return;
			} 
			if (TextUtils.isEmpty(str_phone)) {
				MyApplication.showToast("请输入手机号");
				et_phone.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(str_phone)) {
				MyApplication.showToast("手机号不可以包含空格,请重新填写");
				et_phone.setFocusable(true);
				return;
			}
			if(NameValidator.containsSpecialChar(str_phone)) {
				MyApplication.showToast("手机号不可以包含特殊字符,请重新填写");
				et_phone.setFocusable(true);
				return;
			} 
			if(TextUtils.isEmpty(str_email)) {
				MyApplication.showToast("请输入邮箱");
				et_email.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(str_email)) {
				MyApplication.showToast("邮箱不可以包含空格,请重新填写");
				et_email.setFocusable(true);
				return;
			}
			if(!CommonUtils.isEmail(str_email)) {
				MyApplication.showToast("邮箱格式不正确");
				et_email.requestFocus();
				return;
			}
			//合法性验证结束
			getFragmentManager().popBackStack();
			
			// The contact is built after popBackStack has only been requested, so the fragment's
			// fields are still readable here.
			OrderContactPerson contact = new OrderContactPerson();
			contact.setPassengerIdnum(str_card);
			// The save flag is stored as the string "true", not as a boolean.
			contact.setIssavepassenger("true");
			contact.setPassengeremail(str_email);
			contact.setPassengername(str_name);
			contact.setPassengerphone(str_phone);
			// Code 1 marks this message as an entered contact for the activity.
			activity.setMsg(contact, 1);
			//将联系人信息存入DB
			PreferencesStore dbHelper = MyApplication.initDbHelper();
			// The same object is persisted through the PreferencesStore that
			// MyApplication.initDbHelper returns, in addition to being handed back.
			dbHelper.saveObject(contact);
			hideKeyboard();
			break;
		case R.id.btn_cance:
			getFragmentManager().popBackStack();
			hideKeyboard();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		getActivity();
		// Closes the soft keyboard using the window token of whichever view currently has focus in
		// the host activity.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	protected void initData() {
		// Pre-fills the form when the activity holds a pending message. The cast expects that
		// message to be an OrderContactPerson, and values that are empty become blank fields.
		Object obj = activity.getMsg();
		if (obj != null) {
			OrderContactPerson contact = (OrderContactPerson) obj;
			et_name.setText(nullToEmpty(contact.getPassengername()));
			et_phone.setText(nullToEmpty(contact.getPassengerphone()));
			et_card_num.setText(nullToEmpty(contact.getPassengerIdnum()));
			et_email.setText(nullToEmpty(contact.getPassengeremail()));
		}
		// Focus starts on the phone field whether or not the form was pre-filled.
		et_phone.requestFocus();
	}

	@Override
	public void onFocusChange(View v, boolean state) {
		// Because the phone case falls through, focusing phone hides both ll2 and ll1, while
		// focusing email hides only ll1. Losing focus restores the same layouts.
		switch (v.getId()) {
		case R.id.et_phone:
			if(state){
				ll2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			}else {
				ll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// 无 break：手机号输入框同样要处理 ll1
		case R.id.et_email:
			if(state) {
				ll1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			}else {
				ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			break;

		default:
			break;
		}
	}
	
	private String nullToEmpty(String msg) {
		// Returns "" for any value that StringUtils.isEmpty reports as empty, and the value itself
		// otherwise.
		return StringUtils.isEmpty(msg) ? "" : msg;
	}
}
