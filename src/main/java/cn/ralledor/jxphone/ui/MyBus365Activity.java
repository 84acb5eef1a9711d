/*
 * Builds the user center menu, where each button opens an account or order screen with a
 * right-to-left slide. initViews takes its title from the stored config and covers the content
 * with a LoginFragment on the back stack when AppConfig.isLogin is false. It also hides the
 * change-password button unless the stored username is an email address or phone number. Logout
 * clears the login flag and saves a VipUser whose userid is "0". setMsg can hide or show the
 * password button later.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.db.ConfigStore;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.fragment.LoginFragment;
import cn.ralledor.jxphone.util.ValidateUtils;

/**
 * 用户中心界面
 */
public class MyBus365Activity extends BaseActivity {

	private ConfigStore preferenceHandle;
	private VipUser user;

	@com.ta.a.b
	private Button btn_change_phone;

	@com.ta.a.b
	private Button btn_change_password;

	@com.ta.a.b
	private Button btn_nopay_order;

	@com.ta.a.b
	private Button btn_user;

	@com.ta.a.b
	private Button btn_my_order;

	@com.ta.a.b
	private Button btn_logout;

	@com.ta.a.b
	private Button btn_passengers;

	/**
	 * A null class is ignored. Each launch uses the same slide-in and slide-out animations.
	 */
	private void openActivity(Class<?> pClass) {
		if (pClass != null) {
			Intent intent = new Intent(this, pClass);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btn_my_order :
			openActivity(VipFindOrderActivity.class);
			break;
		case R.id.btn_nopay_order :
			openActivity(UnfinishedOrderActivity.class);
			break;
		case R.id.btn_user :
			openActivity(AccountInforActivity.class);
			break;
			// 乘车人管理
		case R.id.btn_passengers :
			openActivity(RiderManagerActivity.class);
			break;
			// 修改联系电话
		case R.id.btn_change_phone :
			openActivity(ModifyPhoneActivity.class);
			break;
		case R.id.btn_change_password :
			openActivity(ChangePasswordActivity.class);
			break;
		case R.id.btn_logout :
			// Sets the global flag first, then stores a new VipUser whose only set field is userid
			// "0". onNextClick receives null rather than a button.
			AppConfig.isLogin = false;
			VipUser userid = new VipUser();
			userid.setUserid("0");
			preferenceHandle.saveObject(userid);
			onNextClick((Button) null);
			break;
		default :
			break;
		}

	}

	@Override
	public void initViews() {
		preferenceHandle = MyApplication.getDbHelper();
		// The title comes from the "userservice" config key and falls back to "用户中心" when it is
		// absent.
		String userservice = preferenceHandle.getValue("userservice", "用户中心");
		setTitleWithButtons(userservice, R.drawable.bg_backbtn_style, 0);
		
		if (!AppConfig.isLogin) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.setCustomAnimations(0, 2130968581, 0, 2130968581);
			// The login fragment is pushed onto the back stack. Note that onKeyDown consumes the
			// back key, so back finishes the activity instead of popping the fragment.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.add(R.id.fragment_content, new LoginFragment());
			fragmentTransaction.commit();
		}
		this.user = preferenceHandle.getObject(VipUser.class);
		String username = this.user.getUsername();
		// Usernames that are neither an email address nor a phone number hide the change-password
		// button. INVISIBLE keeps its space in the layout.
		if (ValidateUtils.isEmail(username) || ValidateUtils.isPhoneNumber(username)) {
			//显示修改密码
		} else {
			btn_change_password.setVisibility(View.INVISIBLE);
		}
		VipUser user = preferenceHandle.getObject(VipUser.class);

	}

	@Override
	public void setMsg(Object message, int messageCode) {
		// The base class handles the message first. Code 50 hides the password button, 51 shows
		// it, and any other code leaves it unchanged.
		super.setMsg(message, messageCode);
		if (messageCode == 50) {
			btn_change_password.setVisibility(View.INVISIBLE);
		} else if (messageCode == 51) {
			btn_change_password.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always finishes this activity and returns true, so super never sees that key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
