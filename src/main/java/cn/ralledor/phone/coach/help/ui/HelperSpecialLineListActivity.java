/*
 * Special-line help screen whose one row opens WebBrowseActivity on a fixed page under
 * CoachUrls.apiHost.
 */
package cn.ralledor.phone.coach.help.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.config.CoachUrls;

import com.ta.a.b;

/**
 * 专线帮助
 */

public class HelperSpecialLineListActivity extends BaseActivity {

	@b
	private LinearLayout	ll_common_question;	//专线常见问题


	@Override
	public void init() {
		setTitleBarIcons("专线问题", R.drawable.back, 0);
	}

	@Override
	public void setListenerAction(View v) {
		if(v.getId() == R.id.ll_common_question){
			Intent play = new Intent(this, WebBrowseActivity.class);
			play.putExtra("title", "常见问题");
			// The path is appended directly, so apiHost must end with a slash for this URL to be
			// well formed.
			play.putExtra("url", CoachUrls.apiHost+"public/www/speciallinehelp.html");
			startActivity(play);
		}
		
	}
	
}
