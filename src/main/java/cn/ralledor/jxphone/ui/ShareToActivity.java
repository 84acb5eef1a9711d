/*
 * Shows a share screen whose buttons send one text to several targets through ShareUtil, to
 * WXEntryActivity, or to the clipboard. initViews builds that text from string resources and the
 * launching intent's "shareFriend" extra. It must run before any click, because setListenerAction
 * reads willContent, shareExtra and wxapi, which initViews sets. The back key opens
 * PhoneScheduleSearchActivity and consumes the event instead of passing it to the superclass.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.config.AppPaths;
import cn.ralledor.jxphone.util.LogUtil;
import cn.ralledor.jxphone.util.ShareUtil;
import cn.ralledor.jxphone.wxapi.WXEntryActivity;

import com.ta.a.b;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareToActivity extends BaseActivity {
	@b
	private Button btn_phone_info;
	@b
	private Button btn_qq_share;
	@b
	private Button btn_myfriend;
	@b
	private Button btn_qq_friend;
	@b
	private Button btn_qq_weibo;
	@b
	private Button btn_sina_share;
	@b
	private Button btn_weixin_share;
	private IWXAPI wxapi;
	// 定义移动app分享的内容
	private String willContent;
	/**
	 * Raw "shareFriend" extra. Null and the literal text "null" both mean a plain share, while
	 * "buySucess" and "pushMsg" select other texts.
	 */
	private String shareExtra;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(ShareToActivity.this,
					PhoneScheduleSearchActivity.class));
			// Returning true keeps the superclass from handling the back key, so this activity is
			// not finished by it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initViews() {
		setTitleWithButtons(getString(R.string.title_share_to), R.drawable.back, R.drawable.menu);

		willContent = getString(R.string.shareto);
		Intent intent = getIntent();
		shareExtra = intent.getStringExtra("shareFriend");
		// For "buySucess" the text becomes the purchase-success prefix followed by the default
		// text. For "pushMsg" it is replaced wholly by the "pushMsgContent" extra, which is null
		// if that extra is absent. Any other value keeps the default.
		if (shareExtra != null && !"null".equals(shareExtra)) {
			if (shareExtra.equals("buySucess")) {
				willContent = getString(R.string.shareto_bugsucc) + willContent;
			}else if(shareExtra.equals("pushMsg")){
				willContent = intent.getStringExtra("pushMsgContent");
			}
			LogUtil.log("需要分享的内容：" + willContent);
		}
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		wxapi.registerApp("YOUR_WX_APP_ID");

	}

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		case R.id.btn_qq_weibo:
			ShareUtil.shareToTencentWeibo(ShareToActivity.this, willContent);// 调用腾讯微博分享时使用
			break;
		case R.id.btn_qq_share:
			ShareUtil.shareToQQ(ShareToActivity.this, willContent);
			break;
		case R.id.btn_myfriend:
			ShareUtil.shareToFriends(ShareToActivity.this, willContent);
			break;
		case R.id.btn_qq_friend:
			ShareUtil.shareToQzone(ShareToActivity.this, willContent);// 分享到QQ空间
			break;
		case R.id.btn_weixin_share:
			// WXEntryActivity starts only when the client reports the app installed; otherwise a
			// message is posted through MyApplication and nothing opens.
			if (wxapi.isWXAppInstalled()) {
				Intent ii = new Intent(ShareToActivity.this, WXEntryActivity.class);
				// 为不同的分享内容提供不同的分享到微信分享的text， 而非统一的
				if (shareExtra != null && !"null".equals(shareExtra)) {
					if (shareExtra.equals("buySucess")) {
						ii.putExtra("weixinfen", "buySucess");
					}else if(shareExtra.equals("pushMsg")){
						ii.putExtra("weixinfen", " " + "pushMsg");
						ii.putExtra("weixintongzhi", " willContent");
					}
				}else{
					ii.putExtra("weixinfen", " shareputong");
				}
				ShareToActivity.this.startActivity(ii);// 跳转到WXEntryActivity
			} else {
				MyApplication.sendObjMessage("请安装微信应用");
			}
			break;
		case R.id.btn_sina_share:
			ShareUtil.shareToSinaWeibo(ShareToActivity.this, willContent);
			break;
		case R.id.btn_phone_info:
			// 复制分享内容及客户端下载地址到剪贴板
			String str = getResources().getString(R.string.shareto) + AppPaths.BASE_URL + "public/phoneClient/GLCHX.apk";
			if (shareExtra != null && !"null".equals(shareExtra)) {
				if (shareExtra.equals("buySucess")) {
					str = willContent + str;
				}else if(shareExtra.equals("pushMsg")){
					str = willContent + str;
				}
			}
			// Uses the android.text ClipboardManager, whose setText stores plain text.
			ClipboardManager cmb = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			cmb.setText(str);
			MyApplication.sendObjMessage("复制成功");
			break;
		default:
			break;
		}
	}

}
