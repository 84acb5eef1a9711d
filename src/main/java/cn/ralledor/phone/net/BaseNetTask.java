/*
 * Base for network tasks: it keeps the Future of submitted work so it can be cancelled, and
 * reports outcomes to an Android Handler as Messages told apart by what. The fixed senders use 1
 * for success or loading start and 2 for error or loading end, while the JSON helpers take codes
 * chosen by the caller. A reply is read as one object, or as an array whose last object carries
 * message and success; anything else falls back to handleJsonList, which reads it as an array of
 * key and message error entries.
 */
package cn.ralledor.phone.net;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.MyApplication;

import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各种网络访问的任务的基类
 */
public abstract class BaseNetTask {

	/**
	 * Set by subclasses when they submit work; cancelTask does nothing while it is null.
	 */
	protected Future<?> future;

	/**
	 * 网络访问任务取消
	 * 
	 * @param mayInterruptIfRunning
	 *            如果线程已经运行，是否中断线程的运行
	 */
	public void cancelTask(boolean mayInterruptIfRunning) {
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * 向前端发送错误消息
	 * 
	 * @param handler
	 *            消息处理器
	 * @param msg
	 *            错误消息内容
	 */
	public void sendErrorMessage(Handler handler, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = 2;
		handler.sendMessage(message);
	}

	/**
	 * 向前端发送成功消息
	 * 
	 * @param handler
	 *            消息处理器
	 * @param msg
	 *            消息内容
	 */
	public void sendSuccessMessage(Handler handler, String msg) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = 1;
		handler.sendMessage(message);
	}

	/**
	 * 显示网络繁忙
	 */
	public void showNetworkBusy() {
		MyApplication.showToast("网络堵塞");
	}

	/**
	 * 提示服务器错误：通知MyApplication弹出拨打客服电话的对话框
	 */
	public void showServerErrorDialog() {
		MyApplication.postMessage(200);
	}

	private JSONObject lastResponse;
	private final int failureCode = 100;
	private final int successCode = 200;

	/**
	 * 解析单个JSON对象结果，把message发送给handler并提示<br>
	 * 解析失败时按码值数组处理
	 */
	protected void handleJsonObject(Handler handler, String requestResult, int successWhat, int failureWhat) {
		try {
			JSONObject object=new JSONObject(requestResult);
			// getString throws on a missing key, so both message and success must exist; success
			// is read only as that check.
			String message = object.getString("message");
			object.getString("success");
			Message msg = Message.obtain();
			msg.obj = message;
			msg.what = successWhat;
			handler.sendMessage(msg);
			MyApplication.showToast(message);
		} catch (JSONException e) {
			handleJsonList(handler, requestResult, failureWhat);
		}
	}

	/**
	 * 解析JSON数组，把最后一个对象的success发送给handler，为false时提示message<br>
	 * 解析失败时按码值数组处理
	 */
	protected void handleJsonArray(Handler handler, String requestResult, int successWhat, int failureWhat) {

		try {
			JSONArray array = new JSONArray(requestResult);
			// Only the last element is kept; the field is reset on each call.
			this.lastResponse = null;
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				this.lastResponse = json;
			}
			if (lastResponse == null) {
				throw new JSONException("empty array");
			}
			String message = lastResponse.getString("message");

			String success = lastResponse.getString("success");

			{
				Message msg = Message.obtain();
				msg.obj = success;
				msg.what = successWhat;
				handler.sendMessage(msg);
				// The handler always gets the success text; a toast appears only when it is
				// exactly "false".
				if ("false".equals(success)) {

					MyApplication.showToast(message);
				}
			}

		} catch (JSONException e) {
			handleJsonList(handler, requestResult, failureWhat);
		}

	}

	/**
	 * Joins each element's message with a trailing space, so two elements with messages x and y
	 * give "x y "; each element must also have a key. Any failure replaces the text with the fixed
	 * server error text, and the finally block sends one message with errorWhat either way.
	 */
	public String handleJsonList(Handler handler, String responseString, int errorWhat) {
		String message = "";
		try {

			JSONArray array = new JSONArray(responseString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				json.getString("key");/* key */
				message += json.getString("message") + " ";
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = "服务器错误";
		} finally {
			Message msg = Message.obtain();
			msg.obj = message;
			msg.what = errorWhat;
			handler.sendMessage(msg);
		}
		return message;
	}

	public void showServerError(Handler handler, String message) {

		MyApplication.showToast("服务器错误");
	}

	/**
	 * 开始加载（what 1）
	 */
	protected void showProgress(Handler handler, String msg) {
		sendSuccessMessage(handler, msg);
	}

	/**
	 * 结束加载（what 2）
	 */
	protected void hideProgress(Handler handler, String msg) {
		sendErrorMessage(handler, msg);
	}

	/**
	 * 结束加载（what 2）
	 */
	protected void dismissProgress(Handler handler, String msg) {
		sendErrorMessage(handler, msg);
	}

	/**
	 * 向前端发送指定what的消息
	 */
	protected void sendResultMessage(Handler handler, String msg, int what) {
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * 取消任务，并清除handler中还未处理的消息
	 */
	public void cancel(Handler handler) {
		cancelTask(true);
		// Passing null removes every pending callback and message on this handler, including ones
		// from other code, so queued results are never delivered.
		handler.removeCallbacksAndMessages(null);
	}

}
