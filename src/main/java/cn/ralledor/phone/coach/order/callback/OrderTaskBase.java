/*
 * Abstract network task declaring four order operations for subclasses to implement: create,
 * check, submit payment and notify. Each takes name-value request parameters and an Android
 * Handler.
 */
package cn.ralledor.phone.coach.order.callback;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

import cn.ralledor.phone.net.BaseNetTask;

public abstract class OrderTaskBase extends BaseNetTask {
	protected abstract void createOrder(List<NameValuePair> params, Handler handler);
	protected abstract void checkOrder(List<NameValuePair> params, Handler handler);
	protected abstract void submitPayment(List<NameValuePair> params, Handler handler);
	protected abstract void notifyOrder(List<NameValuePair> params, Handler handler);
}
