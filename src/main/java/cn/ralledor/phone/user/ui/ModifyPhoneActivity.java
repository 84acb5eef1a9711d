package cn.ralledor.phone.user.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.festicity.ui.BindOfCellPhoneNumberActivity;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.account.ResultHandler2;
import cn.ralledor.phone.user.account.UserAccountApi;
import cn.ralledor.phone.user.bean.JihuoResult;
import cn.ralledor.phone.user.bean.ResetPasswordUse;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.Gson;
import com.ta.a.b;

/**
 * 修改手机号码
 */
public class ModifyPhoneActivity extends BaseActivity {

	@b
	private Button btn_get_code;
	
	private LoadingDialogHelper dialog;

	@b
	private EditText et_check_code;

	@b
	private EditText et_phone_num;
	
	private PreferencesStore preferenceHandle;
	
	private String phonenum;

	@b
	private Button tv_resetphone_commit;
	
	@b
	private TextView tv_bindphonenum;
	
	private UserAccountApi server;
	
	/**
	 * Zero until requestResetCode sets it to 180. handleSuccess resets it to 0.
	 */
	private int timeCount = 0;

    private CountDownTimer downTime;

	private VipUser user;

	private String string;



	@Override
	public void init() {
		setTitleBarIcons(getString(R.string.title_reset_phonenum), R.drawable.back, 0);
		preferenceHandle = MyApplication.initDbHelper();
		server = new UserAccountApi();
		dialog =  new LoadingDialogHelper(this, server);
		user = preferenceHandle.a(VipUser.class);
		phonenum = user.getPhonenum();
		getString(R.string.tip_time_count_code);

		// An empty stored number or the literal text "null" is shown as "无".
		if(TextUtils.isEmpty(phonenum)||"null".equals(phonenum)){
			string = "无";
		}else{
			string = phonenum;
		}
		// %1$s is filled with the bound number or "无".
		tv_bindphonenum.setText(Html.fromHtml(String.format("<html><body><font color=\"#27292b\"> 通过绑定手机，可以在示例出行平台进行相关安全操作；您当前绑定号码" +
				"</font>" + "<font color=\"#1D6FD6\">%1$s</font></body></html>", string)));
	}


	@Override
	public void setListenerAction(View v) {
		int id = v.getId();
		if (id == R.id.btn_get_code) {
			String phonenum_input = et_phone_num.getText().toString();
			//get authentication code
			if (TextUtils.isEmpty(phonenum_input)) {
				MyApplication.showToast("请输入手机号码");
				et_phone_num.setFocusable(true);
			} else {
				// Requesting a code for the number already bound is refused before any request is
				// made.
				if (this.phonenum != null && this.phonenum.equals(phonenum_input)) {
					MyApplication.showToast("当前号码就是绑定号码");
					et_phone_num.setFocusable(true);
					return;
				}
				if(NameValidator.containsSpace(phonenum_input)){//含空格判断
					MyApplication.showToast("手机号码不可以包含空格,请重新填写");
					et_phone_num.setFocusable(true);
					return;
				}
				requestResetCode(phonenum_input);
			}
		} else if (id == R.id.tv_resetphone_commit) {
			String checkCode = et_check_code.getText().toString();
			String phonenum_input = et_phone_num.getText().toString();
			// This runs before the empty check, so if the stored number is an empty string, an
			// empty input gets this message instead of the empty prompt.
			if (this.phonenum != null && this.phonenum.equals(phonenum_input)) {
				MyApplication.showToast("当前号码就是绑定号码");
				et_phone_num.setFocusable(true);
				return;
			}
			if (TextUtils.isEmpty(phonenum_input)) { //为空
				MyApplication.showToast("请输入手机号码");
				et_phone_num.setFocusable(true);
				return;
			}
			if(NameValidator.containsSpace(phonenum_input)){//含空格判断
				MyApplication.showToast("手机号码不可以包含空格,请重新填写");
				et_phone_num.setFocusable(true);
				return;
			}

			// The in-memory user gets the new number before the code is checked. It is persisted
			// only in handleSuccess, so a rejected code leaves the change unsaved.
			user.setPhonenum(phonenum_input);
			if (TextUtils.isEmpty(checkCode)) {
				MyApplication.showToast("请输入校验码");
				et_check_code.setFocusable(true);
				return;
			} else {
				if(NameValidator.containsSpace(checkCode)){//含空格判断
					MyApplication.showToast("校验码不可以包含空格,请重新填写");
					et_check_code.setFocusable(true);
					return;
				}
				// The code must be exactly six digits. It is sent with the new number and the user
				// id, and the field is cleared.
				if (checkCode.matches("^\\d{6}$")) {
					server.submitVerifyCode(checkCode, phonenum_input,user.getUserid(), handler);
					et_check_code.setText("");
				}else {
					MyApplication.showToast("校验码填写错误，请重新输入");
					et_check_code.setFocusable(true);
				}

			}
			
		}	
	}

