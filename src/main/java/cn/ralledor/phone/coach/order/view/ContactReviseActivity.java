/*
 * Lets the user edit an order contact that arrives as a string list, and publishes the validated
 * result through the static CoachState.contactPerson before finishing. onResume fills the fields
 * from the "melist" extra, so coming back to the screen resets unsaved edits to the intent's
 * values. setListenerAction validates on OK and finishes on either button. Here the email is
 * optional and the ID number is taken as typed.
 */
package cn.ralledor.phone.coach.order.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.bean.OrderContactPerson;

import com.ta.a.b;

import java.util.ArrayList;

/**
 *
 *  
 *<p>
 *Description: 修改联系人
 *</p>
 *
 */
public class ContactReviseActivity extends BaseActivity {
	//输入框
	private EditText et_name,et_phone,et_card_num,et_email;	
	private LinearLayout ll1,ll2;
	@b
	private Button btn_ok;
	@b
	private Button btn_cance;
	//证件号码,手机号码，姓名，邮箱
	private String card = "" ,phone = "" ,name = "" ,email = "" ;
	
	public interface ContactReviseListener{
	}
	private ContactReviseListener mListener;
	
   @Override
    public void init() {
    	setTitleBarIcons("修改联系人",R.drawable.back, 0);
    }

	
   @Override
    protected void onResume() {
    	super.onResume();
    	// The extra must hold at least four entries in the order name, ID number, phone, email.
    	// Note that index 2 feeds the phone field and index 1 the ID field.
    	Intent intent = getIntent();
    	ArrayList<String> melist = intent.getStringArrayListExtra("melist");
    	et_name.setText(nullToEmpty2(melist.get(0)));
    	et_phone.setText(nullToEmpty2(melist.get(2)));
    	et_card_num.setText(nullToEmpty2(melist.get(1)));
    	et_email.setText(nullToEmpty2(melist.get(3)));
    }
   
   
	/**
	 * The card, phone, name and email fields of the activity are overwritten before validation, so
	 * they hold the last submitted text even when a check fails.
	 */
	@Override
    public void setListenerAction(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:	
				name = et_name.getText().toString();			
				card = et_card_num.getText().toString();				
				phone = et_phone.getText().toString();
				email = et_email.getText().toString();
				if (TextUtils.isEmpty(name)) {
					MyApplication.showToast("订单联系人姓名不能为空!");
					et_name.requestFocus();
					return;
				}
				if (NameValidator.containsSpace(name)) {
					MyApplication.showToast("订单联系人姓名不可以包含空格,请重新填写!");
					et_name.setFocusable(true);
					return;
				}
				
				if(NameValidator.containsDigit(name)) {
					MyApplication.showToast("订单联系人姓名不可以包含数字,请重新填写!");
					et_name.setFocusable(true);
					return;
				} 
				
				// Length limits only apply to names that NameValidator classifies as English
				// (4–30) or Chinese (2–15).
				if(NameValidator.isEnglish(name) && (name.length()<4 || name.length()>30) ){
					MyApplication.showToast("订单联系人英文姓名4~30个英文!");
					et_name.requestFocus();
					return;
				} 
				
				if(NameValidator.isChinese(name) && (name.length()<2 || name.length()>15) ){
					MyApplication.showToast("订单联系人中文姓名2~15个汉字!");
					et_name.requestFocus();
					return;
				}
				

				if (TextUtils.isEmpty(phone)) {
					MyApplication.showToast("订单联系人手机号不能为空!");
					et_phone.requestFocus();
					return;
				}
				if (NameValidator.containsSpace(phone)) {
					MyApplication.showToast("订单联系人手机号不可以包含空格!");
					et_phone.setFocusable(true);
					return;
				}
				
				if(NameValidator.containsSpecialChar(phone)) {
					MyApplication.showToast("订单联系人手机号不可以包含特殊字符!");
					et_phone.setFocusable(true);
					return;
				} 
				
				
				// Email checks run only when text was entered. An empty email passes and is stored
				// as "".
				if(email!=null&&email.length()>0){
					if (NameValidator.containsSpace(email)) {
						MyApplication.showToast("订单联系人邮箱不可以包含空格!");
						et_email.setFocusable(true);
						return;
					}
					if(!CommonUtils.isEmail(email)) {
						MyApplication.showToast("订单联系人邮箱格式不正确!");
						et_email.requestFocus();
						return;
					}
				}
				//合法性验证结束
				OrderContactPerson contact = new OrderContactPerson();
				contact.setPassengerIdnum(card);
				contact.setIssavepassenger("true");
				contact.setPassengeremail(email);
				contact.setPassengername(name);
				contact.setPassengerphone(phone);
				// The result goes back through the shared static CoachState.contactPerson rather
				// than an activity result, so the caller reads that field after this activity
				// finishes.
				CoachState.contactPerson = contact;
				hideSoftKeyboard();
				finish();
				break;	
			case R.id.btn_cance:
				finish();
				break;
			default:
					break;
		}
	}

	
   /**
    * 隐藏键盘
    */
    public void hideSoftKeyboard(){
    	 // Closes the soft keyboard using the window token of the currently focused view.
    	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	 View localView = getCurrentFocus();
     	 imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
    }
	
	/**
	 * 内容为空则返回空字符串
	 */
	private String nullToEmpty2(String msg) {
		return StringUtils.isEmpty(msg) ? "" : msg;
	}
}
