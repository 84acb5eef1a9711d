/*
 * Drives a two-step sign-up: the first panel validates phone, password, confirmation, name, ID
 * card and email in that order and calls server.register. A VipUser result stores its user id,
 * sends an SMS code and switches to the second panel, where a six-digit code goes to
 * server.activate. A string result then hands phone and password back to the caller through
 * setResult(1) and finishes. A 120-second countdown, driven by message 100 posted back to the
 * RegisterCallback, keeps the get-code button disabled meanwhile. Launching with a valid phone and
 * a user id skips straight to the code panel, and typing a password lights one of three strength
 * bars.
 */
package cn.ralledor.phone.user.ui;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.user.account.LoginService;
import cn.ralledor.phone.user.account.RegisterPresenter;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.server.RegisterCallback;

import com.ta.a.b;

/**注册页面**/
public class RegisterActivity extends BaseActivity implements TextWatcher {
	@b
	private Button btn_get_code;
	@b
	private TextView tv_phone_num;
	@b
	private Button btn_commit;
	@b
	private TextView tv_time_count;
	@b
	private Button btn_register;
	/**
	 * Used only to build the loading dialog in init; every request goes through server instead.
	 */
	private LoginService loginServer;
	private EditText et_name;
	private EditText et_email;
	private EditText et_card;
	private EditText et_phone_num;
	private EditText et_password;
	private EditText et_check_code;
	private LinearLayout ll_register_one;
	private LinearLayout ll_register_two;
	private LoadingDialogHelper mProgressDialog;
	/**
	 * phone and password are overwritten from the form on each register tap, and these are the
	 * values the activation step and the final result extras use.
	 */
	private String phone, userId;
	/**
	 * Seconds left in the SMS countdown; set to 120 by sendCheckCode and decremented once per
	 * message 100 until it drops below zero.
	 */
	private int timeCount;
	private EditText et_repassword;
	private String password;
	private TextView tv_passwordtips;
	private TextView tv_passwordtipm;
	private TextView tv_passwordtipn;

