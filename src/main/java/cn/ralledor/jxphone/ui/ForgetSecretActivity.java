/*
 * Runs a password reset: request a code for a phone number, submit the six-digit code, then set a
 * new password. Every step is checked locally first; errors go to MyApplication.sendObjMessage and
 * requests go through LoginServer with a LoginHandler as callback. The phone field is written by
 * the code and verify steps and reused by the reset step, so resetting relies on an earlier step
 * having run. A strength tip is highlighted as the password is typed.
 */
package cn.ralledor.jxphone.ui;

import android.os.CountDownTimer;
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
import cn.ralledor.jxphone.ui.handler.LoginCallback;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

public class ForgetSecretActivity extends BaseActivity implements TextWatcher  {
	@com.ta.a.b
	private Button btn_commit1,btn_commit2;
	@com.ta.a.b
	Button btn_get_code;
	@com.ta.a.b
	 private EditText et_phone_num,et_password,et_repassword,et_check_code;
	int timeCount;
	@com.ta.a.b
	TextView tv_time_count;
	String html;
	CountDownTimer downTime;
	LoadingDialog progressDialog;
	private LoginServer loginServer;
	private String phone = "";
	private LoginCallback handler = new LoginHandler(this);
	@com.ta.a.b
	LinearLayout ll_rp_one,ll_rp_two;

	/**
	 * Sets all three tips to one background, then marks the single tip for strength 0, 1 or 2; any
	 * other value leaves all three unmarked.
	 */
	private void highlightPasswordTip(int strength) {
		tv_passwordtipn.setBackgroundResource(2131034174);
		tv_passwordtipm.setBackgroundResource(2131034174);
		tv_passwordtips.setBackgroundResource(2131034174);
		switch (strength) {
		case 0: {
			tv_passwordtipn.setBackgroundResource(2131034175);
			break;
		}
		case 1: {
			tv_passwordtipm.setBackgroundResource(2131034175);
			break;
		}
		case 2: {
			tv_passwordtips.setBackgroundResource(2131034175);
			break;
		}
		}
	}

	private void setTopTitle(String topTitle) {
		setTitleWithButtons(topTitle, R.drawable.btn_blue,
				R.drawable.btn_yellow);
	}

	/**
	 * timeCount is still 0 here, so the countdown text is first formatted with 0.
	 */
	@Override
	public void initViews() {
		setTopTitle(getString(R.string.app_ForgetSecretActivity));
		loginServer = new LoginServer();
		progressDialog = new LoadingDialog(this, loginServer);
		String html=getString(R.string.time_count_html);
		tv_time_count.setText(Html.fromHtml(String.format(html, timeCount)));
		et_password.addTextChangedListener(this);
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			phone = et_phone_num.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				MyApplication.sendObjMessage("请输入用户名");
				et_phone_num.requestFocus();
			} else if(StringChecker.containsSpace(phone)){
				MyApplication.sendObjMessage("用户名不可以包含空格,请重新填写");
				et_phone_num.setFocusable(true);
			}  else if (!ValidateUtils.isMobileNumber(phone) && !ValidateUtils.isMobileNumber(phone)) {
				MyApplication.sendObjMessage("用户名格式不正确");
				et_phone_num.requestFocus();
			}else {
				loginServer.getCheckCode(phone, handler);
			}
			break;
		case R.id.btn_commit1:
			phone = et_phone_num.getText().toString();
			String code= et_check_code.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				MyApplication.sendObjMessage("请输入用户名");
				et_phone_num.requestFocus();
			} else if(StringChecker.containsSpace(phone)){
				MyApplication.sendObjMessage("用户名不可以包含空格,请重新填写");
				et_phone_num.setFocusable(true);
			} else if (!ValidateUtils.isMobileNumber(phone) && !ValidateUtils.isMobileNumber(phone)) {
				MyApplication.sendObjMessage("用户名格式不正确");
				et_phone_num.requestFocus();
			} else if (TextUtils.isEmpty(code)) {
				MyApplication.sendObjMessage("请输入校验码");
				et_check_code.requestFocus();
			} else if(StringChecker.containsSpace(code)){
				MyApplication.sendObjMessage("校验码不可以包含空格,请重新填写");
				et_check_code.setFocusable(true);
			} else if (code.matches("^\\d{6}$")) {
				loginServer.verifyCheckCode(phone, code, handler);
				et_check_code.setText("");
				downTime.cancel();
			}
			else {
				MyApplication.sendObjMessage("校验码填写错误，请重输入");
			}
			break;
		case R.id.btn_commit2:
			String pwd = et_password.getText().toString();
			String pwd_confirm = et_repassword.getText().toString();
			// Here strength is just the length, which must be 6 to 20 inclusive. A 5-character
			// password clears both fields and refocuses the first.
			int strength = pwd.length();
			if (TextUtils.isEmpty(pwd)) {
				MyApplication.sendObjMessage("请设置新密码");
			} else if(StringChecker.containsSpace(pwd)){
				MyApplication.sendObjMessage("密码不可以包含空格,请重新填写");
				et_password.setFocusable(true);
			}else if(strength<6||strength>20){
				MyApplication.sendObjMessage("密码长度应为6~20个字符");
				et_password.setText("");
				et_repassword.setText("");
				et_password.requestFocus();
			}else if (TextUtils.isEmpty(pwd_confirm)) {
				MyApplication.sendObjMessage("请再次输入密码");
				et_repassword.requestFocus();
			} else if (!pwd.equals(pwd_confirm)) {
				MyApplication.sendObjMessage("两次密码输入不一致");
				et_password.setText("");
				et_repassword.setText("");
				et_password.requestFocus();
			} else {
				loginServer.resetPassword(phone, phone, pwd, handler);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Uses the trimmed text, so surrounding spaces do not change the strength shown.
	 */
	@Override
	public void afterTextChanged(Editable edt) {
		int strength = StringChecker.getPasswordStrength(edt.toString().trim());
		highlightPasswordTip(strength);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}
	private TextView tv_passwordtipn, tv_passwordtips, tv_passwordtipm;

}
