/*
 * Account screen whose title bar and password row depend on login state. init checks
 * CoachState.isLoaded: when it is set, the title bar gets a right-hand text button labelled "注销";
 * when it is not, only icons are shown and the login fragment opens. onResume and setMsg then
 * enable or grey out the password row. Row taps go through setListenerAction to startPage, and the
 * right title button logs out and closes the screen.
 */
package cn.ralledor.phone.user.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.bean.VipUser;

import com.ta.a.b;

/**
 * 我的巴士365
 */
public class MyBus365Activity extends BaseActivity {
	/**
	 * Assigned in init and read in onResume, so init must have run before the first onResume.
	 */
	private PreferencesStore preferenceHandle;
	@b
	private View ll_user;
	@b
	private View ll_change_phone;
	@b
	private View ll_change_password;
	@b
	private View ll_passengers;
	
	private VipUser user;
	@Override
	public void init() {

		// Without a loaded state the title bar has no right button and the login fragment is shown
		// instead.
		if(CoachState.isLoaded){
			setTitleBarTexts("账户信息","", "注销", R.drawable.back, 0);
		}else{
			setTitleBarIcons("账户信息", R.drawable.back, 0);
			showLoginFragment();
		}
		preferenceHandle = MyApplication.initDbHelper();
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = preferenceHandle.a(VipUser.class);
		String username = user.getUsername();
		// A username that is neither an email nor a phone number makes the password row
		// unclickable and gives it the pressed colour. Other usernames keep the row's current
		// state.
		if (!CommonUtils.isEmail(username) && !CommonUtils.isPhoneNumber(username)) {
			ll_change_password.setClickable(false);
			ll_change_password.setBackgroundResource(R.color.home_click_down);
			ll_change_password.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setMsg(Object obj, int flag) {
		super.setMsg(obj, flag);
		// Flag 50 greys and disables the password row, and flag 51 enables it on white. Both
		// restore the title bar with the logout button. Other flags reach only the superclass.
		if (flag == 50) {
			ll_change_password.setClickable(false);
			ll_change_password.setBackgroundResource(R.color.home_click_down);
			ll_change_password.setVisibility(View.VISIBLE);
			setTitleBarTexts("账户信息","", "注销", R.drawable.back, 0);
		} else if (flag == 51) {
			ll_change_password.setClickable(true);
			ll_change_password.setBackgroundResource(R.color.white);
			ll_change_password.setVisibility(View.VISIBLE);
			setTitleBarTexts("账户信息","", "注销", R.drawable.back, 0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps the back key from reaching the superclass after finish.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void setListenerAction(View v) {
		// Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.ll_user:
			startPage(AccountInforActivity.class);
			break;
		case R.id.ll_change_phone:
			startPage(ModifyPhoneActivity.class);
			break;
		case R.id.ll_change_password:
			startPage(ChangePasswordActivity.class);
			break;
		case R.id.ll_passengers:
			startPage(RiderManagerActivity.class);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_left:
			finish();
		break;
		case R.id.btn_right:
			// Logout runs before finish, so the screen closes only after it returns.
			logout();
			finish();
			break;
		default:
			super.onClick(v);
			break;
		}

	}
	/**
	 * A null class is ignored, and each launch uses the slide-left animation.
	 */
	private void startPage(Class<?> toActivity){
		if(toActivity!=null){
			startActivity(new Intent(this, toActivity));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}
}
