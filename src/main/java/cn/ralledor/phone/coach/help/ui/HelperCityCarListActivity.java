/*
 * Help screen for intercity cars. Tapping the question row asks ShareInfoLoader for the parameters
 * with code 104. When the result arrives, it opens WebBrowseActivity with the returned title and a
 * URL resolved against ApiConfig.publicHost.
 */
package cn.ralledor.phone.coach.help.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.config.ApiConfig;
import cn.ralledor.phone.net.ShareInfoLoader;

import com.ta.a.b;

/**
 * 开通城际专线帮助
 */

public class HelperCityCarListActivity extends BaseActivity {

	@b
	private LinearLayout ll_citycarhelp_question;
	private ShareInfoLoader paramServer;

	@Override
	public void init() {
		setTitleBarIcons("城际专车问题", R.drawable.back, 0);
		// The loader is created in init, so it exists before any click can reach openCarAgreement.
		paramServer = new ShareInfoLoader();
	}

	@Override
	public void setListenerAction(View v) {
		if (v.getId() == R.id.ll_citycarhelp_question) {
			openCarAgreement (); 
		}
	}
	private void openCarAgreement (){
		paramServer.requestParamsByCode("104", new TypedHandler<String[]>() {
			String loadingText = "获取用车协议中...";
			// Status, data and other messages are ignored; only onResult and onStringResult act.
			@Override
			protected void onStatusMessage(String msg) {
			}
			@Override
			protected void onDataMessage(String text) {
			}
			@Override
			protected void onResult(String[] serverData) {
				String url = "";
				String title = "";
				// The result is read as title then URL. With null or empty data both stay empty,
				// and the blank URL is still resolved against the public host before the browser
				// opens.
				if(serverData != null && serverData.length > 0){
					title = serverData[0];
					url = serverData[1];
				}
				url = CommonUtils.resolveUrl(ApiConfig.publicHost,url);
				Intent busBrowse = new Intent();
				busBrowse.setClass(HelperCityCarListActivity.this,
						WebBrowseActivity.class);
				busBrowse.putExtra("title", title);
				busBrowse.putExtra("url", url);
				HelperCityCarListActivity.this.startActivity(busBrowse);
			}
			@Override
			protected void onStringResult(String stringValue) {
				// A plain string result is shown as a toast, and no page is opened.
				MyApplication.showToast(stringValue);
			}
			public void onOtherMessage(Message message) {
			};

		});
	}
	
}
