/*
 * Asks the server to send a dynamic password to a phone number. The number is posted as username
 * to apiHost plus user/senddynamicpassword, with request type 0, through this class's own
 * HttpRequestTask. Only cancel and failure reach the caller's Handler, as what 22 and what 11.
 */
package cn.ralledor.phone.user.account;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.BaseNetTask;
import cn.ralledor.phone.net.HttpRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 验证码发送器
 */
public class VerifyCodeSender extends BaseNetTask {
    private HttpRequestTask http = new HttpRequestTask();

    public void sendVerifyCode(String phoneNum, final Handler handler) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", phoneNum));
        doSendVerifyCode(params, handler);
    }

    protected void doSendVerifyCode(List<NameValuePair> params,
                                    final Handler handler) {
        http.execute(0,
                CoachUrls.apiHost + "user/senddynamicpassword", params,
                new ResultCallback() {

                    @Override
                    public void onCancel() {
                        // A cancel shows a toast and posts what 22 with an empty text.
                        MyApplication.showToast("网络异常");
                        handler.obtainMessage(22, "").sendToTarget();


                    }

                    @Override
                    public void onFailure(String result) {


                        // No obj is set and the reply body is dropped. A ResultHandler2 receiving
                        // this would call onMessageReceived(null), then fall through to
                        // onUnhandled.
                        Message message = Message.obtain();

                        message.what = 11;

                        handler.sendMessage(message);

                    }

                    @Override
                    public void onSuccess() {

                    }

                });
    }
}
