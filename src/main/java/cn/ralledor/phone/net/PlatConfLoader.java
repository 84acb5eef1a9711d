/*
 * Fetches the platconf configuration list and posts the value of its second entry to a handler as
 * message what 3.
 */
package cn.ralledor.phone.net;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.coach.config.CoachUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台配置信息获取类
 */
public class PlatConfLoader extends SimpleHttpTask {

	private HttpRequestTask requester;

	public PlatConfLoader() {
		this.requester = new HttpRequestTask();
	}

	/**
	 * 加载平台配置，取第二项的value发送给handler
	 */
	public void loadPlatConf(final Handler handler) {

		String url = CoachUrls.imageHost + "platconf";

		// The body arrives in onFailure because HttpRequestTask sends any non-empty body there; an
		// empty body or an error reaches onCancel, which sends nothing.
		requester.execute(0, url, null, new ResultCallback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure(String requestResult) {
				try {

					JSONArray root = new JSONArray(requestResult);

					JSONObject obj;
					int i = 1;
					// With fewer than two elements or no value key, the JSONException is printed
					// and nothing is sent.
					obj = root.getJSONObject(i);
					String telNum = obj.getString("value");

					Message statio_center = Message.obtain();
					statio_center.obj = telNum;
					statio_center.what = 3;
					handler.sendMessage(statio_center);

				} catch (JSONException e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onCancel() {
			}

		});
	}

}
