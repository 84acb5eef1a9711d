/*
 * Coach-ticket help menu. Each row opens WebHelpActivity with a helptag extra chosen by the row,
 * using the same numbers as the help centre.
 */
package cn.ralledor.phone.coach.help.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;

import com.ta.a.b;

/**
 * 汽车票-帮助中心
 */

public class HelperCoachListActivity extends BaseActivity {

	// 问题总览
	@b
	private LinearLayout	ll_coachhelp_questions;
	// 如何购票
	@b
	private LinearLayout	ll_coachhelp_buyticket;
	// 如何退票
	@b
	private LinearLayout	ll_coachhelp_refund;
	// 如何取票
	@b
	private LinearLayout	ll_coachhelp_getticket;
	// 意见反馈
	@b
	private LinearLayout	ll_coachhelp_suggest;

	@Override
	public void init() {
		setTitleBarIcons("汽车票问题", R.drawable.back, 0);
	}

	@Override
	public void setListenerAction(View v) {
		// Tags: questions 1, buy 2, refund 3, suggest 4, get ticket 5. Any other view falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.ll_coachhelp_buyticket:
			openWebHelp(2);
			break;
		case R.id.ll_coachhelp_refund:
			openWebHelp(3);
			break;
		case R.id.ll_coachhelp_getticket:
			openWebHelp(5);
			break;
		case R.id.ll_coachhelp_questions:
			openWebHelp(1);
			break;
		case R.id.ll_coachhelp_suggest:
			openWebHelp(4);
			break;
		default:
			break;
		}
	}

	public void openWebHelp(int type) {
		// The tag is the only extra sent to the help screen.
		Intent intent = new Intent(this, WebHelpActivity.class);
		intent.putExtra("helptag", type);
		startActivity(intent);
	}

}
