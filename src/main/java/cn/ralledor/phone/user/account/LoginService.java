/*
 * Runs the account requests against the server and the WeChat API, and reports each outcome to an
 * Android Handler as message codes, toasts or dialogs. WeChat login runs as a chain:
 * requestWechatAccessToken, postAccessToken, fetchWechatUserInfo, loginWechatUser, then
 * handleLoginSuccess. Password login runs as another chain: registerUser fetches RSA key data,
 * encryptAndLogin encrypts the password, and doLogin ends in handleLoginSuccess or
 * handleErrorResponse. Every request goes through the one httpClient, and most callbacks check its
 * cancel flag before going on. Response bodies arrive in onFailure(String) and are parsed there,
 * while onSuccess only passes the loading text along or sends a code.
 */
package cn.ralledor.phone.user.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.RsaUtil2;
import cn.ralledor.phone.app.util.CipherUtil;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.HttpRequestTask;
import cn.ralledor.phone.user.bean.ResetPasswordUse;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.server.UserServer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService  extends UserServer{
    /** 微信接口地址：设置weixin.api.host时用它（如本机的替身服务），否则为微信开放平台 */
    private static final String WEIXIN_API_HOST = System.getProperty("weixin.api.host", "https://api.weixin.qq.com/");
    /**
     * Shared by every request in this class, so isCancelled and cancelTask act on whichever
     * request is running on this one task object.
     */
    private HttpRequestTask httpClient = new HttpRequestTask();

	/**
	 * 微信授权登录
	 * @param me
	 * @param appid
	 *            ：AppID
	 * @param secret
	 *            ：AppSecret
	 * @param code
	 *            ：获取的code
	 * @param handler
	 */
	public void requestWechatAccessToken(final Context me, String appid, String secret, String code, final ResultHandler2 handler) {
		// Builds the query for the WeChat code exchange, with grant_type fixed to
		// authorization_code.
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("appid", appid));
		paramList.add(new BasicNameValuePair("secret", secret));
		paramList.add(new BasicNameValuePair("code", code));
		paramList.add(new BasicNameValuePair("grant_type", "authorization_code"));
		// ResultHandler2 is passed where a Handler is expected, so it must extend Handler.
		postAccessToken(paramList, handler);
	}

	/***
	 * 2、通过code获取access_token
	 * @param paramList
	 * @param handler
	 */
	protected void postAccessToken(ArrayList<NameValuePair> paramList, final Handler handler) {
		httpClient.execute(0, WEIXIN_API_HOST + "sns/oauth2/access_token", paramList, new ResultCallback() {

            @Override
            public void onCancel() {
                // A cancel clears the "验证中" loading state and then shows the busy notice, and the
                // chain stops here.
                sendErrorMessage(handler, "验证中");
                showNetworkBusy();
            }

            @Override
            public void onFailure(String result) {
                // Once the task is cancelled, no further step of the chain starts.
                if (httpClient.isCancelled()) {
                    return;
                }
                // The body is the token JSON, which must hold access_token and openid for step 3.
                fetchWechatUserInfo(handler, result);
            }

            @Override
            public void onSuccess() {
                // Only the loading text is passed on here; the token body is handled in onFailure.
                sendSuccessMessage(handler, "验证中");
            }
        });
	}


	/***
	 * 3、请求用户信息
	 * @param handler
	 * @param result
	 */
	public void fetchWechatUserInfo(final Handler handler, String result) {
		// If access_token or openid is missing, getString throws, and the loading text is
		// cleared.
		try {
			JSONObject jsonobject = new JSONObject(result);
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("access_token", jsonobject.getString("access_token")));
			paramList.add(new BasicNameValuePair("openid", jsonobject.getString("openid")));
			// Second request of the chain, using the token and openid read from the step 2 body.
			httpClient.execute(0, WEIXIN_API_HOST + "sns/userinfo", paramList, new ResultCallback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String result) {
                    if (httpClient.isCancelled()) {
                        return;
                    }
                    try {
                        // The loading text is cleared before parsing, so a missing openid,
                        // nickname or sex field only reaches the empty catch below and sends
                        // nothing more.
                        sendErrorMessage(handler, "验证中");
                        JSONObject jsonobject = new JSONObject(result);
                        String openid = jsonobject.getString("openid");
                        String usernickname = jsonobject.getString("nickname");
                        String sex = jsonobject.getString("sex");
                        // Maps sex: an empty value becomes "-1" and "2" becomes "0"; any other
                        // value, such as "1", passes through unchanged.
                        if (TextUtils.isEmpty(sex)) {
                            sex = "-1";
                        } else {
                            if ("2".equals(sex)) {
                                sex = "0";
                            }
                        }
                        // The cast changes nothing at compile time because handler is already
                        // declared as a Handler.
                        loginWechatUser(openid, sex, usernickname, (Handler) handler);
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onCancel() {

                }
            });
		} catch (JSONException e1) {
			// Reached when the step 2 body is not a JSON object or lacks access_token or openid;
			// this clears the loading text, and the chain ends.
			sendErrorMessage(handler, "验证中");
			e1.printStackTrace();
		}
	}

	/**
	 * 微信授权成功后调用：使用微信用户信息登录
	 * @param openid
	 * @param sex
	 * @param usernickname
	 * @param handler
	 */
	public void loginWechatUser(String openid, String sex, String usernickname, final Handler handler) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("openid", openid));
		paramList.add(new BasicNameValuePair("sex", sex));
		paramList.add(new BasicNameValuePair("nickname", usernickname));
		// The returned task is kept in the inherited future field.
		future = httpClient.execute(1, CoachUrls.qqLoginUrl, paramList, new ResultCallback() {
            // One loading text is shared by all three callbacks, so each path clears the same
            // "登录中" state.
            String loadingText = "登录中";
            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, loadingText);
            }

            @Override
            public void onFailure(String result) {
                sendErrorMessage(handler, loadingText);
                try {
                    // A non-JSON body is only logged here, and handleLoginSuccess still runs on it
                    // and then falls back to handleErrorResponse.
                    JSONObject jsonobject = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                handleLoginSuccess(handler, result);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, loadingText);
                showNetworkBusy();
            }
        });
	}


	/**
	 * 微信授权成功后调用
	 * @param openid
	 * @param sex
	 * @param usernickname
	 * @param handler
	 */
	public void registerWechatUser(String openid, String sex, String usernickname, final ResultHandler2 handler) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("openid", openid));
		paramList.add(new BasicNameValuePair("sex", sex));
		paramList.add(new BasicNameValuePair("nickname", usernickname));
		// Sends the same openid, sex and nickname fields as loginWechatUser, but to
		// CoachUrls.sinaLoginUrl.
		future = httpClient.execute(1, CoachUrls.sinaLoginUrl, paramList, new ResultCallback() {
            String loadingText = "登录中";
            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, loadingText);
            }

            @Override
            public void onFailure(String result) {
                sendErrorMessage(handler, loadingText);
                handleLoginSuccess(handler, result);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, loadingText);
                showNetworkBusy();
            }
        });
	}




	/**
	 * 获取验证码
	 * @param username
	 * @param handler
	 */
	public void requestPasswordReset(String username, final ResultHandler2 handler) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		// ismock is always sent as "0".
		params.add(new BasicNameValuePair("ismock", "0"));

		future = httpClient.execute(0, CoachUrls.sendCheckCodeUrl, params, new ResultCallback() {
            @Override
            public void onSuccess() {
                // Code 12 is sent when the request reports success, before any body is parsed.
                handler.sendEmptyMessage(12);
            }

            @Override
            public void onFailure(String result) {
                try {
                    // A body with id, active and phoneNum is wrapped in a ResetPasswordUse and
                    // sent as code 5; any missing key or non-object body goes to the catch
                    // instead.
                    JSONObject obj = new JSONObject(result);
                    ResetPasswordUse reset = new ResetPasswordUse();
                    reset.setUserId(obj.getString("id"));
                    reset.setActive(obj.getBoolean("active"));
                    reset.setPhoneNum(obj.getString("phoneNum"));

                    //将数据送往UI
                    Message msg = Message.obtain();
                    msg.obj = reset;
                    msg.what = 5;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, such as a JSON array error body or a missing field, is passed
                    // to handleJsonList with code 4.
                    handleJsonList(handler, result, 4); // 数据解析出错
                }
            }

            @Override
            public void onCancel() {
                showNetworkBusy();
                // A cancel sends code 6 after the busy notice.
                handler.sendEmptyMessage(6);
            }
        });
	}

	/**
	 * 发送验证码
	 * @param phoneNum
	 * @param handler
	 */
	public void sendPhoneVerifyCode(String phoneNum, final ResultHandler2 handler) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phonenum", phoneNum));
		// Uses the same codes as requestPasswordReset: 12 on success, 5 with the message text, 4
		// for unparsable bodies and 6 on cancel.
		future = httpClient.execute(1, CoachUrls.sendVerifyCodeUrl, params, new ResultCallback() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(12);
            }

            @Override
            public void onFailure(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String msg = obj.getString("message");
                    //将数据送往UI
                    Message message = Message.obtain();
                    message.obj = msg;
                    message.what = 5;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    handleJsonList(handler, result, 4); //数据解析出错
                }
            }

            @Override
            public void onCancel() {
                showNetworkBusy();
                handler.sendEmptyMessage(6);
            }
        });
	}

	/**
	 * 请求登录
	 * @param username
	 * @param password
	 * @param verifycode
	 * @param clientinfo
	 * @param handler
	 */
	public void loginWithPassword(String username, String password, String verifycode, String clientinfo, final ResultHandler2 handler) {
		// Delegates to the registerUser override below, which starts the two-request password
		// login.
		registerUser(username, password, verifycode, clientinfo, (Handler) handler);
	}

    /**
     * 请求登录
     * @param handler
     */
    @Override
    protected void registerUser(final String username, final String password, final String verifycode, final String clientinfo, final Handler handler) {
        // First request, with no parameters: it fetches the RSA key data, and the login request is
        // only sent from the response of this one.
        future = httpClient.execute(0, CoachUrls.rsaDataUrl, null, new ResultCallback() {
            String loadingText = "登录中";
            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, loadingText);
            }

            @Override
            public void onFailure(String result) {
                if (httpClient.isCancelled()) {
                    return;
                }
                String errormsg = "";
                try {
                    // A JSON object body is taken as key data; a body that is not an object, or
                    // key data missing a field, drops to the array error path below.
                    JSONObject jsonobject = new JSONObject(result);
                    encryptAndLogin(jsonobject, username, password, verifycode, clientinfo, handler);
                } catch (JSONException e1) {
                    try {// 请求出错
                        JSONArray jsonarray = new JSONArray(result);
                        // Only index 0 is read, so an empty array throws here and the message
                        // becomes "服务器异常".
                        for (int i = 0; i < 1; i++) {
                            JSONObject jsonobjsub = jsonarray.getJSONObject(i);
                            errormsg = jsonobjsub.getString("message");
                        }
                    } catch (JSONException e2) {
                        errormsg = "服务器异常";
                        e2.printStackTrace();
                    } finally {
                        // The finally runs on both inner outcomes, so the loading text is always
                        // cleared and a toast is always shown on this path.
                        sendErrorMessage(handler, loadingText);
                        MyApplication.showToast(errormsg);
                    }
                }
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, loadingText);
                showNetworkBusy();
            }
        });
    }
	/**
	 * Reads the modulus from "module" and the exponent from "empoent", exactly as spelled; a
	 * missing key throws JSONException to registerUser, where an object body then fails the array
	 * parse and shows "服务器异常".
	 */
	private void encryptAndLogin(JSONObject jsonobject, String username, String password, String verifycode, String clientinfo, final Handler handler)
            throws JSONException {
        String modulus = jsonobject.getString("module");
        String exponent = jsonobject.getString("empoent");
        // encrypted password
        try {
            // password.getBytes() uses the platform default charset; the RSA output is encoded by
            // CipherUtil and then URL-encoded as UTF-8.
            String encryptstr = CipherUtil.encode(RsaUtil2.encrypt(RsaUtil2.buildPublicKey(modulus, exponent), password.getBytes()));
            encryptstr = URLEncoder.encode(encryptstr, "UTF-8");
            if (TextUtils.isEmpty(encryptstr)) {
                throw new Exception("密码加密出现问题");
            }
            // The login request is skipped if the task was cancelled while the key response was
            // being handled.
            if (!httpClient.isCancelled()) {
                doLogin(username, encryptstr, verifycode, clientinfo, handler);
            }
        } catch (Exception e) {
            // Any failure while building the key or encrypting clears the loading text and shows
            // the server error dialog instead of sending the login.
            sendErrorMessage(handler, "登录中");
            showServerErrorDialog();
            e.printStackTrace();
        }
    }

	private void doLogin(String username, String encryptstr, String verifycode, String clientinfo, final Handler handler) {
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("user.username", username));
		paramList.add(new BasicNameValuePair("clientinfo", clientinfo));
		paramList.add(new BasicNameValuePair("user.verifycode", verifycode));
        // The uuid is derived by StringUtils.getUuid from MyApplication.macAddress.
        paramList.add(new BasicNameValuePair("user.uuid", StringUtils.getUuid(MyApplication.macAddress)));

		String url;
		// When CoachState.flagEnabled is true, the encrypted value is sent as user.password to
		// loginUrl; otherwise it is sent as user.dynamiccode to apiHost + "user/dynamiclogin".
		if (CoachState.flagEnabled) {
			paramList.add(new BasicNameValuePair("user.password", encryptstr));
			url = CoachUrls.loginUrl;
		} else {
			paramList.add(new BasicNameValuePair("user.dynamiccode", encryptstr));
			url = CoachUrls.apiHost+"user/dynamiclogin";
		}

		httpClient.execute(1, url, paramList, new ResultCallback() {
            String loadingText = "登录中";
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String result) {
                if (httpClient.isCancelled()) {
                    return;
                }
                sendErrorMessage(handler, loadingText);
                // The cast requires the handler to be a ResultHandler2; any other Handler passed
                // into registerUser throws ClassCastException here.
                handleLoginSuccess((ResultHandler2) handler, result);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, loadingText);
                showNetworkBusy();
            }
        });
	}

	/**
	 * Reads an error body in one of two shapes and shows its message as a toast. It then sends
	 * code 4 with the user id when the message is "用户没有激活", and code 7 with the error key for any
	 * other message.
	 */
	private void handleErrorResponse(String result, Handler handler) {
		String errormsg = "";
		String key = "";
		String userId = "";
		try {
			JSONObject jsonobject = new JSONObject(result);
			// Object shape: {"error":[{key,message}], "user":{id,username}}. Only the first error
			// is read, and in this shape the key is read but not stored, so key stays "".
			JSONArray jsonarray = jsonobject.getJSONArray("error");
			if (jsonarray.length() > 0) {
				for (int i = 0; i < 1; i++) {
					JSONObject jsonobjsub = jsonarray.getJSONObject(i);
					jsonobjsub.getString("key");
					errormsg = jsonobjsub.getString("message");
				}
			}
			// If "user" is missing, the throw lands in the catch, where the object body fails the
			// array parse, so errormsg is replaced with "服务器错误".
			JSONObject jsonobjuserinfo = jsonobject.getJSONObject("user");
			userId = jsonobjuserinfo.getString("id");
			jsonobjuserinfo.getString("username");
		} catch (Exception e) {
			try {
				// Array shape: [{key,message}]. This sets the message and key, but userId stays
				// "", so a code 4 from this shape carries an empty id.
				JSONArray jsonarray = new JSONArray(result);
				if (jsonarray.length() > 0) {
					for (int i = 0; i < 1; i++) {
						JSONObject jsonobjsub = jsonarray.getJSONObject(i);
						errormsg = jsonobjsub.getString("message");
						key = jsonobjsub.getString("key");
					}
				}
			} catch (Exception e1) {
				errormsg = "服务器错误";
				e1.printStackTrace();
			}
		} finally {
			// Example:
			// {"error":[{"key":"k","message":"用户没有激活"}],"user":{"id":"42","username":"u"}} shows
			// the toast and sends code 4 with "42".
			MyApplication.showToast(errormsg);
			if ("用户没有激活".equals(errormsg)) {
				Message msg = handler.obtainMessage();
				msg.obj = userId;
				msg.what = 4;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.obj = key;
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}
	}

	/*
	 * 验证验证码是否正常
	 */
	public void verifyCheckCode(String phonenum, String checkcode, final ResultHandler2 handler) {
		// Delegates to the fetchUserData override, which checks that the handler is a
		// ResultHandler2.
		fetchUserData(phonenum, checkcode, (Handler) handler);
	}

	@Override
	protected void fetchUserData(final String phonenum, final String checkcode, final Handler handler) {
		// Precondition: only ResultHandler2 instances are accepted; any other Handler throws
		// before the request is sent.
		if (!(handler instanceof ResultHandler2)) {
            throw new RuntimeException("handler must instanceof LoginHandler");
        }

        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("username", phonenum));
        paramList.add(new BasicNameValuePair("checkcode", checkcode));
        paramList.add(new BasicNameValuePair("ismock", "0"));
        String url = CoachUrls.checkUsernameUrl;
        httpClient.execute(0, url, paramList, new ResultCallback() {
            String loadingText = "验证中";
            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, loadingText);
            }

            @Override
            public void onFailure(String result) {
                if (httpClient.isCancelled()) {
                    return;
                }
                sendErrorMessage(handler, loadingText);
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    // optString turns a boolean true into "true", so a success value sent either
                    // as a boolean or as a string passes this check.
                    boolean success = "true".equals(jsonobject.optString("success"));
                    // When success is false or absent, nothing is sent beyond the cleared loading
                    // text.
                    if (success) {
                        MyApplication.showToast(jsonobject.optString("message"));
                        Message message = Message.obtain();
                        message.obj = jsonobject.optString("id");
                        message.what = 10;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object, such as an error array, is passed to
                    // handleJsonList with code 11.
                    handleJsonList(handler, result, 11);
                }
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, loadingText);
                showNetworkBusy();
            }
        });

	}
	/*
	 * 接着验证码修改密码
	 */
	public void changePassword(String username, String verifycode, String newpassword, String userid, final ResultHandler2 handler) {
		// Delegates to the updateUser override, which checks that the handler is a ResultHandler2.
		updateUser(username, verifycode, newpassword, userid, (Handler) handler);
	}

	@Override
	protected void updateUser(final String username, String checkcode, String newpassword, String userid, final Handler handler) {
		if (!(handler instanceof ResultHandler2)) {
            throw new RuntimeException("handler must instanceof LoginHandler");
        }

        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("user.username", username));
        paramList.add(new BasicNameValuePair("user.newpassword", newpassword));
        // newpassword fills both the new and the confirm field.
        paramList.add(new BasicNameValuePair("user.confirmpassword", newpassword));
        paramList.add(new BasicNameValuePair("user.id", userid));
        String url = CoachUrls.modifyPasswordUrl;
        httpClient.execute(1, url, paramList, new ResultCallback() {
            String loadingText = "修改中";
            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, loadingText);
            }

            @Override
            public void onFailure(String result) {
                if (httpClient.isCancelled()) {
                    return;
                }
                sendErrorMessage(handler, loadingText);
                // The body is passed to handleJsonObject with codes 8 and 9.
                handleJsonObject(handler, result, 8, 9);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, loadingText);
                showNetworkBusy();
            }
        });
	}




	public void getParameters(String code, TypedHandler<ArrayList<HashMap<String, String>>> handler) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		// TypedHandler is cast to Handler, and results arrive as code 3 with the parsed list.
		postRequest(params, (Handler) handler);
	}

	@Override
	protected void postRequest(List<NameValuePair> params, final Handler handler) {
		// The path is always imageHost + "parameters/0"; the code travels only as a request
		// parameter.
		httpClient.execute(0, CoachUrls.imageHost + "parameters/" + "0", params, new ResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String result) {
                String errormsg = "";
                // The error message is sent with an empty string as its text, before the body is
                // parsed.
                sendErrorMessage(handler, errormsg);
                try {
                    // Parsed rows go out as code 3; any parse failure goes to handleJsonList with
                    // code 4.
                    ArrayList<HashMap<String, String>> data = parseParameters(result);
                    Message msg = Message.obtain();
                    msg.obj = data;
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handleJsonList(handler, result, 4);
                }
            }

            @Override
            public void onCancel() {
                // A cancel only shows the busy notice, and nothing is sent to the handler.
                showNetworkBusy();
            }
        });
	}

	/**
	 * Turns an array of objects into maps with keys code, value and remark. The server's
	 * paramvalue is stored under "value", and a missing remark becomes "".
	 */
	public ArrayList<HashMap<String, String>> parseParameters(String result) throws JSONException {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jsonarray = new JSONArray(result);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				// Example: [{"code":"A","paramvalue":"1"}] gives [{code=A, value=1, remark=""}],
				// and an empty array gives an empty list.
				map.put("code", jsonobject.getString("code"));
				map.put("value", jsonobject.getString("paramvalue"));
				if (jsonobject.has("remark"))
					map.put("remark", jsonobject.getString("remark"));
				else
					map.put("remark", "");
				data.add(map);
			}
		} catch (Exception e) {
			// Any failing element or error body makes this method throw, which sends the caller
			// to its 4 path.
			JSONArray jsonarray = new JSONArray(result);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", jsonobject.getString("key"));
				map.put("message", jsonobject.getString("message"));
			}
			// The thrown JSONException carries the text of the first failure.
			throw new JSONException(e.toString());
		}
		return data;
	}

	@Override
	public void cancelTask(boolean cancel) {
		// Cancels the shared httpClient, which affects any request of this class that checks
		// isCancelled.
		httpClient.cancelTask(cancel);
	}


	public void fetchParameters(String code, TypedHandler<ArrayList<HashMap<String, String>>> handler) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		// Follows the same path as getParameters, through postQuery.
		postQuery(params, handler);
	}

	@Override
	protected void postQuery(List<NameValuePair> params, final Handler handler) {
		// Same request and codes as postRequest: 3 for parsed rows, 4 for parse failures, and only
		// the busy notice on cancel.
		httpClient.execute(0, CoachUrls.imageHost + "parameters/" + "0", params, new ResultCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String result) {
                String errormsg = "";
                sendErrorMessage(handler, errormsg);
                try {
                    ArrayList<HashMap<String, String>> data = parseParameters(result);
                    Message msg = Message.obtain();
                    msg.obj = data;
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handleJsonList(handler, result, 4);
                }
            }

            @Override
            public void onCancel() {
                showNetworkBusy();
            }
        });
	}

    /**
     * Every field except email is required: a missing key throws and hands the whole body to
     * handleErrorResponse. An empty or missing email is stored as null.
     */
    public void handleLoginSuccess(Handler handler, String result) {
        try {
            JSONObject jsonobject = new JSONObject(result);
            VipUser vipuser = new VipUser();
            vipuser.setUserid(jsonobject.getString("id"));
            vipuser.setUsername(jsonobject.getString("username"));
            if (TextUtils.isEmpty(jsonobject.optString("email"))) {
                vipuser.setEmail(null);
            } else {
                vipuser.setEmail(jsonobject.getString("email"));
            }
            vipuser.setPhonenum(jsonobject.getString("phonenum"));
            vipuser.setSex(jsonobject.getString("sex"));
            vipuser.setUsernickname(jsonobject.getString("usernickname"));
            vipuser.setCardtype(jsonobject.getString("cardtype"));
            vipuser.setRealname(jsonobject.getString("realname"));
            vipuser.setIdnum(jsonobject.getString("idnum"));
            vipuser.setClienttoken(jsonobject.getString("clienttoken"));
            // The user is saved through MyApplication's database helper before code 3 is sent, so
            // the saved row already exists when the handler receives the message.
            MyApplication.initDbHelper().saveObject(vipuser);

            Message msg = handler.obtainMessage();
            msg.obj = vipuser;
            msg.what = 3;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            handleErrorResponse(result, handler);
        }

    }

}
