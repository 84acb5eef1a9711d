/*
 * Registers a phone account in two requests and reports each stage to a UiHandler. register first
 * fetches key material, and its reply goes to decryptAndRegister. That method builds an RSA public
 * key from the module and empoent fields, encrypts the password, hex-encodes it and hands it to
 * submitRegister for the form post. onRegisterResult parses the register reply into a VipUser
 * carrying the returned id and sends it as what 3. activate and queryAccount are separate flows
 * that share the same request task; cancelTask forwards to that task, and the reply handlers check
 * isCancelled before acting.
 */
package cn.ralledor.phone.user.account;

import android.os.Message;
import android.text.TextUtils;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.RsaUtil2;
import cn.ralledor.phone.app.util.CipherUtil;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.HttpRequestTask;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.server.UiHandler;
import cn.ralledor.phone.user.server.UserServerBase;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter extends UserServerBase {
    /**
     * Receives every progress, result and failure message from all flows of this presenter.
     */
    private UiHandler uiHandler;
    /**
     * Shared by register, submitRegister, activate and queryAccount; its isCancelled result is
     * what the reply handlers consult.
     */
    private HttpRequestTask requestClient;

    public RegisterPresenter(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
        requestClient = new HttpRequestTask();
    }

    /**
     * The fields are final because they are used only later, inside the key-fetch callback, once
     * the key data is back.
     */
    public void register(final String username, final String password, final String clientInfo, final String email, final String realName, final String idNum) {
        // Mode 0 with null pairs fetches the key data, and the returned handle is stored in
        // future.
        future = requestClient.execute(0, CoachUrls.rsaDataUrl, null, new ResultCallback() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(uiHandler,"注册中");
            }

            @Override
            public void onFailure(String obj) {
                // A cancelled task drops the key reply, so no register post starts after
                // cancellation.
                if (requestClient.isCancelled())
                    return;
                decryptAndRegister(username, password, clientInfo, obj, email, realName, idNum);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(uiHandler,"注册中");
                showNetworkBusy();
            }
        });
    }

    private void decryptAndRegister(String username, String password, String clientInfo, String json, final String email, final String realName, final String idNum) {
        // Null or empty json skips straight to resetRegisterState at the end.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing module or empoent throws JSONException, and the raw text is then
                // treated as a failure list by handleRegisterFailure.
                String module = jsonObject.getString("module");
                String empoent = jsonObject.getString("empoent");
                // An empty module falls through to resetRegisterState; empoent is not checked for
                // emptiness.
                if (!TextUtils.isEmpty(module)) {
                    try {
                        PublicKey publicKey = RsaUtil2.buildPublicKey(module, empoent);
                        // A null password throws here, is caught below and ends in
                        // resetRegisterState.
                        byte[] content = RsaUtil2.encrypt(publicKey, password.getBytes());
                        String encrypt = CipherUtil.toHex(content);
                        // Registration stops here only when the hex text is empty and the key is
                        // null together; in every other case submitRegister runs with whatever hex
                        // was produced.
                        if (TextUtils.isEmpty(encrypt) && publicKey == null) {
                            resetRegisterState();
                            return;
                        }
                        submitRegister(username, encrypt, clientInfo, email, realName, idNum);
                        // Returning skips the resetRegisterState call below, which only the
                        // empty-json, empty-module and exception paths reach.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                handleRegisterFailure(json);
                return;
            }
        }
        resetRegisterState();
    }

    private void submitRegister(String username, String encrypt, String clientInfo, final String email, final String realName, final String idNum) {
        // Checked again because cancellation can happen while the key reply is being processed.
        if (requestClient.isCancelled())
            return;
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("user.username", username));
        pairs.add(new BasicNameValuePair("user.password", encrypt));
        // The same encrypted hex is sent as both password and confirmation, and username is also
        // sent as the phone number.
        pairs.add(new BasicNameValuePair("user.confirmpassword", encrypt));
        pairs.add(new BasicNameValuePair("user.phonenum", username));
        pairs.add(new BasicNameValuePair("user.email", email));
        pairs.add(new BasicNameValuePair("clientinfo", clientInfo));
        pairs.add(new BasicNameValuePair("user.realname", realName));
        pairs.add(new BasicNameValuePair("user.idnum", idNum));
        // onSuccess is empty here, so no progress hint is sent for this second request; the reply
        // is handled in onFailure.
        requestClient.execute(1, CoachUrls.registerUrl, pairs, new ResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String obj) {
                if (requestClient.isCancelled())
                    return;
                onRegisterResult(obj);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(uiHandler,"注册中");
                showNetworkBusy();
            }
        });
    }

    /**
     * phoneNum is sent under the key userid. A reply with success true gives what 7 plus a toast
     * of its message; a false flag, unparsable text or a missing message field all go to
     * handleJsonList with code 8.
     */
    public void activate(String phoneNum, String userName, String verifyCode) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("userid", phoneNum));
        pairs.add(new BasicNameValuePair("username", userName));
        pairs.add(new BasicNameValuePair("verifycode", verifyCode));
        requestClient.execute(1, CoachUrls.activePhoneUserUrl, pairs, new ResultCallback() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(uiHandler,"激活中");
            }

            @Override
            public void onFailure(String obj) {
                if (requestClient.isCancelled())
                    return;
                sendErrorMessage(uiHandler,"激活中");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(obj);
                    String msg = jsonObject.getString("message");
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Message message = Message.obtain();
                        message.obj = obj;
                        message.what = 7;
                        uiHandler.sendMessage(message);
                        MyApplication .showToast(msg);
                        return;
                    }
                } catch (JSONException e) {
                    handleJsonList(uiHandler,obj, 8);
                    return;
                }
                handleJsonList(uiHandler,obj, 8);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(uiHandler,"激活中");
                showNetworkBusy();
            }
        });
    }

    public void queryAccount(String phone) {
        // Passes the shared request task and handler on to PhoneCodeRequester.
        new PhoneCodeRequester().requestPhoneCode(requestClient,phone,uiHandler);
    }

    /**
     * handleRegisterSuccess throws when the reply is not an object or lacks a field, which sends
     * the text to showErrorMessage; the error helper is sent in both cases.
     */
    private void onRegisterResult(String obj) {
        try {
            handleRegisterSuccess(obj);
        } catch (JSONException e) {
            showErrorMessage(obj);
        }
        sendErrorMessage(uiHandler,"注册中");
    }

    // 显示错误信息
    private void showErrorMessage(String obj) {
        JSONArray array;
        String msg = "网络错误";
        try {
            array = new JSONArray(obj);
            // Keeps the message of the last element that has one: for
            // [{"message":"a"},{"message":"b"}] the toast shows b. Text that is not an array keeps
            // the default network-error text.
            for (int i = 0; i < array.length(); i++) {
                try {
                    msg = array.getJSONObject(i).getString("message");
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Parsing has already run, but the toast is skipped once the task is cancelled.
        if (requestClient.isCancelled()) {
            return;
        }
        MyApplication .showToast(msg);
    }

    private void handleRegisterSuccess(String obj) throws JSONException {
        JSONObject jsonObject = new JSONObject(obj);
        // A reply lacking any of these four fields throws JSONException here; only id is copied
        // into the user.
        String username = jsonObject.getString("username");
        String email = jsonObject.getString("email");
        String phonenum = jsonObject.getString("phonenum");
        String id = jsonObject.getString("id");
        VipUser user = new VipUser();
        Message message = uiHandler.obtainMessage();
        user.setUserid(id);
        user.setActivecheck(null);
        message.obj = user;
        // The new VipUser travels as obj with what 3.
        message.what = 3;
        uiHandler.sendMessage(message);
    }

    private void handleRegisterFailure(String json) {
        sendErrorMessage(uiHandler,"注册中");
        JSONArray array;
        String msg = "注册失败";
        try {
            array = new JSONArray(json);
            // The loop runs once, so only element 0's message is used; an empty array or non-array
            // text throws, is caught, and the default failure text is shown.
            for (int i = 0; i < 1; i++) {
                msg = array.getJSONObject(i).getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.showToast(msg);
        // what 4 is sent with no payload after the toast.
        uiHandler.sendEmptyMessage(4);
    }

    /**
     * Reached when the key data is empty, has no module, or encryption throws. It sends the error
     * helper with the registering hint and shows the server error dialog.
     */
    private void resetRegisterState() {
        sendErrorMessage(uiHandler,"注册中");
        showServerErrorDialog();
    }

    @Override
    public void cancelTask(boolean b) {
        // Forwards the flag to the shared request task.
        requestClient.cancelTask(b);
    }
}
