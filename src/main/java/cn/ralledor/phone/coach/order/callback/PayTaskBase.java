/*
 * Abstract network task declaring eight payment operations for subclasses to implement. Three take
 * an explicit URL (send, fetch, upload), and five take only parameters (prepare, fetch, upload,
 * verify, finish order). All eight take name-value request parameters and an Android Handler.
 */
package cn.ralledor.phone.coach.order.callback;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

import cn.ralledor.phone.net.BaseNetTask;

public abstract class PayTaskBase extends BaseNetTask {
	protected abstract void sendWithUrl(String url, List<NameValuePair> params, Handler handler);

	protected abstract void prepareOrder(List<NameValuePair> params, Handler handler);

	protected abstract void fetchWithUrl(String url, List<NameValuePair> params, Handler handler);

	protected abstract void fetchOrder(List<NameValuePair> params,Handler handler);

	protected abstract void uploadWithUrl(String url, List<NameValuePair> params, Handler handler);

	protected abstract void uploadOrder(List<NameValuePair> params,Handler handler);

	protected abstract void verifyOrder(List<NameValuePair> params,Handler handler);

	protected abstract void finishOrder(List<NameValuePair> params,Handler handler);
}
