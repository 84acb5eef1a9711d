/*
 * Help centre screen. Each topic button opens WebHelpActivity with a numeric helptag chosen in
 * setListenerAction. init sets the title bar with a back icon.
 */
package cn.ralledor.phone.coach.help.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;

import com.ta.a.b;

/**
 * 帮助中心页面
 */

public class HelpActivity extends BaseActivity {

	@b
	private LinearLayout	ll_help_home;
	@b
	private WebView			wb_help_single;
	@b
	private Button			btn_help_questions;
	@b
	private Button			btn_help_buyticket;
	@b
	private Button			btn_help_refundticket;
	@b
	private Button			btn_help_getticket;
	@b
	private Button			btn_help_aboutus;
	@b
	private Button			btn_help_suggest;

	private String			str_title;

	@Override
	public void init() {
		setTitleBarIcons(getString(R.string.title_help_center), R.drawable.back, 0);
	}

	@Override
	public void setListenerAction(View v) {
		// Buttons map to tags: questions 1, buy 2, refund 3, suggest 4, get ticket 5. The about-us
		// button has no case here, so its click does nothing in this method.
		switch (v.getId()) {
		case R.id.btn_help_buyticket:
			getString(R.string.title_help_buytickrts);
			openWebHelp(2);
			break;
		case R.id.btn_help_refundticket:
			getString(R.string.title_help_refundtickets);
			openWebHelp(3);
			break;
		case R.id.btn_help_getticket:
			getString(R.string.title_help_gettickets);
			openWebHelp(5);
			break;
		case R.id.btn_help_suggest:
			getString(R.string.title_help_suggest);
			openWebHelp(4);
			break;
		case R.id.btn_help_questions:
			getString(R.string.title_help_questions);
			openWebHelp(1);
			break;
		}

	}

	/**
	 * 进入帮助页面
	 * @param type
	 */
	public void openWebHelp(int type) {
		// The chosen number travels to the help screen under the extra key helptag.
		Intent intent = new Intent(this, WebHelpActivity.class);
		intent.putExtra("helptag", type);
		startActivity(intent);
	}

}
