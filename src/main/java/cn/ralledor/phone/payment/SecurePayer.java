/*
 * Runs the blocking payment call on a new thread and posts its raw result string to the callback
 * Handler under what.
 */
package cn.ralledor.phone.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import standin.sdk.AlipayService;

/**
 * 支付宝安全支付：把订单信息交给支付宝的支付服务，在子线程等待结果，
 * 结果原文（resultStatus={状态码};memo={说明};result={...}）以消息what发给callback
 */
public class SecurePayer {

	public boolean pay(final Activity activity, final String orderInfo, final Handler callback, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = AlipayService.pay(activity, orderInfo);
				Message msg = callback.obtainMessage(what, result);
				callback.sendMessage(msg);
			}
		}).start();
		// Always returns true, right after starting the thread and before any result exists.
		return true;
	}
}
