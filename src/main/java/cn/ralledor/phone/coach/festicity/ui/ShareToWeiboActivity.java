/*
 * Shares the incoming payload to Sina Weibo as soon as the screen starts and, after a reported
 * success, may request a coupon. init shows a progress dialog, reads title, content and URL from
 * the "shareactivity" extra, loads the share_logo drawable, builds the Weibo API object and calls
 * sendShare, closing the screen if that throws. sendShare compares a value from the API object
 * with 10351 to choose between a multi-part request (text, image and web page) and a web-page-only
 * request. The reply comes back through onNewIntent into the callback a, which either closes the
 * screen or calls requestCoupon. onResume closes the screen when it resumes again and no reply has
 * arrived.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.festicity.net.FestivityApi;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.h;
import com.sina.weibo.sdk.api.a.j;
import com.sina.weibo.sdk.api.a.n;
import com.ta.a.b;

/**
 * 分享到新浪微博
 */
public class ShareToWeiboActivity extends BaseActivity implements f.a_2 {
	@b
	private Button share_toweibo;
	private LoadingDialogHelper progressDialog;
	private FestivityApi lotteryServer;
	private g weiboShareAPI;
	/**
	 * Counts onResume calls, so the first resume, right after init, is never taken as a return
	 * without a reply.
	 */
	private int isfirst = 0; //是否是第一次分享跳转，取消后回来时关闭当前页面
	/**
	 * Set by onNewIntent; it stays false when the screen resumes without any reply having been
	 * delivered.
	 */
	private boolean ishaveresult = false; //未安装微博客户端是否有返回
	private static final int WEIBO_MSG = 189;
	private String shareUrl = CoachUrls.apiHost;
	private String title;
	private String content;
	private Bitmap shareImg;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			int what = message.what;
		}
	};

	@Override
	public void init() {
		lotteryServer = new FestivityApi();
		progressDialog = new LoadingDialogHelper(this, lotteryServer);
		// The dialog stays up until a request is built; sendMultiMessage and sendSingleMessage
		// both dismiss it.
		progressDialog.show("分享微博...");
		ShareBean shareBean = (ShareBean) getIntent().getSerializableExtra("shareactivity");
		if (shareBean == null) {
			shareBean = new ShareBean();
		}
		title = shareBean.getTitle();
		content = shareBean.getContent();
		shareUrl = shareBean.getShareurl();
		// Decoded once and passed to both the image object and the web page object.
		shareImg = BitmapFactory.decodeResource(this.getResources(), R.drawable.share_logo);

		//获取微博分享对象
		weiboShareAPI = n.a(this, "YOUR_WEIBO_APP_KEY");
		weiboShareAPI.d();
		// Any exception while building or sending the request closes the screen.
		try {
			sendShare();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
			case R.id.share_toweibo:
				// The button only shows a warning when either check on the API object fails; it
				// does not resend the share.
				if (!weiboShareAPI.a() || !weiboShareAPI.b()) {
					MyApplication.showToast("请先安装最新的新浪微博客户端");
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Set before the reply is processed, because onResume follows a new intent and would
		// otherwise close the screen as if no reply had come.
		ishaveresult = true;
		weiboShareAPI.a(intent, this);
	}

	@Override
	public void a(d baseResp) {
		// The value 0 shows success and may lead to a coupon; 1 and 2 show cancel and failure;
		// each case except 0 closes the screen at once.
		switch (baseResp.b) {
			case 0:
				MyApplication.showToast("分享成功");
				// Success leads to the coupon request only when online and free; requestCoupon
				// then also requires isFree and isLoaded before it sends anything.
				if (CoachState.isOnline && CoachState.isFree) {
					requestCoupon();
				} else {
					finish();
				}
				break;
			case 1:
				MyApplication.showToast("分享被取消");
				finish();
				break;
			case 2:
				MyApplication.showToast("分享失败");
				finish();
				break;
			default:
				finish();
				break;
		}
	}

	/**
	 * 根据微博客户端支持的版本选择分享方式
	 */
	private void sendShare() {
		// Values of 10351 and above take the multi-part path; lower values send only the web page
		// object.
		if (weiboShareAPI.c() >= 10351) {
			sendMultiMessage();
		} else {
			sendSingleMessage();
		}
	}

	private void sendMultiMessage() {
		com.sina.weibo.sdk.api.b weiboMessage = new com.sina.weibo.sdk.api.b();
		weiboMessage.a = createTextObject();
		weiboMessage.b = createImageObject();
		weiboMessage.c = createWebpageObject();

		j request = new j();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = weiboMessage;
		if (progressDialog != null) {
			progressDialog.dismiss("分享微博...");
		}
		weiboShareAPI.a(request);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendSingleMessage() {
		com.sina.weibo.sdk.api.a_2 mediaMessage = new com.sina.weibo.sdk.api.a_2();
		mediaMessage.a = createWebpageObject();

		h request = new h();
		request.a = String.valueOf(System.currentTimeMillis());
		request.b = mediaMessage;
		if (progressDialog != null) {
			progressDialog.dismiss("分享微博...");
		}
		weiboShareAPI.a(request);
	}

	private WebpageObject createWebpageObject() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.c = com.sina.weibo.sdk.d.f.a();
		mediaObject.d = "";
		mediaObject.e = "";
		mediaObject.a(shareImg);
		mediaObject.a = shareUrl;
		mediaObject.g = "";
		return mediaObject;
	}

	private TextObject createTextObject() {
		TextObject textObject = new TextObject();
		// Title and content are joined with one space, so "A" and "B" give "A B"; a null part
		// shows up as "null" through string concatenation.
		textObject.g = title + " " + content;
		return textObject;
	}

	private ImageObject createImageObject() {
		ImageObject imageObject = new ImageObject();
		imageObject.b(shareImg);
		return imageObject;
	}

	/**
	 * 调用接口请求优惠券提示
	 */
	private void requestCoupon() {
		// Same red-packet flow as the QQ screen, except that the failure paths here simply finish
		// this screen.
		if (CoachState.isFree && CoachState.isLoaded) {
			// The chat id is the text after the last slash of shareUrl; with no slash the whole
			// URL is used.
			final String chatid = shareUrl.substring(shareUrl.lastIndexOf("/") + 1, shareUrl.length());
			lotteryServer.fetchRedPacket(chatid, new TypedHandler() {
				@Override
				protected void onResult(Object obj) {
					handleSuccessMessage((String) obj);
				}

				@Override
				protected void onStatusMessage(String obj) {
					progressDialog.show(obj);
				}

				@Override
				protected void onDataMessage(String obj) {
					if (progressDialog != null) {
						try {
							progressDialog.dismiss(obj);
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}
				}

				protected void handleSuccessMessage(String s) {
					Logger.info("ShareToWeiboActivity", "handleSuccessMessage:" + s);
					Intent intent = new Intent(ShareToWeiboActivity.this, SuccessSharedActivity.class);
					intent.putExtra("coupon", s);
					startActivity(intent);
					finish();
				}

				@Override
				protected void onStringResult(String errer) {
					MyApplication.showToast(errer); //显示错误数据
					finish();
				}

				@Override
				protected void onOtherMessage(Message msg) {
				}
			});
		} else {
			finish();
		}
	}

	///////////////////////////未安装微博客户端是否有返回//////////////////////
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume only increments the counter; any later resume with no reply delivered
		// closes the screen.
		if (isfirst > 0 && !ishaveresult) {
			finish();
		}
		isfirst++;
	}

	///////////////////////////未安装微博客户端是否有返回结束//////////////////////


}
