/*
 * Lets a logged-in user change their password. BaseActivity loads the layout "changepassword",
 * which comes from the class name, and binds the fields by their id names. The four annotated
 * fields also get clicks routed to setListenerAction. While the user types a new password, its
 * strength level lights up one of three tip views. On commit the inputs are checked one after
 * another, and only when every check passes does UserServer.changePassword run with the user's id
 * and name, sending its result to ChangePasswordHandler.
 */
package cn.ralledor.jxphone.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.server.UserServer;
import cn.ralledor.jxphone.storage.ConfigStore;
import cn.ralledor.jxphone.ui.callback.ResultCallback;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.view.LoadingDialog;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity implements TextWatcher {
	/**
	 * Annotated fields receive this activity as click listener in bindViews; the three tip
	 * TextViews are bound by name but get no listener.
	 */
	@com.ta.a.b
	private EditText et_secret_old;
	@com.ta.a.b
	private EditText et_secret_new;
	@com.ta.a.b
	private EditText et_secret_reset;
	@com.ta.a.b
	private Button btn_commit_reset;
	VipUser user;
	ConfigStore preferenceHandle;
	private UserServer server;
	private TextView tv_passwordtipn;
	private TextView tv_passwordtipm;
	private TextView tv_passwordtips;
	/**
	 * Created at construction with this activity and passed to every changePassword call.
	 */
	private ResultCallback<String> handler = new ChangePasswordHandler(this);
	/**
	 * First resets all three tips to one fixed background, then gives the tip for level 0, 1 or 2
	 * the other one; any other level leaves all three reset.
	 */
	private void highlightStrengthTip(int level){
        tv_passwordtipn .setBackgroundResource(2131034174);
        tv_passwordtipm .setBackgroundResource(2131034174);
        tv_passwordtips .setBackgroundResource(2131034174);
        switch(level){
            case 0:
                tv_passwordtipn .setBackgroundResource(2131034175);
                break ;
            case 1:
                tv_passwordtipm .setBackgroundResource(2131034175);
                break ;
            case 2:
                tv_passwordtips .setBackgroundResource(2131034175);
                break ;
        }
    }
	@Override
	public void initViews() {
		// Both icon ids are positive, so both title buttons show, and the right one keeps the base
		// behaviour of opening PhoneScheduleSearchActivity and closing this screen.
		setTitleWithButtons(getString(R.string.four_changepassword), R.drawable.back, R.drawable.setting);
		server = new UserServer();
		dialog = new LoadingDialog(this, server);
		preferenceHandle = MyApplication.getDbHelper();
		// Loaded from the stored config; the commit path reads its id and name, so a stored
		// VipUser must exist by then.
		user = preferenceHandle.getObject(VipUser.class);
		// Only the new-password field drives the strength tips.
		et_secret_new .addTextChangedListener(this);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Surrounding whitespace is trimmed before rating, so "abc123 " is rated the same as
		// "abc123".
		highlightStrengthTip(StringChecker.getStrengthLevel(s.toString().trim()));

	}
	LoadingDialog dialog;
	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btn_commit_reset:
			//数据判定
			String oldpassword = et_secret_old.getText().toString();
			String newpassword = et_secret_new.getText().toString();
			String rpassword = et_secret_reset.getText().toString();

			/** 此处设定修改密码的位数范围(6-20位) **/
			int oldPwLength = oldpassword.length();
			int newPwLength = newpassword.length();
			
			if(TextUtils.isEmpty(oldpassword)){
				MyApplication.sendObjMessage("请输入旧密码");
				this.et_secret_old.setFocusable(true);
				et_secret_old.setText("");
				return;
			}
			if (StringChecker.containsSpace(oldpassword)) {
				MyApplication.sendObjMessage("旧密码不可以包含空格,请重新填写");
				this.et_secret_old.setFocusable(true);
				et_secret_old.setText("");
				return;
			}
			// The length check runs after the space check, so an over-long password containing a
			// space gets the space message.
			if(oldPwLength<6||oldPwLength>20){
				MyApplication.sendObjMessage("密码长度应为6~20个字符");
				this.et_secret_old.setText("");
				this.et_secret_old.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(newpassword)){
				MyApplication.sendObjMessage("请输入新密码");
				this.et_secret_new.requestFocus();
				return;
			}
			if (StringChecker.containsSpace(newpassword)) {
				MyApplication.sendObjMessage("新密码不可以包含空格,请重新填写");
				this.et_secret_new.setFocusable(true);
				et_secret_new.setText("");
				return;
			}
			if(newPwLength<6||newPwLength>20){
				MyApplication.sendObjMessage("新密码长度应为6~20个字符");
				this.et_secret_new.setText("");
				this.et_secret_new.requestFocus();
				return;
			}
			// An empty confirmation only shows the message; unlike the other failures, no field is
			// cleared or focused.
			if(TextUtils.isEmpty(rpassword)){
				MyApplication.sendObjMessage("请输入确认密码");
				return;
			}
			// The texts are compared exactly as typed, without trimming, so a trailing space in
			// one of them counts as a mismatch.
			if(!newpassword.equals(rpassword)){
				MyApplication.sendObjMessage("两次密码输入不一致");
				this.et_secret_reset.setText("");
				this.et_secret_reset.requestFocus();
				return;
			}
			// Reached only after every check passes; the result arrives through handler rather
			// than a return value.
			server.changePassword(user.getUserid(), user.getUsername(), oldpassword, newpassword, handler);

			break;

		default:
			break;
		}

	}
}
