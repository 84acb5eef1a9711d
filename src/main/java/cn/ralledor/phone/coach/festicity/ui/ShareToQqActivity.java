/*
 * Shares the incoming payload to QQ Zone as soon as the screen starts, and turns a successful
 * share into a coupon request. init reads the "shareactivity" extra into the title, summary and
 * target URL fields. It also fixes the preview image to the API-host logo, creates the shared
 * Tencent instance once, and calls shareToQzone straight away; the share button calls shareToQzone
 * again. The result reaches iUiListener either directly or through onActivityResult. On
 * completion, requestCoupon asks FestivityApi for a red packet keyed by the last path segment of
 * the target URL and opens SuccessSharedActivity with the returned coupon text. Share errors and
 * cancels close the screen.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.content.Intent;
import android.os.Bundle;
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

import com.ta.a.b;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享到QQ空间界面
 */
public class ShareToQqActivity extends BaseActivity {
	private static final String QQAPPID = "YOUR_QQ_APP_ID";//QQ互联分配的appid
	/**
	 * Static, so the Tencent instance created by the first run of this screen is reused by later
	 * runs; init creates one only while this is null.
	 */
	public static Tencent tencent = null;
	@b
	private Button button_toshare;
	private FestivityApi lotteryServer;
	private LoadingDialogHelper progressDialog;
	private String title = null; //标题
	private String summary = null; //详情
	private String targetUrl = CoachUrls.apiHost; //跳转地址
	private String imageUrl = null;//预览缩略图
	/**
	 * Sent as "req_type"; init sets it to 1 again before sharing.
	 */
	private int shareType = 1; //分享类型

	@Override
	public void init() {
		lotteryServer = new FestivityApi();
		progressDialog = new LoadingDialogHelper(this, lotteryServer);
		// A missing extra falls back to a new ShareBean instead of failing, and whatever its
		// getters return is shared as is.
		ShareBean shareBean = (ShareBean) getIntent().getSerializableExtra("shareactivity");
		if (shareBean == null) {
			shareBean = new ShareBean();
		}
		title = shareBean.getTitle();
		summary = shareBean.getContent();
		targetUrl = shareBean.getShareurl();

		shareType = 1;
		// The preview image does not come from the payload; it is always the logo path under the
		// API host.
		imageUrl = CoachUrls.apiHost + "public/www/images/logo.png";

		if (tencent == null) {
			tencent = Tencent.createInstance(QQAPPID, this);
		}
		// Sharing starts at once without waiting for the button, so the Tencent instance above
		// must already exist.
		shareToQzone();
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
			case R.id.button_toshare:
				shareToQzone();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the Qzone request from the fields set in init; the single image URL is sent as a
	 * one-element list under "imageUrl".
	 */
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("title", title);//必填
		params.putString("summary", summary);//选填
		params.putString("targetUrl", targetUrl);//必填
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		tencent.shareToQzone(ShareToQqActivity.this, params, iUiListener);
	}

	/**
	 * 打开QQ进行处理的返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK hands the data to iUiListener and returns. RESULT_CANCELED closes the screen
		// and still passes the result on to the Tencent instance below, and so does any other
		// result code.
		if (resultCode == RESULT_OK) {
			Tencent.handleResultData(data, iUiListener);
			return;
		} else if (resultCode == RESULT_CANCELED) {
			finish();
		}
		tencent.onActivityResult(requestCode, resultCode, data);
	}

	private void requestCoupon() {
		// The request is sent only when both flags hold; otherwise the same fallback as a failed
		// request runs.
		if (CoachState.isFree && CoachState.isLoaded) {
			// The chat id is the text after the last slash: ".../share/abc123" gives "abc123".
			// With no slash, lastIndexOf returns -1 and the whole URL is used.
			final String chatid = targetUrl.substring(targetUrl.lastIndexOf("/") + 1, targetUrl.length());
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
							onRightButtonClick(rightButton);
						}
					}
				}

				// Not an override; it is reached only through onResult, which casts the result to
				// the coupon string passed on to SuccessSharedActivity.
				protected void handleSuccessMessage(String s) {
					Logger.info("ShareToQqActivity", "handleSuccessMessage:" + s);
					Intent intent = new Intent(ShareToQqActivity.this, SuccessSharedActivity.class);
					intent.putExtra("coupon", s);
					startActivity(intent);
					finish();
				}

				@Override
				protected void onStringResult(String errer) {
					MyApplication.showToast(errer);
					onRightButtonClick(rightButton);
				}

				@Override
				protected void onOtherMessage(Message msg) {
				}
			});
		} else {
			onRightButtonClick(rightButton);
		}
	}

	/**
	 * Receives the Qzone result. Only onComplete goes on to the coupon step; onError and onCancel
	 * show a toast and close this screen.
	 */
	private IUiListener iUiListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {
			Logger.error("ShareToQqActivity", "iUiListener" + arg0.errorMessage);
			MyApplication.showToast("分享失败");
			finish();
		}

		@Override
		public void onComplete(Object arg0) {
			Logger.debug("ShareToQqActivity", "iUiListener" + "分享成功");
			MyApplication.showToast("分享成功");
			requestCoupon();
		}

		@Override
		public void onCancel() {
			Logger.debug("ShareToQqActivity", "iUiListener" + "分享取消");
			MyApplication.showToast("分享被取消");
			finish();
		}
	};

}
