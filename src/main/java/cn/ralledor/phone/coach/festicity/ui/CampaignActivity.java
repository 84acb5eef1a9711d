/*
 * Shows the campaign description screen; init sets only the title bar, with a back icon.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.view.View;
import android.webkit.WebView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;

public class CampaignActivity extends BaseActivity {
	private WebView webview;
	@Override
	public void init() {
		setTitleBarIcons("活动说明", R.drawable.back, 0);
	}

	@Override
	public void setListenerAction(View v) {

	
	}

}
