/*
 * Runs a two-step password reset for a forgotten password. Step one (ll_rp_one) takes a phone
 * number or email, asks loginServer for a code and verifies a six-digit code. When the handler's
 * onWarning receives a reset token, it hides step one, shows step two (ll_rp_two) and retitles the
 * screen. Step two checks the new password and submits it with the shared phone and resetToken
 * fields, so it depends on onWarning having run. The same handler also counts down the get-code
 * button by posting message 100 to itself while decrementing timeCount.
 */
package cn.ralledor.phone.user.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import cn.ralledor.phone.user.account.ResultHandler2;
import cn.ralledor.phone.user.bean.ResetPasswordUse;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;

/**
 * 忘记密码
 */
public class ForgetSecretActivity extends BaseActivity {

	@b
	private Button btn_commit1;

	@b
	private Button btn_commit2;
	@b
	private Button btn_get_code;

	@b
	private EditText et_check_code;
	@b
	private EditText et_password;

	@b
	private EditText et_phone_num;

	@b
	private EditText et_repassword;

	private String html;

	@b
	private LinearLayout ll_rp_one;

	@b
	private LinearLayout ll_rp_two;

	private LoadingDialogHelper progressDialog;


	@b
	private TextView tv_time_count;

	private String phone = "";

	/**
	 * Seconds shown on the get-code button during the countdown. onUnhandled puts it back to 180
	 * once it drops below zero.
	 */
	private int timeCount = 180;

	/**
	 * Set only by onWarning after the code is verified. It stays null until then and is passed
	 * unchanged by the btn_commit2 branch.
	 */
	String resetToken = null;

	@Override
	public void init() {
		showTitle(getString(R.string.title_secret_forget));
		loginServer = new LoginService();
		progressDialog = new LoadingDialogHelper(this, loginServer);
		String beat = getString(R.string.tip_time_count_code);
		// The tip text is formatted with timeCount, so it shows 180 when the screen opens.
		tv_time_count.setText(Html.fromHtml(String.format(beat, timeCount)));
		ll_time_count.setVisibility(View.GONE);
	}

