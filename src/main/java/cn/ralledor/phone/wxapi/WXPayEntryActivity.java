/*
 * Receives WeChat payment results: handleIntent hands the response to onResp. onResp records
 * success in CoachState.stationName or shows a toast, and the activity always finishes afterwards.
 */
package cn.ralledor.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachState;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：支付成功时记下"success"，回到支付方式页面后（onResume）向服务器报告；
 * 未支付时提示，订单保持未支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxapi = WXAPIFactory.createWXAPI(this, null);
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent being handled.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// Success is only recorded here; nothing is shown or sent from this activity.
			CoachState.stationName = "success";
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			MyApplication.showToast("微信支付已取消");
		} else {
			MyApplication.showToast("微信支付失败");
		}
		// Finishes on every result, so control returns to the previous screen.
		finish();
	}
}
