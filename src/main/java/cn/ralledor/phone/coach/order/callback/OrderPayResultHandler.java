/*
 * Turns Android Message codes into named callbacks for an order payment flow and leaves each
 * reaction to a subclass. The base handler sees every message first; then codes 3 to 12 map to one
 * callback each, and any other code goes to handleOtherMessage. Code 6 carries the raw payment
 * result string, whose status number is parsed out and mapped to onPayPending or to onPayFailed
 * with a user-facing message.
 */
package cn.ralledor.phone.coach.order.callback;

import android.os.Message;

import cn.ralledor.phone.app.util.TextMessageHandler;
import cn.ralledor.phone.coach.order.bean.Orders;

public abstract class OrderPayResultHandler extends TextMessageHandler {
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 3:
			onPayPrepare();
			break;
		case 4:
			onPayStart();
			break;
		case 5:
			onLoadFinish();
			break;
		case 6:
			// For codes 6 and 10 msg.obj must be a String, and for code 8 an Orders, or the cast
			// throws ClassCastException.
			String result = (String) msg.obj;
			//获取支付宝返回值
			int resultStatus=parseResultStatus(result, -1);
			// Only 9000 counts as completion, and it is reported as pending with the raw result
			// rather than as success; every other status, unknown ones included, ends in
			// onPayFailed.
			switch (resultStatus) {
			case 9000:			//订单支付成功
				onPayPending(result);
				break;
			case 6001:			//用户中途取消
				onPayFailed("用户中途取消支付操作");
				break;
			case 6002:			//网络连接异常
				onPayFailed("网络连接异常");
				break;
			case 6000:			//支付服务正在进行升级操作
				onPayFailed("支付服务正在进行升级操作");
				break;
			case 4000:
			case 4001:
				onPayFailed("对不起，支付宝系统异常");
				break;
			case 4003:			//该用户绑定的支付宝账户被冻结或不允许支付
				onPayFailed("该用户绑定的支付宝账户被冻结或不允许支付");
				break;
			case 4004:			//该用户已解除绑定
				onPayFailed("该用户已解除绑定");
				break;
			case 4005:			//绑定失败或没有绑定
				onPayFailed("绑定失败或没有绑定");
				break;
			case 4006:			//订单支付失败
				onPayFailed("订单支付失败");
				break;
			case 4010:			//重新绑定账户
				onPayFailed("重新绑定账户");
				break;
			default:
				onPayFailed("对不起，支付宝系统异常");
				break;
			}
			break;
		case 7:
			onPayTimeout();
			break;
		case 8:
			onOrdersLoaded((Orders) msg.obj);
			break;
		case 9:
			onPayCancelled();
			break;
		case 10:
			onQueryResult((String) msg.obj);
			break;
		case 11:
			onPayRetry();
			break;
		case 12:
			onRefresh();
			break;
		default:
			handleOtherMessage(msg);
			break;
		}
	}

	// 从 "resultStatus={...};memo=" 中取出支付宝返回的状态码
	private int parseResultStatus(String result, int defaultStatus) {
		try {
			// For "resultStatus={9000};memo=..." begin is 0, begin+14 skips the 13-character key
			// and the brace, end is 18, giving "9000". A missing marker, null input or non-numeric
			// text throws, is caught, calls onPayFailed here and returns -1, which the caller's
			// default case reports as a failure again.
			int begin=result.indexOf("resultStatus=");
			int end=result.indexOf("};memo=");
			String status=result.substring(begin+14, end);
			defaultStatus= Integer.parseInt(status);
		} catch (Exception e) {
			e.printStackTrace();
			onPayFailed("支付宝异常");
		}
		return defaultStatus;
	}
	
	protected abstract void onPayStart();
	
	protected abstract void handleOtherMessage(Message msg);

	protected abstract void onOrdersLoaded(Orders orders);
	protected abstract void onQueryResult(String result);
	protected abstract void onRefresh();
	protected abstract void onPayCancelled();
	protected abstract void onPayRetry();
	protected abstract void onPayFailed(String message);
	protected abstract void onLoadFinish();
	protected abstract void onPayPending(String message);
	protected abstract void onPayTimeout();
	protected abstract void onPayPrepare();
}