    @Override // BaseActivity
    public void setListenerAction(View v) {
        switch (v.getId()) {
        case R.id.btn_get_code:
            // phone is overwritten on every get-code or step-one click. Step two submits whichever
            // value was stored last.
            phone = et_phone_num.getText().toString();
            //get authentication code
            if (TextUtils.isEmpty(phone)) {
                MyApplication.showToast("请输入用户名");
                et_phone_num.requestFocus();
            } else {
            	if(NameValidator.containsSpace(phone)){//含空格判断
					MyApplication.showToast("用户名不可以包含空格,请重新填写");
					et_phone_num.setFocusable(true);
					return;
				}
                // The username must pass either the phone or the email check. After the request
                // the button stays disabled until onError, onTimeout, the inactive-account branch
                // or the end of the countdown enables it again.
                if (!CommonUtils.isPhoneNumber(phone) && !CommonUtils.isEmail(phone)) {
                    MyApplication.showToast("用户名格式不正确");
                    et_phone_num.requestFocus();
                } else {
                    loginServer.requestPasswordReset(phone, handler);
                    btn_get_code.setEnabled(false);
                }
            }
            break;
        case R.id.btn_commit1:
            phone = et_phone_num.getText().toString();
            String check_code = et_check_code.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                MyApplication.showToast("请输入用户名");
                et_phone_num.requestFocus();
            } else {
				if (NameValidator.containsSpace(phone)) {
					MyApplication.showToast("用户名不可以包含空格,请重新填写");
					et_phone_num.setFocusable(true);
					return;
				} else {
					// Step one accepts a mobile number or an email address, as the get-code
					// branch does.
					if (NameValidator.isMobile(phone) || CommonUtils.isEmail(phone)) {
						if (TextUtils.isEmpty(check_code)) {
							MyApplication.showToast("请输入校验码");
							et_check_code.requestFocus();
						} else {
							if (NameValidator.containsSpace(check_code)) {//验证码不可以包含空格
								MyApplication.showToast("校验码不可以包含空格,请重新填写");
								et_check_code.setFocusable(true);
								return;
							}
							// The code must be exactly six digits. For example, "123456" is sent
							// while "12345" or "12345a" gets a toast. The field is cleared right
							// after sending, so a retry needs the code typed again.
							if (check_code.matches("^\\d{6}$")) {
								loginServer.verifyCheckCode(phone, check_code, handler);
								et_check_code.setText("");
							} else {
								MyApplication.showToast("校验码填写错误，请重输入");
							}
						}
					}else {
						MyApplication.showToast("用户名格式不正确");
						et_phone_num.requestFocus();
					}

				}
			}
				
        	break;
        case R.id.btn_commit2:
        	String password = et_password.getText().toString();
            String repassword = et_repassword.getText().toString();
            int pwdLength = password.length();
            
            if (TextUtils.isEmpty(password)) {
                MyApplication.showToast("请设置新密码");
            } else {
            	if(NameValidator.containsSpace(password)){//含空格判断
					MyApplication.showToast("密码不可以包含空格,请重新填写");
					et_password.setFocusable(true);
					return;
				}
            	// Both bounds are inclusive, so 6 and 20 characters are accepted and 21 is
            	// rejected, which clears both fields.
            	if (pwdLength >= 6 && pwdLength <= 20) {
            		if (TextUtils.isEmpty(repassword)) {
            			MyApplication.showToast("请再次输入密码");
            			et_repassword.requestFocus();
            		} else {
            			if (password != null && !password.equals(repassword)) {
                            MyApplication.showToast("两次密码输入不一致");
                            et_password.setText("");
                            et_repassword.setText("");
                            et_password.requestFocus();
                        }else {
							// The stored phone fills the first two arguments, followed by the new
							// password and the token saved by onWarning.
							loginServer.changePassword(phone, phone, password, resetToken, handler);
                        }
					}
				}else {
					MyApplication.showToast("密码长度应为6~20个字符");
                    et_password.setText("");
                    et_repassword.setText("");
                    et_password.requestFocus();
				}

            }
        	
        	break;

        default:
            break;
        }

    }

	private void showTitle(String title) {
		setTitleBarIcons(title, R.drawable.back, 0);
	}

	///////////////////////// inner classes ///////////////////////////
	private ResultHandler2 handler = new ResultHandler2() {
		@Override
		protected void onWarning(String resetToken) {
			// Keeping the token on the activity is what lets the btn_commit2 branch send it later.
			ForgetSecretActivity.this.resetToken = resetToken;
			ll_rp_one.setVisibility(View.GONE);
			ll_rp_two.setVisibility(View.VISIBLE);
			showTitle(getString(R.string.title_secret_reset));
		}

        @Override
        protected void onResetPasswordResult(ResetPasswordUse info) {
			// An inactive account opens RegisterActivity with the user id and phone as extras and
			// restores the button. An active account starts the countdown by posting message 100
			// to this handler.
			if (!info.isActive()){

				Intent intent = new Intent(ForgetSecretActivity.this, RegisterActivity.class);
				intent.putExtra("userId", info.getUserId());
				intent.putExtra("phone",info.getPhoneNum());
				ForgetSecretActivity.this.startActivity(intent);
				btn_get_code.setText(getString(R.string.btn_get_code));
				btn_get_code.setEnabled(true);
			}else{
				sendEmptyMessage(100);
			}

        }

		@Override
		protected void onTimeout() {
			btn_get_code.setText(getString(R.string.btn_get_code));
            btn_get_code.setEnabled(true);
		}
		
		@Override
        protected void onError(String error) {
			MyApplication.showToast(error);
            btn_get_code.setText(getString(R.string.btn_get_code));
            btn_get_code.setEnabled(true);
        };


		@Override
        protected void onStart() {
            // Whatever path raises this callback closes the reset screen.
            finish();
        }

		@Override
		protected void onFailure() {
			MyApplication.showToast("重置密码失败!");
		}
		
        @Override
		protected void onUnhandled(Message msg) {
			int type = msg.what;
			if (type == 100) {
                // Each message 100 shows timeCount, disables the button, posts another 100 one
                // second later and decrements. Starting at 180 the button shows 180 down to 0,
                // which is 181 ticks. The next message then finds -1, restores the label, enables
                // the button and resets timeCount to 180.
                if (timeCount < 0) {
                    btn_get_code.setText(getString(R.string.btn_get_code));
                    btn_get_code.setEnabled(true);
                    timeCount = 180;
                } else {
                    btn_get_code.setText(String.format(getString(R.string.btn_code_countdown), timeCount));
                    btn_get_code.setEnabled(false);
                    sendEmptyMessageDelayed(100, 1000);
                    timeCount--;
                }

            }
        }

		@Override
        protected void onPasswordChanged(String text) {
            // onPasswordChanged only shows the progress dialog and onCodeSent only dismisses it.
            // Neither one touches the form.
            progressDialog.show(text);
        }

        @Override
        protected void onCodeSent(String text) {
            try {
                progressDialog.dismiss(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
				
        }

        @Override
        protected void onMessageReceived(String message) {
            MyApplication.showToast(message);
        }

		@Override
		protected void onUserSaved(VipUser user) {
			
		}

		@Override
		protected void onSaved(String message) {
			
		}

	};

	private LoginService loginServer;

    private CountDownTimer downTime;

    private LinearLayout ll_time_count;
}
