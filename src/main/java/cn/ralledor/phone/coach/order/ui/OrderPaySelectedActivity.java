/*
 * Lets the user pick a payment method for an order and hands the payment parameters made by the
 * server to the matching payment client. init reads the order and the method list from the intent.
 * Tapping a row stores PAYTYPESELECTED and payTypeId, then asks OrderPayService for parameters,
 * with or without a coupon. The shared PayResultHandler gets those parameters in onPayConfirm and
 * launches the client chosen by PAYTYPESELECTED. Client results arrive through onActivityResult,
 * onResume or the handler's own callbacks, and are reported back to the server through
 * dealPhoneResult or callbackJdToken. The outcome callbacks open PayResultActivity with a "Return"
 * code and close this screen.
 */
package cn.ralledor.phone.coach.order.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.adapter.WayOfPayAdapter;
import cn.ralledor.phone.coach.order.api.OrderPayService;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.callback.PayResultHandler;
import cn.ralledor.phone.payment.SecurePayer;

import com.bestpay.app.b;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.TradeResultInfo;
import com.talrinor.wepay.WePay;

import java.net.URLDecoder;
import java.util.ArrayList;

public class OrderPaySelectedActivity extends BaseActivity {

	private ListView listview_paytype;
	private WayOfPayAdapter adapter;
	private OrderPayService payServer;
	private LoadingDialogHelper progressDialog;
	private Orders orders;
	private ArrayList<WayOfPay> wayOfPay_list;
	/**
	 * Id of the tapped method; every server call sends it as a string.
	 */
	private int payTypeId;
	// 微信支付
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	PayReq payReq;
	private b yzfTask = new b(this);

