/*
 * Shown after registration: it picks the success or failure panel from the JihuoResult "result"
 * extra, as the bind screen does. Its buttons either return to the caller or open the share
 * chooser, and the back key does nothing.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.user.bean.JihuoResult;

import com.ta.a.b;

/**
 * 激活页面
 * 
 */
public class JiHuoPhoneActivity extends BaseActivity {
	@b
	private Button btn_gotohome, btn_gotoshare;
	private Intent data;
	private LinearLayout huodong_success_linear, huodong_fail_linear;

	@Override
	public void init() {
		setTitleBarIcons("注册成功", 0, 0);
		data = getIntent();
		JihuoResult jihuoResult = (JihuoResult) data.getSerializableExtra("result");

		if (jihuoResult.isLottery() && jihuoResult.isGotcoupon()) {
			huodong_success_linear.setVisibility(View.VISIBLE);
			huodong_fail_linear.setVisibility(View.INVISIBLE);
		} else {
			huodong_success_linear.setVisibility(View.INVISIBLE);
			huodong_fail_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setListenerAction(View v) {

		switch (v.getId()) {
		case R.id.btn_gotohome:
			// Result code 100 returns the launching intent, with its extras, to the caller before
			// closing.
			setResult(100,data);
			finish();
			break;
		case R.id.btn_gotoshare:// 分享好友
			Intent intent = new Intent();
			intent.setClass(JiHuoPhoneActivity.this, ShareToChoiceActivity.class);
			// The share bean is attached only when one has been stored in CoachState; otherwise
			// the chooser opens without it.
			if(CoachState.shareBean!=null){
				intent.putExtra("sharebean", CoachState.shareBean);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_down_in, R.anim.fragment_up_out);
			break;
		}
	}

	// 屏蔽返回键
	@Override
	public void onBackPressed(){
	// Leaving this screen is possible only through the two buttons.
	return;
	}


}