	/////////////////////////// private methods ////////////////////

	@SuppressLint("HandlerLeak")
	private void requestResetCode(String mobile) {
		// The countdown does not start here. It starts only when the reset result callback
		// arrives.
		timeCount = 180;
		server.requestVerifyCode(mobile, new ResultHandler2() {

			@Override
			protected void onResetPasswordResult(ResetPasswordUse info) {
				
				btn_get_code.setEnabled(false);
	            timeCount = 180;
	            btn_get_code.setText(String.format(getString(R.string.btn_code_countdown), timeCount));
	            // Runs 180 × 1000 = 180000 ms with a tick every 1000 ms. Each tick shows the
	            // floored remaining seconds, so 179999 ms shows 179.
	            downTime = new CountDownTimer(timeCount*1000, 1000) {
	                @Override
	                public void onTick(long millisUntilFinished) {
	                    long seconds = millisUntilFinished / 1000;
	                    btn_get_code.setText(String.format(getString(R.string.btn_code_countdown), seconds));
	                }
	                
	                @Override
	                public void onFinish() {
	                    btn_get_code.setText(getString(R.string.btn_get_code));
	                    btn_get_code.setEnabled(true);
	                }
	            };
	            downTime.start();
			}

			@Override
			protected void onStart() {
				
			}

			@Override
			protected void onMessageReceived(String message) {
				
			}

			@Override
			protected void onFailure() {
				
			}

			@Override
			protected void onWarning(String trace) {
				
			}

			@Override
			protected void onError(String error) {
				
			}

			@Override
			protected void onUnhandled(Message msg) {
				// Any other message keeps the button disabled.
				btn_get_code.setEnabled(false);
				
			}
			
			@Override
			protected void onTimeout() {
				btn_get_code.setText(getString(R.string.btn_get_code));
	            btn_get_code.setEnabled(true);
			}
			
			@Override
			protected void onUserSaved(VipUser user) {
				
			}
			
			@Override
			protected void onSaved(String message) {
				
			}
			
			@Override
			protected void onCodeSent(String message) {
				
			}
			
			@Override
			protected void onPasswordChanged(String message) {
				
			}
		});
	}

	/////////////////////// inner classes ///////////////////
    private TypedHandler<String> handler = new TypedHandler<String>() {
		@Override
		protected void onOtherMessage(Message msg) {
			
		}

		@Override
		protected void onResult(String resultString) {
			handleSuccess(resultString);	
		}
		
		@Override
		protected void onStatusMessage(String msg) {
			dialog.show(msg);
		}
		
		@Override
		protected void onDataMessage(String msg) {
			try {
				dialog.dismiss(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Persists the user with the new number, resets the button, then parses the reply as
		// JihuoResult. If isopen is set, the bind screen opens with that result. The screen
		// finishes either way.
		protected void handleSuccess(String resultString) {
			preferenceHandle.saveObject(user);
			timeCount = 0;
			btn_get_code.setText(getString(R.string.btn_get_code));
			btn_get_code.setEnabled(true);
			Gson gson = new Gson();
			JihuoResult jihuoResult = gson.fromJson(resultString, JihuoResult.class);
			boolean isopen = jihuoResult.isIsopen();
			if (isopen){
				Intent intent = new Intent(ModifyPhoneActivity.this,BindOfCellPhoneNumberActivity.class);
				intent.putExtra("result",jihuoResult);
				startActivity(intent);
			}
			finish();
		}
		
		@Override
		protected void onStringResult(String message) {
			MyApplication.showToast(message);
		}
	};

	
}
