/*
 * Lets a logged-in user replace the bound phone number. initViews loads the stored VipUser,
 * remembers its current number and shows it, or "无" when there is none. The get-code button checks
 * the new number (not empty, different from the current one, no spaces, valid format) before
 * asking UserServer for a check code. The commit button repeats the number checks, then requires a
 * six-digit code and calls verifyAndBindPhone with the result handler. initViews must run before
 * either button, because it creates server and user.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.db.ConfigStore;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.server.UserServer;
import cn.ralledor.jxphone.ui.callback.ResultCallback;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

/**
 * 修改绑定手机
 */
public class ModifyPhoneActivity extends BaseActivity {
	/**
	 * Created in initViews. Both the code request and the bind request go through it.
	 */
	private UserServer server;
	ConfigStore preferenceHandle;
	/**
	 * phonenum is the currently bound number, which both buttons compare against the input. string
	 * is the text shown for it.
	 */
	private String phonenum,string;
	/**
	 * The countdown value in seconds. It is formatted into tv_time_count once in initViews, when
	 * it is still 0, and set to 120 whenever a code is requested.
	 */
	int timeCount = 0;
	LoadingDialog dialog;
	VipUser user;
	/**
	 * Receives the outcome of verifyAndBindPhone.
	 */
	private ResultCallback<String> handler = new ModifyPhoneHandler(this);

	@SuppressLint("HandlerLeak")
	private void sendCheckCode(String phonenum) {
		timeCount = 120;
		server.requestCheckCode(phonenum, new CheckCodeCallback(this));
	}

	@com.ta.a.b
	private EditText et_phone_num;

	@com.ta.a.b
	private EditText et_check_code;

	@com.ta.a.b
	Button btn_get_code;

	@com.ta.a.b
	private Button tv_resetphone_commit;

	@com.ta.a.b
	TextView tv_time_count;

	@com.ta.a.b
	private TextView tv_bindphonenum;

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code :

			// Checks run in this order: empty, same as bound, contains spaces, phone format. The
			// first failure shows a message and stops.
			String phoneNumber = et_phone_num.getText().toString();

			if (TextUtils.isEmpty(phoneNumber)) {
				MyApplication.sendObjMessage("请输入手机号码");
				et_phone_num.setFocusable(true);

			} else {
				if (phoneNumber.equals(phonenum)) {
					MyApplication.sendObjMessage("当前号码就是绑定号码");
					et_phone_num.setFocusable(true);

				} else if (StringChecker.containsSpace(phoneNumber)) {// 号码里含有空格，则不让输入
					MyApplication.sendObjMessage("手机号码不可以包含空格,请重新填写");
					et_phone_num.setFocusable(true);

				} else {
					if (ValidateUtils.isPhoneNumber(phoneNumber)) {// 号码格式正确
						sendCheckCode(phoneNumber);
					} else {
						MyApplication.sendObjMessage("手机号码格式不正确");
						et_phone_num.requestFocus();
					}
				}
			}
			break;
		case R.id.tv_resetphone_commit :
			String str_check_code = et_check_code.getText().toString();
			String phoneNume = et_phone_num.getText().toString();
			// Unlike the get-code branch, the same-as-bound check runs before the empty check. An
			// empty field with an empty bound number therefore reports "当前号码就是绑定号码".
			if (phoneNume.equals(phonenum)) {
				MyApplication.sendObjMessage("当前号码就是绑定号码");
				et_phone_num.setFocusable(true);

			} else {
				if (TextUtils.isEmpty(phoneNume)) {
					MyApplication.sendObjMessage("请输入手机号码");
					et_phone_num.setFocusable(true);

				} else if (StringChecker.containsSpace(phoneNume)) {// 号码里含有空格，则不让输入
					MyApplication.sendObjMessage("手机号码不可以包含空格,请重新填写");
					et_phone_num.setFocusable(true);

				} else {
					if (ValidateUtils.isPhoneNumber(phoneNume)) {// 号码格式正确
						// The in-memory user takes the new number here, before the code is
						// checked. It keeps that number even when the checks below reject the
						// code.
						user.setPhonenum(phoneNume);
						/*
						 * 如果手机号码修改为新的出票号码，再判断验证码 以及API修改联系号码
						 */
						if (TextUtils.isEmpty(str_check_code)) {
							MyApplication.sendObjMessage("请输入校验码");
							et_check_code.setFocusable(true);

						} else if (StringChecker.containsSpace(str_check_code)) {
							MyApplication.sendObjMessage("校验码不可以包含空格,请重新填写");
							et_check_code.setFocusable(true);

						} else {
							// Only exactly six digits pass. For example, "123456" is accepted,
							// while "12345" and "12a456" are rejected.
							if (str_check_code.matches("^\\d{6}$")) {
								server.verifyAndBindPhone(str_check_code, phoneNume, user.getUserid(), handler);
								// The code field is cleared once the request is sent, so a code
								// must be typed again for a later attempt.
								et_check_code.setText("");
							} else {
								MyApplication.sendObjMessage("校验码填写错误，请重新输入");
								et_check_code.setFocusable(true);
							}
						}
					} else {
						MyApplication.sendObjMessage("手机号码格式不正确");
						et_phone_num.requestFocus();
					}
				}
			}
	}

	}

	@Override
	public void initViews() {
		setTitleWithButtons(this.getString(R.string.title_modify_phone), R.drawable.bg_backbtn_style,
				R.drawable.bg_title_style);
		// Order matters: the store provides the user, and the dialog is built around the server
		// created just before it.
		preferenceHandle = MyApplication.getDbHelper();
		server = new UserServer();
		dialog = new LoadingDialog(this, server);
		user = preferenceHandle.getObject(VipUser.class);
		phonenum = user.getPhonenum();
		String str_time = this.getString(R.string.str_resend_timecount);
		tv_time_count.setText(Html.fromHtml(String.format(str_time, timeCount)));
		
		// 在前面过滤，如果为空 就让他显示为空
		if (TextUtils.isEmpty(phonenum)||"null".equals(phonenum)) {
			string = "无";
		}
		else {
			string = phonenum;
		}
		
		// The HTML colours the prose and the number differently. %1$s receives the display string
		// chosen above.
		String string1 = "<html><body><font color=\"#27292b\"> 通过绑定手机，可以在畅途巴士进行相关安全操作;" +
				"您当前绑定号码</font><font color=\"#E73716\">%1$s</font></body></html>";
		tv_bindphonenum.setText(Html.fromHtml(String.format(string1, string)));
	}

}
