/*
 * Shows a help menu in which each topic button opens WebHelpActivity with an int "helptag" naming
 * the topic. The activity stays underneath, so Back from a help page returns to this menu.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;

public class HelpActivity extends BaseActivity {
	/**
	 * Codes 1 to 5 are sent as "helptag"; WebHelpActivity decides what each code shows.
	 */
	private int questions = 1;
	private int buytickrts = 2;
	private int refundtickets = 3;
	private int suggest = 4;
	private int gettickets = 5;
	@com.ta.a.b
	private LinearLayout ll_help_home;
	@com.ta.a.b
	private Button btn_help_questions, btn_help_buyticket, btn_help_refundticket,
			btn_help_suggest, btn_help_getticket, btn_help_aboutus;
	@com.ta.a.b
	private WebView wb_help_single;
	private String str_title;

	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.app_HelpActivity),
				R.drawable.btn_blue, R.drawable.btn_yellow);
	}

	/**
	 * Does not finish this activity, so the menu remains on the back stack.
	 */
	public void openHelpPage(int helptag) {
		Intent helpclient = new Intent(HelpActivity.this,
				WebHelpActivity.class);
		helpclient.putExtra("helptag", helptag);
		startActivity(helpclient);
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btn_help_questions:// question
			openHelpPage(this.questions);
			break;
		case R.id.btn_help_buyticket:// buytickets
			openHelpPage(this.buytickrts);
			break;
		case R.id.btn_help_getticket:// getticket
			openHelpPage(this.gettickets);
			break;
		case R.id.btn_help_refundticket:// refundticket
			openHelpPage(this.refundtickets);
			break;
		case R.id.btn_help_suggest:// suggest
			openHelpPage(this.suggest);
			break;
		default:
			break;
		}

	}

}
