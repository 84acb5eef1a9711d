/*
 * Runs a two-step registration screen. Step one validates phone, password, repeated password,
 * name, ID card and email in a fixed order, then sends them to RegisterServer. Step two shows the
 * phone number, sends an SMS check code and verifies the six-digit code the user types. Results
 * arrive through RegisterCallback. When the Intent already carries a valid mobile number and a
 * userId, initViews skips straight to step two. A TextWatcher on the password field recolours
 * three strength tips as the user types.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.server.LoginServer;
import cn.ralledor.jxphone.server.RegisterServer;
import cn.ralledor.jxphone.util.IdCardValidator;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

public class RegisterActivity extends BaseActivity implements TextWatcher{
	@com.ta.a.b
	private TextView tv_phone_num;
	private EditText et_password;
	private EditText et_name;
	private EditText et_card;
	@com.ta.a.b
	private Button btn_register;
	@com.ta.a.b
	private Button btn_commit;

	EditText et_check_code;
	String phone;
	String password;
	private TextView tv_passwordtipn;
	private TextView tv_passwordtips;
	private TextView tv_passwordtipm;
	private LinearLayout ll_register_one;
	private LinearLayout ll_register_two;
	private LoginServer loginServer;
	@com.ta.a.b
	Button btn_get_code;
	private EditText et_phone_num;
	LoadingDialog mProgressDialog;
	private RegisterServer server = new RegisterServer(new RegisterCallback(this));
	String userId;
	private EditText et_repassword;
	private EditText et_email;
	@com.ta.a.b
	TextView tv_time_count;
	int timeCount;
	/**
	 * Resets all three tips to one background, then raises a single tip: 0 highlights
	 * tv_passwordtipn, 1 tv_passwordtipm, 2 tv_passwordtips. Any other value leaves all three
	 * reset.
	 */
	private void highlightPasswordTip(int strength){
		tv_passwordtipn.setBackgroundResource(2131034174);
		tv_passwordtipm.setBackgroundResource(2131034174);
		tv_passwordtips.setBackgroundResource(2131034174);
		switch (strength) {
		case 0:
			tv_passwordtipn.setBackgroundResource(2131034175);
			break;
		case 1:
			tv_passwordtipm.setBackgroundResource(2131034175);
			break;
		case 2:
			tv_passwordtips.setBackgroundResource(2131034175);
			break;
		}
	}
	private void showTitle(String name) {
		setTitleWithButtons(name, R.drawable.btn_back,R.drawable.rigth_wz_back);
	}

	/**
	 * 点击重新获取
	 */
	final void loadLayoutFromName() {
		btn_get_code.setEnabled(false);
		btn_get_code.setClickable(false);
		btn_get_code.setBackgroundColor(getResources().getColor(R.color.cui_ui_bg));
		// Set before the tip is formatted, so the first text shown carries 120.
		timeCount=120;
		server.sendCheckCode(phone);

		String tip = getString(R.string.sendcodetip);
		// The sendcodetip string goes through String.format and then Html.fromHtml, so it needs
		// one placeholder for the count, giving 120 right after a send.
		tv_time_count.setText(Html.fromHtml(String.format(tip,timeCount)));
		btn_get_code.setTextColor(getResources().getColor(R.color.cui_registerbtn_bg));
	}
	@Override
	public void initViews() {
		showTitle(getString(R.string.register));
		loginServer=new LoginServer();
		ll_register_one.setVisibility(View.VISIBLE);
		ll_register_two.setVisibility(View.GONE);
		mProgressDialog = new LoadingDialog(this,loginServer);
		Intent intent=getIntent();
		phone = intent.getStringExtra("phone");
		userId=intent.getStringExtra("userId");
		password=intent.getStringExtra("password");
		// Both conditions must hold to jump to the code step: a phone passing isMobileNumber and a
		// non-null userId. Otherwise step one stays visible and no code is sent.
		if (ValidateUtils.isMobileNumber(phone)&&userId!=null) {
			loadLayoutFromName();
			initTitleFeature();
		}
		// Only the password field is watched; the repeat field gets no strength feedback.
		et_password.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Surrounding spaces are trimmed before scoring, so "  abc123 " is rated as "abc123".
		String str = s.toString().trim();
		int strength = StringChecker.passwordStrength(str);
		highlightPasswordTip(strength);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	public void initTitleFeature() {
		showTitle(getString(R.string.sendcodetitle));
		// The phone is inserted at %1$s inside the HTML, between the two dark text runs, in the
		// highlighted colour.
		tv_phone_num.setText(Html.fromHtml(String.format("<html><body><font color=\"#27292b\">赣优行已经向您的手机</font> <font color=\"#E73716\">%1$s</font><font color=\"#27292b\">发送了校验码短信,请注意查收！</font></body></html>",phone)));
		ll_register_one.setVisibility(View.GONE);
		ll_register_two.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.tv_phone_num:
			// Tapping the phone text calls loadLayoutFromName again, which disables the button,
			// resets the count to 120 and sends a fresh code.
			loadLayoutFromName();
			break;
		case R.id.btn_get_code:
			// Each check runs only if all earlier ones passed, and the first failure shows one
			// message and stops. Nothing is sent until every field is valid.
			phone = et_phone_num.getText().toString();
			password = et_password.getText().toString();
			String name = et_name.getText().toString();
			String cardNum = et_card.getText().toString();
			String email = et_email.getText().toString();
			String repwd = et_repassword.getText().toString();
			// Taken before the emptiness check, but an empty password yields 0 and is caught by
			// isEmpty first.
			int len = password.length();
			if (TextUtils.isEmpty(phone)) {
				MyApplication.sendObjMessage("请输入手机号码");
				et_phone_num.requestFocus();
			} else if (StringChecker.containsSpace(phone)) {
				MyApplication.sendObjMessage("手机号不可以包含空格,请重新填写");
				et_phone_num.setFocusable(true);
			} else if (!ValidateUtils.isMobileNumber(phone)) {
				MyApplication.sendObjMessage("手机号码不正确");
				et_phone_num.requestFocus();
			} else if (TextUtils.isEmpty(password)) {
				MyApplication.sendObjMessage("请设置登录密码");
				et_password.requestFocus();
			} else if (StringChecker.containsSpace(password)) {
				MyApplication.sendObjMessage("密码不可以包含空格,请重新填写");
				et_password.setFocusable(true);
			} else if (len < 6 || len > 20) {
				MyApplication.sendObjMessage("密码长度应为6~20个字符");
				et_password.setText("");
				et_password.requestFocus();
			} else if(TextUtils.isEmpty(repwd)){
        		MyApplication.sendObjMessage("请再次输入密码");
        		et_repassword.requestFocus();
            } else if(!password.equals(repwd)){
            	MyApplication.sendObjMessage("两次密码输入不一致");
        		et_repassword.setText("");
            	et_repassword.requestFocus();
            } else if (TextUtils.isEmpty(name)) {
				MyApplication.sendObjMessage("请输入姓名");
				et_name.requestFocus();
			} else if (StringChecker.containsSpace(name)) {
				MyApplication.sendObjMessage("姓名不可以包含空格,请重新填写");
				et_name.setFocusable(true);
			} else if (StringChecker.containsDigit(name)) {
				MyApplication.sendObjMessage("姓名不可以包含数字,请重新填写");
				et_name.setFocusable(true);
			} else if (StringChecker.isEnglish(name)
					&& (name.length() < 4 || name.length() > 30)) {
				MyApplication.sendObjMessage("英文姓名4~30个英文");
				et_name.requestFocus();
			} else if (StringChecker.isChinese(name)
					&& (name.length() < 2 || name.length() > 13)) {
				MyApplication.sendObjMessage("中文姓名2~15个汉字");
				et_name.requestFocus();
			} else if (TextUtils.isEmpty(cardNum)) {
				MyApplication.sendObjMessage("请输入身份证号码");
				et_card.requestFocus();
			} else if (StringChecker.containsSpace(cardNum)) {
				MyApplication.sendObjMessage("身份证号码不可以包含空格,请重新填写");
				et_card.setFocusable(true);
			} else if (StringChecker.containsSpecialChar(cardNum)) {
				MyApplication.sendObjMessage("身份证号码不可以包含特殊字符,请重新填写");
				et_card.setFocusable(true);
			} else if (!IdCardValidator.isValid(cardNum)) {
				MyApplication.sendObjMessage("请输入18位合法证件号");
				et_card.requestFocus();
			} else if (TextUtils.isEmpty(email)) {
				MyApplication.sendObjMessage("请输入邮箱");
				et_email.requestFocus();
			}else if (StringChecker.containsSpace(email)) {
				MyApplication.sendObjMessage("邮箱不可以包含空格,请重新填写");
				et_email.setFocusable(true);
			} else if(!ValidateUtils.isEmail(email)){
				MyApplication.sendObjMessage("邮箱格式不正确");
				et_email.requestFocus();
			}else {
				// The client info JSON is built only after all checks pass and goes to the server
				// with the six user fields.
				String clientInfoJson = MyApplication.buildClientInfoJson();
				server.register(phone, password, clientInfoJson, email, name, cardNum);
			}
			break;
		case R.id.btn_commit:
			// The code must be non-empty, contain no spaces and match exactly six digits: "12345"
			// and "1234567" both fail the pattern.
			String checkCode=et_check_code.getText().toString();
			if (TextUtils.isEmpty(checkCode)) {
				MyApplication.sendObjMessage("请输入短信校验码");
				return;
			}else if (StringChecker.containsSpace(checkCode)) {
				MyApplication.sendObjMessage("校验码不可以包含空格,请重新填写");
				et_check_code.setFocusable(true);
				return;
			}else if(!checkCode.matches("^\\d{6}$")){
				MyApplication.sendObjMessage("校验码输入不正确");
				return;
			}
			server.verifyCheckCode(userId, phone, checkCode);
			// The input is cleared as soon as the request is issued, whatever the result.
			et_check_code.setText("");
			break;
		default:
			break;
		}
	}
}
