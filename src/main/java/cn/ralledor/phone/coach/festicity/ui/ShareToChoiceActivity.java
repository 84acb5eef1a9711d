/*
 * Presents a chooser of share targets and forwards one share payload to the chosen target's
 * screen. onCreate connects the four target rows and the cancel text to onClick, then prepares the
 * payload. A missing "sharebean" extra is replaced by a default title, content and API-host URL,
 * and a relative URL is expanded against the web base URL. onClick passes that payload under the
 * "shareactivity" extra to the WeChat, Weibo or QQ screen and closes the chooser; the two WeChat
 * rows first check that WeChat is installed. finish is overridden so every close, whatever calls
 * it, plays the slide-out animation.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享方式选择界面
 */
public class ShareToChoiceActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_shared_weixinfriend, ll_shared_weixinquan, ll_shared_sina, ll_shared_qqzone;
	private TextView shared_cancel;
	/**
	 * Payload handed on to whichever share screen is picked; it is set once in onCreate and is
	 * non-null after that.
	 */
	private ShareBean shareBean;
	/**
	 * Created and registered in onCreate; onClick queries it to see whether WeChat is installed
	 * before either WeChat branch.
	 */
	private IWXAPI wxapi; //微信分享

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shareto_activity);

		ll_shared_weixinfriend = (LinearLayout) findViewById(R.id.ll_shared_weixinfriend);
		ll_shared_weixinquan = (LinearLayout) findViewById(R.id.ll_shared_weixinquan);
		ll_shared_sina = (LinearLayout) findViewById(R.id.ll_shared_sina);
		ll_shared_qqzone = (LinearLayout) findViewById(R.id.ll_shared_qqzone);
		shared_cancel = (TextView) findViewById(R.id.shared_cancel);
		ll_shared_weixinfriend.setOnClickListener(this);
		ll_shared_weixinquan.setOnClickListener(this);
		ll_shared_sina.setOnClickListener(this);
		ll_shared_qqzone.setOnClickListener(this);
		shared_cancel.setOnClickListener(this);

		ShareBean sharebean = (ShareBean) getIntent().getSerializableExtra("sharebean");
		if (sharebean == null) {
			shareBean = new ShareBean();
			shareBean.setTitle(this.getString(R.string.share_title));
			shareBean.setContent(this.getString(R.string.share_content));
			shareBean.setShareurl(CoachUrls.apiHost);
		} else {
			shareBean = sharebean;
			String shareUrl = shareBean.getShareurl();
			// A value that does not start with "http" is treated as a page name, so "abc" becomes
			// webBaseUrl + "abc.html"; anything starting with "http", including "https", is kept
			// as is.
			if (!shareUrl.startsWith("http")) {
				shareUrl = CoachUrls.webBaseUrl + shareUrl + ".html";
				shareBean.setShareurl(shareUrl);
			}
		}
		//微信分享
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");

	}

	@Override
	public void finish() {
		// The exit transition is set right after super.finish(); passing 0 means the screen
		// underneath gets no enter animation.
		super.finish();
		overridePendingTransition(0, R.anim.fragment_up_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both WeChat rows build the same intent except for the "weixinshare" value, which is
			// "friend" here and "quan" below.
			case R.id.ll_shared_weixinfriend:
				if (wxapi.isWXAppInstalled()) {
					Intent intent = new Intent();
					intent.setClass(this, WXEntryActivity.class);
					intent.putExtra("isWXLogin", false); //表示分享
					intent.putExtra("weixinfen", "buySucess"); //表示成功购买
					intent.putExtra("weixinshare", "friend");
					intent.putExtra("shareactivity", shareBean);
					startActivity(intent);
					finish();
				} else {
					// Without WeChat the chooser stays open so the user can pick another target.
					MyApplication.showToast("请安装微信应用");
				}
				break;
			case R.id.ll_shared_weixinquan:
				if (wxapi.isWXAppInstalled()) {
					Intent intent = new Intent();
					intent.setClass(this, WXEntryActivity.class);
					intent.putExtra("isWXLogin", false); //表示分享
					intent.putExtra("weixinfen", "buySucess"); //表示成功购买
					intent.putExtra("weixinshare", "quan");
					intent.putExtra("shareactivity", shareBean);
					startActivity(intent);
					finish();
				} else {
					MyApplication.showToast("请安装微信应用");
				}
				break;
			// Weibo and QQ are launched without any install check here.
			case R.id.ll_shared_sina:
				Intent sinaintent = new Intent();
				sinaintent.setClass(this, ShareToWeiboActivity.class);
				sinaintent.putExtra("shareactivity", shareBean);
				startActivity(sinaintent);
				finish();
				break;
			case R.id.ll_shared_qqzone:
				Intent qqintent = new Intent();
				qqintent.setClass(this, ShareToQqActivity.class);
				qqintent.putExtra("shareactivity", shareBean);
				startActivity(qqintent);
				finish();
				break;
			case R.id.shared_cancel:
				finish();
				break;
		}
	}
}
