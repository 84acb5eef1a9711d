/*
 * Abstract network task that declares, without implementing, the order operations a subclass must
 * supply: a post to a given URL plus query, cancel, refund, pay, reserve, confirm and update
 * calls. Each one takes name-value request parameters and an Android Handler.
 */
package cn.ralledor.phone.coach.order.callback;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

import cn.ralledor.phone.net.BaseNetTask;

public abstract class AlipayTaskBase extends BaseNetTask {
	protected abstract void postWithUrl(String url,List<NameValuePair> params,Handler handler);
	protected abstract void queryOrder(List<NameValuePair> params,Handler handler);
	protected abstract void cancelOrder(List<NameValuePair> params,Handler handler);
	protected abstract void refundOrder(List<NameValuePair> params, Handler handler);
	protected abstract void payOrder(List<NameValuePair> params, Handler handler);
	protected abstract void reserveOrder(List<NameValuePair> params, Handler handler);
	protected abstract void confirmOrder(List<NameValuePair> params, Handler handler);
	protected abstract void updateOrder(List<NameValuePair> params, Handler handler);
}