	/**
	 * Every callback below touches view fields, so requests must only be made after init has bound
	 * the views.
	 */
	private RegisterPresenter server = new RegisterPresenter(new RegisterCallback() {// 数据回调
				@Override
				protected void onIdle() {
				}

				@Override
				protected void onCountdownStart() {
					// Starts the tick loop handled in onOtherMessage; the first tick is handled
					// right away.
					sendEmptyMessage(100);
				}

				@Override
				protected void onCountdownEnd() {
					btn_get_code.setEnabled(true);
					btn_get_code.setClickable(true);
				}

				@Override
				protected void onOtherMessage(Message msg) {
					if (msg.what == 100) {
						// This is the end of the countdown: the button is enabled again and its
						// colours are restored after sendCheckCode greyed it.
						if (timeCount < 0) {
							btn_get_code.setEnabled(true);
							btn_get_code.setClickable(true);
							btn_get_code.setBackgroundColor(getResources().getColor(R.color.blue_text));
							btn_get_code.setTextColor(getResources().getColor(R.color.white_text));
						} else {
							// Each tick shows the remaining seconds, reschedules itself one second
							// later and decrements: from 120 it shows 120 down to 0 over 121
							// ticks, and the next tick sees -1 and takes the branch above.
							tv_time_count
									.setText(Html
											.fromHtml(String
													.format(
															"<html><body><font color=\"#555555\"> 您如果没有收到信息</font> <font color=\"#F00105\">%1$d</font> <font color=\"#555555\">秒后重新发送 </font></body></html>",
															timeCount)));
							sendEmptyMessageDelayed(100, 1000);
							timeCount--;
						}
					}
				}

				@Override
				protected void onStatusMessage(String requestMeg) {
					mProgressDialog.show(requestMeg);
				}

				@Override
				protected void onDataMessage(String msg) {
					// Any exception from dismissing the dialog is printed and swallowed rather
					// than thrown.
					try {
						mProgressDialog.dismiss(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void clearCheckCode() {
					/** 清除验证码 **/
					et_check_code.setText("");
				}

				@Override
				protected void onStringResult(String stringResult) {
					/** 验证成功 **/
					Intent i = getIntent();
					i.putExtra("phone", phone);
					i.putExtra("password", password);
					i.putExtra("goto", "MyBus365");
					setResult(1, i);
					RegisterActivity.this.finish();
				}

				@Override
				protected void onResult(VipUser returnResult) {
					/** 注册:激活 **/
					userId = returnResult.getUserid();
					// The register response is used only for its user id; the code is requested at
					// once, so the activation panel opens with the countdown already running.
					sendCheckCode();
					showActivateStep();
				}
			});

	@Override
	public void init() {
		initTitleBar(getString(R.string.title_register));
		loginServer = new LoginService();
		ll_register_one.setVisibility(View.VISIBLE);
		ll_register_two.setVisibility(View.GONE);
		mProgressDialog = new LoadingDialogHelper(this, loginServer);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		userId = intent.getStringExtra("userId");
		password = intent.getStringExtra("password");
		// A caller passing a valid phone and a user id skips the form and goes straight to code
		// entry with a freshly sent code.
		if (CommonUtils.isPhoneNumber(phone)) {
			// 注册验证
			if (userId != null) {
				sendCheckCode();
				showActivateStep();
			}
		}
		// Registered at the end of init so the strength bars follow every later edit of the
		// password field.
		et_password.addTextChangedListener(this);
	}

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		case R.id.btn_get_code:
			sendCheckCode();
			break;
		case R.id.btn_commit:
			String checkCode = et_check_code.getText().toString();
			if (TextUtils.isEmpty(checkCode)) {
				MyApplication.showToast("请输入短信校验码");
				return;
			}
			// 判断输入内容是否包含空格
			if (NameValidator.containsSpace(checkCode)) {
				MyApplication.showToast("校验码不可以包含空格,请重新填写");
				et_check_code.setFocusable(true);
				return;
			} else if (!checkCode.matches("^\\d{6}$")) {
				MyApplication.showToast("校验码输入不正确");
				return;
			}
			server.activate(userId, phone, checkCode);
			// Cleared as soon as the request is sent, so a retry needs the code typed again.
			et_check_code.setText("");
			break;
		case R.id.btn_register:
			// Checks run in a fixed order and the first failure toasts and returns, so only one
			// problem is reported per tap.
			phone = et_phone_num.getText().toString();
			password = et_password.getText().toString();
			String name = et_name.getText().toString();
			String card = et_card.getText().toString();
			String emails = et_email.getText().toString();
			String repassword = et_repassword.getText().toString();
			int length = password.length();
			// 手机号验证
			if (TextUtils.isEmpty(phone)) {
				MyApplication.showToast("请输入手机号码");
				et_phone_num.requestFocus();
				return;
			}
			// 判断输入内容是否包含空格
			if (NameValidator.containsSpace(phone)) {
				MyApplication.showToast("手机号不可以包含空格,请重新填写");
				et_phone_num.setFocusable(true);
				return;
			}
			if (!CommonUtils.isPhoneNumber(phone)) {
				MyApplication.showToast("手机号码不正确");
				et_phone_num.requestFocus();
				return;
			}
			// 密码验证
			if (TextUtils.isEmpty(password)) {
				MyApplication.showToast("请设置登录密码");
				et_password.requestFocus();
				return;
			}
			// 判断输入内容是否包含空格
			if (NameValidator.containsSpace(password)) {
				MyApplication.showToast("密码不可以包含空格,请重新填写");
				et_password.setFocusable(true);
				return;
			}
			// Bounds are inclusive: 6 and 20 characters pass, while 5 or 21 clear the field and
			// refocus it.
			if (length < 6 || length > 20) {
				MyApplication.showToast("密码长度应为6~20个字符");
				et_password.setText("");
				et_password.requestFocus();
				return;
			}
			// 确认密码验证
			if (TextUtils.isEmpty(repassword)) {
				MyApplication.showToast("请再次输入密码");
				et_repassword.requestFocus();
				return;
			}
			if (!password.equals(repassword)) {
				MyApplication.showToast("两次密码输入不一致");
				et_repassword.setText("");
				et_repassword.requestFocus();
				return;
			}
			// 姓名验证
			if (TextUtils.isEmpty(name)) {
				MyApplication.showToast("请输入姓名");
				et_name.requestFocus();
				return;
			}
			// 判断输入内容是否包含空格
			if (NameValidator.containsSpace(name)) {
				MyApplication.showToast("姓名不可以包含空格,请重新填写");
				et_name.setFocusable(true);
				return;
			} else if (NameValidator.containsDigit(name)) {
				MyApplication.showToast("姓名不可以包含数字,请重新填写");
				et_name.setFocusable(true);
				return;
			}
			// By this point the name has no spaces or digits; the length rule depends on which
			// NameValidator script check matches, and a name matching neither gets no length check
			// here.
			if (NameValidator.isEnglishName(name)) {
				if (name.length() < 4 || name.length() > 30) {
					MyApplication.showToast("英文姓名4~30个英文");
					et_name.requestFocus();
					return;
				}
			}
			if (NameValidator.isChineseName(name)) {
				if (name.length() < 2 || name.length() > 13) {
					MyApplication.showToast("中文姓名2~15个汉字");
					et_name.requestFocus();
					return;
				}
			}
			// 证件号码验证
			if (TextUtils.isEmpty(card)) {
				MyApplication.showToast("请输入证件号码");
				et_card.requestFocus();
				return;
			}
			// 判断输入内容是否包含空格
			if (NameValidator.containsSpace(card)) {
				MyApplication.showToast("证件号码不可以包含空格,请重新填写");
				et_card.setFocusable(true);
				return;
			} else if (NameValidator.containsSpecialChar(card)) {
				MyApplication.showToast("证件号码不可以包含特殊字符,请重新填写");
				et_card.setFocusable(true);
				return;
			}
			// 邮箱验证
			if (TextUtils.isEmpty(emails)) {
				MyApplication.showToast("请输入邮箱");
				et_email.requestFocus();
				return;
			}
			// 判断输入内容是否包含空格
			if (NameValidator.containsSpace(emails)) {
				MyApplication.showToast("邮箱不可以包含空格,请重新填写");
				et_email.setFocusable(true);
				return;
			} else if (!CommonUtils.isEmail(emails)) {
				MyApplication.showToast("邮箱格式不正确");
				et_email.requestFocus();
				return;
			}
			// Client info JSON from the application is sent along with the form values; a VipUser
			// result continues in onResult.
			String clientInfo = MyApplication.getClientInfoJson();
			server.register(phone, password, clientInfo, emails, name, card);
			break;
		default:
			break;
		}
	}

	/**
	 * 标题栏设置
	 */
	private void initTitleBar(String titleString) {
		setTitleBarIcons(titleString, R.drawable.back, 0);
	}

	/**
	 * 换标题样式
	 */
	public void showActivateStep() {
		initTitleBar(getString(R.string.title_register_activate));
		tv_phone_num
				.setText(Html
						.fromHtml(String
								.format(
										"<html><body><font color=\"#27292b\">畅途已经向您的手机</font> <font color=\"#E73716\">%1$s</font><font color=\"#27292b\">发送了校验码短信,请注意查收！</font></body></html>",
										phone)));
		ll_register_one.setVisibility(View.GONE);
		ll_register_two.setVisibility(View.VISIBLE);
	}

	/**
	 * 发送校验码并开始倒计时
	 */
	private void sendCheckCode() {
		// The button stays disabled until the countdown passes zero in onOtherMessage or
		// onCountdownEnd re-enables it.
		btn_get_code.setEnabled(false);
		btn_get_code.setClickable(false);
		btn_get_code.setBackgroundColor(getResources().getColor(R.color.order_button_gray));
		timeCount = 120;
		server.queryAccount(phone);// 发送短信
		String pass = this.getString(R.string.tip_time_count_code);
		// Shows the starting value from the string resource immediately, before the first tick
		// replaces it with the inline HTML text.
		tv_time_count.setText(Html.fromHtml(String.format(pass, timeCount)));
		btn_get_code.setTextColor(getResources().getColor(R.color.black_text));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 文本编辑框内容发生变化需要触发的事件
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed before rating, so leading or trailing spaces do not change the shown
		// strength.
		String e = s.toString().trim();
		int pStrength = NameValidator.passwordStrength(e);
		updatePasswordStrength(pStrength);
	}

	/**
	 * 更新passwordtip的颜色
	 */
	private void updatePasswordStrength(int pStrength) {
		// All three bars go grey first, then only one lights: 0 lights tv_passwordtipn, 1
		// tv_passwordtipm and 2 tv_passwordtips; any other value leaves all three grey.
		tv_passwordtipn.setBackgroundResource(R.color.passwordtip_gray);
		tv_passwordtipm.setBackgroundResource(R.color.passwordtip_gray);
		tv_passwordtips.setBackgroundResource(R.color.passwordtip_gray);
		switch (pStrength) {
		case 0:
			tv_passwordtipn.setBackgroundResource(R.color.passwordtip_true);
			break;
		case 1:
			tv_passwordtipm.setBackgroundResource(R.color.passwordtip_true);
			break;
		case 2:
			tv_passwordtips.setBackgroundResource(R.color.passwordtip_true);
			break;

		default:
			break;
		}
	}

}
