/*
 * Lets a signed-in user change their password. init builds the account API and loading dialog and
 * reads the stored VipUser once. The commit click checks the old, new and confirmation fields in a
 * fixed order, then calls changePassword with the user's id and name. The reply comes back through
 * the handler field, which shows or dismisses the dialog, toasts string results, and on a result
 * may save a new client token before closing the screen.
 */
package cn.ralledor.phone.user.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.account.UserAccountApi;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

	@b
	private Button btn_commit_reset;

	@b
	private EditText et_secret_new;
	@b
	private EditText et_secret_old;

	@b
	private EditText et_secret_reset;

	private PreferencesStore preferenceHandle;

	private UserAccountApi server;

	private LoadingDialogHelper dialog;

	private VipUser user;


	@Override
	public void init() {
		setTitleBarIcons(getString(R.string.title_reset_secretnum), R.drawable.back, 0);
		server = new UserAccountApi();
		dialog = new LoadingDialogHelper(this, server);
		preferenceHandle = MyApplication.initDbHelper();
		// This one user object is shared by the commit request and by handleToken, which writes
		// the token back onto it before saving.
		user = preferenceHandle.a(VipUser.class);
		user.getUsername();

	}

	@Override
	public void setListenerAction(View v) {
		int id = v.getId();
		if (id == R.id.btn_commit_reset) {
			String oldpassword = et_secret_old.getText().toString();
			String newpassword = et_secret_new.getText().toString();
			String passwordconfirm = et_secret_reset.getText().toString();

			int oldPwdLength = oldpassword.length();
			int newPwdLength = newpassword.length();

			// Each failed check toasts and returns, so no request is sent until every field
			// passes.
			if (TextUtils.isEmpty(oldpassword)) {
				MyApplication.showToast("请输入旧密码");
				et_secret_old.setFocusable(true);
				et_secret_old.setText("");
				return;
			}
			if(NameValidator.containsSpace(oldpassword)){  //含空格判断
				MyApplication.showToast("旧密码不可以包含空格,请重新填写");
				et_secret_old.setFocusable(true);
				et_secret_old.setText("");
				return;
			}
			// Both bounds are inclusive. For example, "abc123" has 6 characters and passes, while
			// "abc12" has 5 and falls to the else branch, which clears the old field.
			if (oldPwdLength >= 6 && oldPwdLength <= 20) {
				if (TextUtils.isEmpty(newpassword)) {
					MyApplication.showToast("请输入新密码");
					et_secret_new.requestFocus();
					return;
				}
				if(NameValidator.containsSpace(newpassword)){  //含空格判断
					MyApplication.showToast("新密码不可以包含空格,请重新填写");
					et_secret_new.setFocusable(true);
					et_secret_new.setText("");
					return;
				}
				if (newPwdLength >= 6 && newPwdLength <= 20){
					if (TextUtils.isEmpty(passwordconfirm)) {
						MyApplication.showToast("请输入确认密码");
						return;
					}
					// Only an exact, case-sensitive match reaches the request. On a mismatch only
					// the confirmation field is cleared and focused.
					if ((newpassword != null) && (!newpassword.equals(passwordconfirm))) {
						MyApplication.showToast("两次密码输入不一致");
						et_secret_reset.setText("");
						et_secret_reset.requestFocus();
					}else {
						// The call hands the handler over and returns at once, so the outcome
						// arrives later through the callbacks below.
						server.changePassword(user.getUserid(), user.getUsername(), oldpassword, newpassword, handler);
					}				
				}else {
					MyApplication.showToast("新密码长度应为6~20个字符");
					et_secret_new.setText("");
					et_secret_new.requestFocus();
				}

				
			} else {
				MyApplication.showToast("密码长度应为6~20个字符");
				et_secret_old.setText("");
				et_secret_old.requestFocus();
			}
			
		}	

	}

	////////////////// inner classes //////////////////////////////
	private TypedHandler<String> handler = new TypedHandler<String>() {

		@Override
		protected void onOtherMessage(Message msg) {

		}

		@Override
		protected void onResult(String object) {
			handleToken(object);
		}

		@Override
		protected void onStatusMessage(String msg) {
			dialog.show(msg);
		}

		@Override
		protected void onDataMessage(String msg) {
			try {
				// Any exception from dismiss is printed and swallowed, so the handler keeps
				// running.
				dialog.dismiss(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void handleToken(String token) {
			// A null token skips the save but still closes the screen. A non-null token is set on
			// the shared user and saved through saveObject.
			if (token != null) {
				user.setClienttoken(token);				
				preferenceHandle.saveObject(user);
			}
			finish();
		}

		@Override
		protected void onStringResult(String message) {
			MyApplication.showToast(message);
		}
	};

}
