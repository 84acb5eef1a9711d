/*
 * Shares a webpage message through the WeChat SDK and reports the share result. initViews builds
 * the share text, adding a prefix chosen by the "weixinfen" extra. It then creates and registers
 * the static wxapi client and hands it the launching intent; onNewIntent hands it later intents. A
 * button click records 0 or 1 in sso and submits a ShareTask to TaskExecutor. shareWebpage uses
 * the static wxapi, so initViews must have run first or the send call throws NullPointerException.
 */
package cn.ralledor.jxphone.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.e.AppPaths;
import cn.ralledor.jxphone.ui.BaseActivity;
import cn.ralledor.jxphone.util.TaskExecutor;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static IWXAPI wxapi;

	private static final int WEIXIN = 0xbc;

	Bitmap bmp = null;

	@com.ta.a.b
	private Button btn_wexinshare_friend;

	@com.ta.a.b
	private Button btn_wexinshare_quan;

	String weixinsh;

	/**
	 * @param flag
	 *            判断是否为圈内
	 */
	public static void shareWebpage(String taskUrl, String title, String description, Bitmap bmp, int targetWidth, int targetHeight, int flag) {

		// 用于构造"网页"类型消息的对象
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = taskUrl;

		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = description;
		// The thumbnail is only attached when a bitmap is given, so a null bmp still sends a
		// message without thumbData.
		if (bmp != null) msg.thumbData = makeThumbnail(bmp, false, targetWidth, targetHeight);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds is the request's transaction id, so two requests built
		// in the same millisecond share an id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;
		wxapi.sendReq(req);
	}

	private static byte[] makeThumbnail(Bitmap bmp, boolean needRecycle, int targetWidth, int targetHeight) {
		Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
		Canvas newCanvas = new Canvas(newBitmap);// 创建画布
		// 取左上角的正方形区域缩放到目标尺寸
		int ww = bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight();
		// Both sides take the shorter edge, so a 300x200 bitmap gives a 200x200 square from the
		// top-left corner. A non-square target stretches that square.
		int hh = bmp.getHeight() > bmp.getWidth() ? bmp.getWidth() : bmp.getHeight();
		newCanvas.drawBitmap(bmp, new Rect(0, 0, ww, hh), new Rect(0, 0, targetWidth, targetHeight), null);
		// shareWebpage passes false, so the caller's bitmap is never recycled here and stays
		// usable.
		if (needRecycle) bmp.recycle();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// RGB_565 has no alpha channel, so transparent pixels are not kept in the JPEG bytes.
		newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		newBitmap.recycle();
		byte[] byteArray = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	int sso = -1;

	@SuppressLint("HandlerLeak")
	Handler shareHandler = new ShareHandler(this);

	@Override
	public void initViews() {
		setTitleWithButtons("微信分享", R.drawable.backbutton, R.drawable.button_ok);

		weixinsh =
				"http://www.ticketsite.example网上也可以订汽车票了！Android客户端："
						+ AppPaths.BASE_URL + "public/phoneClient/GLCHX.apk";

		Intent intent = getIntent();
		String type = intent.getStringExtra("weixinfen");
		// The intent may lack a "weixinfen" extra, so equals is called on the constants.
		if ("buySucess".equals(type)) {
			weixinsh = getString(R.string.weixinsharemsg) + weixinsh;
		} else if ("pushMsg".equals(type)) {
			weixinsh = intent.getStringExtra("weixintongzhi") + weixinsh;
		} else if ("shareputong".equals(type)) {
		}

		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxapi.registerApp("YOUR_WECHAT_APP_ID");
		wxapi.handleIntent(intent, this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes a later getIntent return this newer intent rather than the launching
		// one.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "分享成功";
		// Every code other than ERR_OK and ERR_USER_CANCEL, auth denial included, gives the
		// failure text.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "分享被取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "分享失败";
				break;
			default:
				result = "分享失败";
				break;
		}
		MyApplication.sendObjMessage(result);
	}

	@Override
	public void setListenerAction(View v) {
		// A view with any other id leaves sso at its previous value, which starts at -1, and still
		// submits the task.
		switch (v.getId()) {
			case R.id.btn_wexinshare_friend:
				sso = 0;
				break;
			case R.id.btn_wexinshare_quan:
				sso = 1;
				break;
		}
		TaskExecutor.getInstance().execute(new ShareTask(this));
	}
}
