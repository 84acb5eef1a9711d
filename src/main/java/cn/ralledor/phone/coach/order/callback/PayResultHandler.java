/*
 * Android Handler that turns Message codes 7 to 16 into payment callbacks, passing msg.obj on as a
 * String except for code 13, which hands it over untyped. Code 11 carries the raw payment result:
 * its status number is parsed out, 9000 goes to onPaySuccess, and every other value goes to
 * onPayError with a message. After the base handler has seen them, codes outside 7 to 16 get no
 * callback here.
 */
package cn.ralledor.phone.coach.order.callback;

import android.os.Message;

import cn.ralledor.phone.app.util.TypedHandler;

public abstract class PayResultHandler extends TypedHandler<Void> {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 7:
			onPaySuccess((String) msg.obj);
			break;
		case 8:
			onPayError((String) msg.obj);
			break;
		case 9:
			onPayConfirm((String) msg.obj);
			break;
		case 10:
			onPayProcessing((String) msg.obj);
			break;
		case 11:
			String result = (String) msg.obj;
			int resultStatus=parseResultStatus(result, -1);
			switch (resultStatus) {
			case 9000:			//订单支付成功
				onPaySuccess(result);
				break;
			case 6001:			//用户中途取消
				onPayError("用户中途取消支付操作");
				break;
			case 6002:			//网络连接异常
				onPayError("网络连接异常");
				break;
			case 6000:			//支付服务正在进行升级操作
				onPayError("支付服务正在进行升级操作");
				break;
			case 4000:
			case 4001:
				onPayError("对不起，支付宝系统异常");
				break;
			case 4003:			//该用户绑定的支付宝账户被冻结或不允许支付
				onPayError("该用户绑定的支付宝账户被冻结或不允许支付");
				break;
			case 4004:			//该用户已解除绑定
				onPayError("该用户已解除绑定");
				break;
			case 4005:			//绑定失败或没有绑定
				onPayError("绑定失败或没有绑定");
				break;
			case 4006:			//订单支付失败
				onPayError("订单支付失败");
				break;
			case 4010:			//重新绑定账户
				onPayError("重新绑定账户");
				break;
			default:
				onPayError("对不起，支付宝系统异常");
				break;
			}
			break;
		case 12:
			onPayTimeout();
			break;
		case 13:
			onPayData(msg.obj);
			break;
		case 14:
			onPayCancel();
			break;
		case 15:
			onPayRetry();
			break;
		case 16:
			onPayWaiting();
			break;
		}
	}
	
	/**
	 * The base class hooks are overridden with empty bodies, so subclasses only have to implement
	 * the payment callbacks.
	 */
	@Override
	protected void onOtherMessage(Message msg) {
	}

	@Override
	protected void onResult(Void result) {
	}

	@Override
	protected void onStringResult(String result) {
	}

	protected abstract void onPayTimeout();
	
	protected abstract void onPayCancel();
	
	protected abstract void onPayData(Object result);
	
	public abstract void onPayWaiting();
	
	protected abstract void onPayRetry();

	// 从 "resultStatus={...};memo=" 中取出支付宝返回的状态码
	private int parseResultStatus(String result, int defaultStatus) {
		try {
			// Parses the same way as OrderPayResultHandler, so "resultStatus={6001};memo=" yields
			// 6001. On failure the raw result itself goes to onPayError and -1 comes back, so the
			// default case calls onPayError a second time.
			int begin=result.indexOf("resultStatus=");
			int end=result.indexOf("};memo=");
			String status=result.substring(begin+14, end);
			defaultStatus= Integer.parseInt(status);
		} catch (Exception e) {
			e.printStackTrace();
			onPayError(result);
		}
		return defaultStatus;
	}
	
	
	public abstract void onPayError(String message);
	public abstract void onPaySuccess(String message);
	public abstract void onPayConfirm(String message);
	public abstract void onPayProcessing(String message);
}
