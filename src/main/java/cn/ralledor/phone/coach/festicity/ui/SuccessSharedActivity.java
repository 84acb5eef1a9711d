/*
 * Shows the coupon text received from a share screen and offers two ways out. init replaces the
 * default coupon with the "coupon" extra, sets the title bar and writes the text into getcoupons
 * through showCoupon. onKeyDown consumes the back key, so pressing back does not close this
 * screen.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.MyBus365Activity;

import com.ta.a.b;

/**
 * 恭喜分享成功界面
 */
public class SuccessSharedActivity extends BaseActivity {

	@b
	private TextView getcoupons;
	@b
	private Button continue_to_buy;
	@b
	private Button check_my_coupons;

	private String coupon = "6";

	@Override
	public void init() {
		// getStringExtra returns null when the extra is missing, so the "6" default is replaced on
		// this line in every case.
		coupon = getIntent().getStringExtra("coupon");
		this.setTitleBarIcons(getString(R.string.title_successshared), 0, R.drawable.home);
		VipUser user = MyApplication.initDbHelper().a(VipUser.class);
		showCoupon(user.getUsername(), coupon);
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
			case R.id.continue_to_buy:
				onRightButtonClick(check_my_coupons);
				break;
			case R.id.check_my_coupons:
				// Opens MyBus365Activity and closes this screen so the user does not return to it.
				this.startActivity(new Intent(this, MyBus365Activity.class));
				finish();
				break;
			default:
				break;
		}
	}

	private void showCoupon(String phone, String money) {
		getcoupons.setText(money);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
