/*
 * Red packet screen that reports the user's choice to its caller through result codes and then
 * closes: 100 for btn_kickback, 101 for tv_mykickback, and 0 for any other view.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;

import com.ta.a.b;

/**
 * 我的返利页面
 * 
 */
public class MyKickBackActivity extends BaseActivity {
	private String phone = "", password = "";
	@b
	private TextView tv_mykickback;
	@b
	private Button btn_kickback;
	private Intent intent = new Intent();
	private String userId;

	@Override
	public void init() {

		setTitleBarIcons("我的红包", 0, 0);
		// Underlines the text so it reads as a link.
		tv_mykickback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		intent = getIntent();

	}

	@Override
	public void setListenerAction(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_kickback:// 立即返利
			setResult(100, intent);
			finish();
			break;
		case R.id.tv_mykickback:// 我的返利
			setResult(101, intent);
			finish();
			break;
		default:
			setResult(0, intent);
			finish();
			break;
		}
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the screen closes only through a click that sets a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
