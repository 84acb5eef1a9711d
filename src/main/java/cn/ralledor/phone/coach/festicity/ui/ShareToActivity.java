/*
 * Shows share buttons and sends one message text to QQ, Weibo, Tencent Weibo, Qzone, friends,
 * WeChat or the clipboard. init picks the text from the "shareFriend" extra and registers the
 * WeChat API. setListenerAction then routes each button click by view id. The back key opens
 * HomeGroupActivity instead of returning.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.ShareHelper;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.wxapi.WXEntryActivity;

import com.ta.a.b;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareToActivity extends BaseActivity {

	@b
	private Button btn_weixin_share;
	@b
	private Button btn_qq_share;
	@b
	private Button btn_sina_share;
	@b
	private Button btn_qq_weibo;
	@b
	private Button btn_qq_friend;
	@b
	private Button btn_myfriend;
	@b
	private Button btn_phone_info;
	private IWXAPI wxapi;
	/**
	 * The "shareFriend" extra; null or the literal string "null" means a plain share.
	 */
	private String shareExtra;
	/**
	 * Text passed to the share helpers; it defaults to weibo_content.
	 */
	private String willContent;

	@Override
	public void init() {
		setTitleBarIcons(getString(R.string.title_share_friend), R.drawable.back, R.drawable.home);
		willContent = getString(R.string.weibo_content);
		Intent intent = getIntent();
		shareExtra = intent.getStringExtra("shareFriend");
		if (shareExtra != null && !"null".equals(shareExtra)) {
			if ("buySucess".equals(shareExtra)) {
				willContent = getString(R.string.myweibo_content)+ willContent;
			} else if("pushMsg".equals(shareExtra)){
				// For push messages the text is replaced by the pushMsgContent extra, which may be
				// absent.
				willContent = intent.getStringExtra("pushMsgContent");
			}
			Logger.fastLog("需要分享的内容：" + willContent);
		}
		// createWXAPI and registerApp get the same app id; the WeChat button checks wxapi before
		// launching.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		wxapi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		case R.id.btn_qq_share:
			ShareHelper.shareToQq(this, willContent);
			break;
		case R.id.btn_weixin_share:
			if (wxapi.isWXAppInstalled()) {
				// weixinfen is buySucess, pushMsg with the text in weixintongzhi, or shareputong
				// when there is no extra; any other extra value sets no weixinfen.
				Intent intent = new Intent(ShareToActivity.this, WXEntryActivity.class);
				if (shareExtra != null && !"null".equals(shareExtra)) {
					if ("buySucess".equals(shareExtra)) {
						intent.putExtra("weixinfen", "buySucess");
					} else if("pushMsg".equals(shareExtra)){
						intent.putExtra("weixinfen", "pushMsg");
						intent.putExtra("weixintongzhi", willContent);
					}
				} else {
					intent.putExtra("weixinfen", "shareputong");
				}
				startActivity(intent);
			} else {
				MyApplication.showToast("请安装微信应用");
			}
			break;
		case R.id.btn_sina_share:
			ShareHelper.shareToWeibo(this, willContent);
			break;
		case R.id.btn_phone_info:
			// The clipboard text is weibo_content plus the download link, prefixed with
			// willContent for buySucess and pushMsg.
			String content = getResources().getString(R.string.weibo_content) + CoachUrls.imageHost+ "public/phoneClient/BUS365.apk";
			if (shareExtra != null && !"null".equals(shareExtra)) {
				if ("buySucess".equals(shareExtra)) {
					content = willContent + content;
				} else if("pushMsg".equals(shareExtra)){
					content = willContent + content;
				}
			}
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(content);
			MyApplication.showToast("复制成功");
			break;
		case R.id.btn_qq_weibo:
			ShareHelper.shareToTencentWeibo(this, willContent);
			break;
		case R.id.btn_qq_friend:
			ShareHelper.shareToQzone(this, willContent);
			break;
		case R.id.btn_myfriend:
			ShareHelper.shareToFriend(this, willContent);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always opens the home screen rather than the previous one.
			Intent intent = new Intent(this, HomeGroupActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