	// 支付结果处理
	private PayResultHandler handler = new PayResultHandler() {

		@Override
		protected void onStatusMessage(String msg) {
			progressDialog.show(msg);
		}

		@Override
		protected void onDataMessage(String msg) {
			try {
				progressDialog.dismiss(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPaySuccess(String pay_response_string) {
			// Passes the raw client response to the server along with the method id and order
			// number; the reply comes back to this same handler.
			payServer.dealPhoneResult(String.valueOf(payTypeId), orders.getOrderno(),
					pay_response_string, handler);
		}

		@Override
		public void onPayError(String msg) {
			// Empty error messages produce no toast.
			if (!StringUtils.isEmpty(msg)) {
				MyApplication.showToast(msg);
			}
		}/*** 根据选中的支付方式调起对应的支付客户端 ****/
		@Override
		public void onPayConfirm(String msg) {
			System.out.println();
			// msg is the parameter string made by the server for the method chosen by the last row
			// tap; for example, a row whose paytradename is 6 takes the PAYWAY_WX branch.
			switch (PAYTYPESELECTED) {
			case PAYWAY_ZFB:
				// 进行支付宝快捷支付
				SecurePayer alipay = new SecurePayer();
				// 调用安全支付服务
				try {
					// The parameters are URL-decoded as UTF-8 before SecurePayer gets them, with
					// this handler as the callback.
					alipay.pay(OrderPaySelectedActivity.this,
							URLDecoder.decode(msg, "UTF-8"), this,
							11);
				} catch (Exception e) {
					e.printStackTrace();
					// 抛出异常后走支付失败的流程
					sendPayMessage(8);
				}
				break;
			case PAYWAY_YL:// 银联支付
			case PAYWAY_YLQ:
				// 银联快捷
				int payflag = 0;
				try {
					// If the call throws, payflag stays 0, so after the failure message the
					// follow-up call below is skipped.
					payflag = com.unionpay.a_2.a(/** 在这里调起银联客户端 **/
					OrderPaySelectedActivity.this, null, null, msg, "");
				} catch (Exception e) {
					e.printStackTrace();
					sendPayMessage(8);
				}
				// Only return values 2 and -1 lead to the second a_2.a call.
				if (payflag == 2 || payflag == -1) {
					com.unionpay.a_2.a(OrderPaySelectedActivity.this);
				}
				break;

			case PAYWAY_WX:// 微信支付
				// Without the client installed, the method shows a toast and returns without any
				// failure message, so no result screen opens.
				if (wxApi.isWXAppInstalled()) {
					try {
						wxPay(msg);
					} catch (Exception e) {
						e.printStackTrace();
						sendPayMessage(8);
					}
				} else {
					MyApplication.showToast("该手机没有安装微信客户端");
					return;
				}
				break;
			case PAYWAY_JD:// 京东支付
				try {
					// msg is parsed as JSON into TradeInfo; here an exception is only printed, and
					// the outcome returns through onActivityResult.
					TradeInfo tradeInfo = parseTradeInfo(msg);
					int payType = 1;
					String info = WePay.pay(OrderPaySelectedActivity.this,
							tradeInfo, payType);
					System.out.println("msg:" + info + ">>>>");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case PAYWAY_YZF:
				// yzfTask is set at field initialization; the null check guards the call.
				if (yzfTask != null) {
					yzfTask.a(msg);
				}
				break;
			default:
				break;
			}
		}

		// Posts a message that carries only its what code; the existing comment at the first call
		// marks 8 as the failure path.
		private void sendPayMessage(int type) {
			Message msg = Message.obtain();
			msg.what = type;
			handler.sendMessage(msg);
		}

		@Override
		public void onPayProcessing(String msg) {
			MyApplication.showToast(msg);
		}

		@Override
		protected void onPayCancel() {
			// Cancellation opens the result screen with the order as it was passed in and Return
			// code 2.
			Intent intent = new Intent(OrderPaySelectedActivity.this,
					PayResultActivity.class);
			intent.putExtra("Orders", orders);
			intent.putExtra("Return", 2);
			startActivity(intent);

			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			OrderPaySelectedActivity.this.finish();
		}

		@Override
		protected void onPayData(Object result) {
			// Unlike the other outcomes, this one passes the Orders object returned by the server,
			// with Return code 0.
			Intent intent = new Intent(OrderPaySelectedActivity.this,
					PayResultActivity.class);
			intent.putExtra("Orders", (Orders) result);
			intent.putExtra("Return", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			OrderPaySelectedActivity.this.finish();
		}

		@Override
		protected void onPayTimeout() {
			// Timeout uses the original order with Return code 3.
			Intent intent = new Intent(OrderPaySelectedActivity.this,
					PayResultActivity.class);
			intent.putExtra("Orders", orders);
			intent.putExtra("Return", 3);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			OrderPaySelectedActivity.this.finish();

		}

		@Override
		protected void onPayRetry() {
			// Retry uses the original order with Return code 1.
			Intent intent = new Intent(OrderPaySelectedActivity.this,
					PayResultActivity.class);
			intent.putExtra("Orders", orders);
			intent.putExtra("Return", 1);
			intent.putExtra("", "");
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			OrderPaySelectedActivity.this.finish();
		}/**** 京东支付成功后回调 ****/
		@Override
		public void onPayWaiting() {
			// Reports to the server with fixed text instead of a client response string.
			payServer.dealPhoneResult(String.valueOf(payTypeId), orders.getOrderno(), "京东支付成功",
					handler);
		}
	};

	public static class ViewHolder {
		public TextView tv_head_paytype, tv_activite_tip, tv_bottom_paytype;
		public ImageView iv_left_paytype;
	}

	/** 点击事件 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// The index maps straight into wayOfPay_list, the same list the adapter was built
			// from.
			WayOfPay wayOfPay = wayOfPay_list.get(index);
			PAYTYPESELECTED = wayOfPay.getPaytradename();
			payTypeId = wayOfPay.getId();

			// The coupon request is made only when both CoachState.discount and
			// CoachState.lastTime are non-zero, and lastTime is sent as the subject; for example,
			// discount 5 with lastTime 0 takes the plain createPayParam path.
			if (CoachState.discount != 0 && CoachState.lastTime != 0) {
				String subject = String.valueOf(CoachState.lastTime);
				payServer.createPayParamWithCoupon(orders.getOrderno(), subject,
						String.valueOf(payTypeId), handler);
			} else {
				Logger.debug("",
						"" + orders.getOrderno() + ""
								+ orders.getPassengerphone());
				payServer.createPayParam(orders.getOrderno(),
						String.valueOf(payTypeId), handler);

			}
		}

	};

	// 支付方式的常量
	/** 当前选中的支付方式 */
	private int PAYTYPESELECTED = 0;
	/** 支付宝客户端的支付 */
	private final int PAYWAY_ZFB = 1;
	/** 银联支付*/
	private final int PAYWAY_YL = 2;
	/** 银联快捷*/
	private final int PAYWAY_YLQ = 5;
	/** 微信快捷*/
	private final int PAYWAY_WX = 6;
	/** 京东快捷*/
	private final int PAYWAY_JD = 9;
	/** 通过 yzfTask 支付 */
	private final int PAYWAY_YZF = 10;

	@Override
	public void init() {
		setTitleBarIcons("", R.drawable.back, 0);
		payServer = new OrderPayService();
		progressDialog = new LoadingDialogHelper(this, payServer);
		Intent i = this.getIntent();
		// Both extras are cast directly; a missing extra gives null.
		orders = (Orders) i.getSerializableExtra("Orders");
		wayOfPay_list = (ArrayList<WayOfPay>) i
				.getSerializableExtra("WayOfPaylist");

		// Rows become clickable only for a non-empty list; otherwise an empty toast is shown and
		// nothing can be chosen.
		if (wayOfPay_list != null && wayOfPay_list.size() > 0) {
			adapter = new WayOfPayAdapter(this, R.layout.cutom_paytype_item,
					wayOfPay_list, ViewHolder.class, this);
			listview_paytype.setAdapter(adapter);
			listview_paytype.setOnItemClickListener(itemClickListener);
		} else {
			MyApplication.showToast("");
		}
	}

	@Override
	public void setListenerAction(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A "success" value in CoachState.stationName, in any letter case, is cleared first so it
		// is handled once, then posted as message 7.
		if (CoachState.stationName != null
				&& CoachState.stationName.equalsIgnoreCase("success")) {
			CoachState.stationName = null;
			sendPayMessage(7, "微信支付成功");
		}
	}/****微信快捷支付*****/
	private void wxPay(String msg) {
		// Single quotes become double quotes so Gson can read the string as JSON into PayReq.
		msg = msg.replace("'", "\"");
		payReq = new PayReq();
		// The PayReq built on the line above is replaced by the parsed one; the app id must be
		// registered before the request is sent.
		payReq = new Gson().fromJson(msg, PayReq.class);
		// 注册微信支付
		wxApi.registerApp(payReq.appId);
		// 发送调起微信支付请求
		wxApi.sendReq(payReq);
	}/**** 解析京东支付交易信息 ****/
	private TradeInfo parseTradeInfo(String tradeinfo_msg) {
		Gson gson = new Gson();
		TradeInfo tradeInfo = gson.fromJson(tradeinfo_msg, TradeInfo.class);
		return tradeInfo;
	}
	/**** 支付客户端返回结果处理 *****/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing result intent is treated as failure with an empty message.
		if (data == null) {
			sendPayMessage(8, "");
		} else if (data.getExtras() != null
				&& data.getExtras().getString("result") != null) {
			String result = data.getExtras().getString("result");
			Logger.debug("OrderPaySelectedActivity", ""
					+ resultCode + ":" + result);
			// Codes -1 (marked as success) post 7, while 0, 1 and 512 post 8; any other code posts
			// nothing.
			switch (resultCode) {
			case -1:// 支付成功

				sendPayMessage(7, result);
				break;
			case 0:// 支付失败
				sendPayMessage(8, result);
				break;
			case 1:
				sendPayMessage(8, result);
				break;
			case 512:
				sendPayMessage(8, result);
				break;
			}
		} else if (requestCode == 1 && resultCode == 0
				&& data != null ) {
			// Reached only when the intent has no "result" string and the request and result codes
			// are 1 and 0; the outcome is read from the "payResult" extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				TradeResultInfo tradeResult = (TradeResultInfo) extras
						.getSerializable("payResult");
				if (tradeResult != null) {
					// A status of 1 goes on to the token callback; any other status, or a missing
					// result, posts failure.
					if (tradeResult.resultStatus == 1) {
						callbackJdPay(tradeResult);
					} else if (tradeResult.resultStatus == 0) {
						sendPayMessage(8, "");
					} else {
						sendPayMessage(8, "");
					}
				} else {
					sendPayMessage(8, "");
				}
			}
		}

	}

	/**
	 * 统一支付消息处理
	 */
	public void sendPayMessage(int type, Object msg) {
		// Builds a message carrying both the what code and an object, and posts it to the same
		// handler the payment callbacks use.
		Message mg = Message.obtain();
		mg.what = type;
		mg.obj = msg;
		handler.sendMessage(mg);
	}
	/****支付的结果成功后回调******/
	private void callbackJdPay(TradeResultInfo payResult) {
		String orderno = orders.getOrderno();
		// The token from the client result and the order number go to the server, which replies to
		// handler.
		String token = payResult.token;
		Logger.debug("OrderPaySelectedActivity", "callbackJDpayToken："
				+ "orderno" + orderno);
		// 发送后台服
		payServer.callbackJdToken(token, orderno, handler);
	}
}
