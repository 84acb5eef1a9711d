/*
 * Posts a feedback text and a phone value to the advice endpoint and reports to the caller's
 * Handler. submitAdvice builds the two form pairs and passes them to postForm, whose callback
 * forwards a reply with success true as what 3 and sends any other reply through handleJsonList
 * with code 4.
 */
package cn.ralledor.phone.user.account;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.HttpRequestTask;
import cn.ralledor.phone.user.server.FormServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceServer extends FormServer {
    private HttpRequestTask requestClient;

    public AdviceServer(){
        requestClient = new HttpRequestTask();
    }

    public void submitAdvice(String message, String pass, Handler handler) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("content", message));
        pairs.add(new BasicNameValuePair("phone", pass));
        postForm(pairs,handler);
    }

    @Override
    protected void postForm(List<NameValuePair> pairs, final Handler handler) {
        // Mode 1 with form pairs is the value every form post in this document passes to execute.
        requestClient.execute(1, CoachUrls.adviceUrl, pairs, new ResultCallback() {
            String msg = "意见反馈中...";

            @Override
            public void onSuccess() {
                sendSuccessMessage(handler,msg);
            }

            @Override
            public void onFailure(String obj) {
                JSONObject jsonObject;
                // The error helper goes out before the reply is parsed, so it is sent whatever the
                // reply says.
                sendErrorMessage(handler,msg);
                try {
                    jsonObject = new JSONObject(obj);
                    boolean success = jsonObject.getBoolean("success");
                    // For a reply like {"success":true}, the raw string itself becomes
                    // message.obj.
                    if (success) {
                        Message message = Message.obtain();
                        message.obj = obj;
                        message.what = 3;
                        handler.sendMessage(message);
                    } else {
                        Logger.debug("SuggestServer", "subAdvice:" + obj);
                        handleJsonList(handler, obj, 4);
                    }
                } catch (JSONException e) {
                    // Text that is not a JSON object, or that lacks success, ends here with the
                    // same code 4 as a false flag.
                    handleJsonList(handler, obj, 4);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                showNetworkBusy();
                sendErrorMessage(handler,msg);
            }
        });
    }

}
