/*
 * Shows the outcome after a phone number is bound: it reads the JihuoResult from the "result"
 * extra and shows the success panel only when both isLottery and isGotcoupon are true, otherwise
 * the failure panel.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.user.bean.JihuoResult;

/**
 * 绑定手机号码页面
 * 
 */
public class BindOfCellPhoneNumberActivity extends BaseActivity {
	
	private LinearLayout huodong_success_linear,huodong_fail_linear;
	

	@Override
	public void init() {		
		setTitleBarTexts("绑定成功", "", "", R.drawable.back, 0);
		JihuoResult jihuoResult = (JihuoResult) getIntent().getSerializableExtra("result");

		// INVISIBLE keeps the hidden panel's space in the layout, so both panels keep their
		// positions whichever one shows.
		if (jihuoResult.isLottery() &&  jihuoResult.isGotcoupon()) {
			huodong_success_linear.setVisibility(View.VISIBLE);
			huodong_fail_linear.setVisibility(View.INVISIBLE);
		} else {
			huodong_success_linear.setVisibility(View.INVISIBLE);
			huodong_fail_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setListenerAction(View v) {

	
	}

	
	
	

	
	@Override
	protected void onResume() {
		super.onResume();
	
	}

}
