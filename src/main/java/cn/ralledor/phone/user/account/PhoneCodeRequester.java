/*
 * Requests an SMS verification code through an HttpRequestTask supplied by the caller, and reports
 * the outcome with a toast and an empty message code. An object body with success and message
 * sends 5. An array error body, an unparsable body or a cancel sends 6.
 */
package cn.ralledor.phone.user.account;

import android.os.Handler;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.HttpRequestTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCodeRequester {
	/**
     * 发送验证码
     * @param httpTask
     * @param phoneNum
     * @param handler
     */
    public void requestPhoneCode(HttpRequestTask httpTask, String phoneNum, final Handler handler) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phonenum", phoneNum));
        // The caller owns the task, so the caller also controls whether it is cancelled.
        httpTask.execute(1, CoachUrls.sendVerifyCodeUrl, params, new ResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String result) {
                String errormsg = "";
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only the presence of success is checked; its value, even "false", still
                    // leads to code 5.
                    obj.getString("success");
                    errormsg = obj.getString("message");
                    handler.sendEmptyMessage(5);
                } catch (Exception e) {
                    try {
                        JSONArray jsonarray = new JSONArray(result);
                        if (jsonarray.length() > 0) {
                            // Only the first error is read; an empty array leaves the message as
                            // "" and still sends 6.
                            for (int i = 0; i < 1; i++) {
                                JSONObject jsonobjsub = jsonarray.getJSONObject(i);
                                jsonobjsub.getString("key");
                                errormsg = jsonobjsub.getString("message");
                            }
                        }
                    } catch (Exception e1) {
                        errormsg = "服务器数据异常";
                        e1.printStackTrace();
                    } finally {
                        handler.sendEmptyMessage(6);
                    }

                } finally {
                    // The outer finally shows the toast on both paths, even when the message is
                    // empty.
                    MyApplication.showToast(errormsg);
                }
            }

            @Override
            public void onCancel() {
                MyApplication.showToast("网络异常");
                handler.sendEmptyMessage(6);
            }
        });
    }
}
