/*
 * Sends account changes: password change, verify code check and user info save. Each public method
 * fills a NameValuePair list and passes it to an overridden ProfileServer hook, which posts it
 * through the shared HttpRequestTask to a CoachUrls endpoint. The hook's ResultCallback turns the
 * server reply into Handler messages: what 3 when the reply reports success, and what 4 through
 * handleJsonList otherwise. Verify code requests go to LoginService instead, and cancelTask
 * cancels through the same task.
 */
package cn.ralledor.phone.user.account;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.HttpRequestTask;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.server.ProfileServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountApi extends ProfileServer {
	/**
	 * One task instance serves all three requests and cancelTask.
	 */
	HttpRequestTask http = new HttpRequestTask();

	/**
	 * 修改密码
	 * 
	 * @param userId
	 *            用户ID
	 * @param username
	 *            账号
	 * @param password
	 *            原密码
	 * @param newPassword
	 *            新密码，同时作为确认密码提交
	 */

	public void changePassword(String userId, String username,
			String password, String newPassword,
			final TypedHandler<String> handler) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user.id", userId));
		params.add(new BasicNameValuePair("user.username", username));
		params.add(new BasicNameValuePair("user.password", password));
		params.add(new BasicNameValuePair("user.newpassword", newPassword));
		// The new password is sent twice, as new and as confirmation, so the two always match.
		params.add(new BasicNameValuePair("user.confirmpassword", newPassword));


		// submitProfile posts these fields to the password update URL.
		submitProfile(params, handler);

	}

	@Override
	protected void submitProfile(List<NameValuePair> params,
			final Handler handler) {
		http.execute(1, CoachUrls.updatePasswordUrl,
				params, new ResultCallback() {

					@Override
					public void onCancel() {
						sendErrorMessage(handler,"修改中");
						showNetworkBusy();
					}

					@Override
					public void onFailure(String result) {
						// The reply body is parsed here, and the error message with its progress
						// label is posted first on every path through this method.
						sendErrorMessage(handler,"修改中");
						try {
							JSONObject json = new JSONObject(result);
							String msg = json.getString("message");
							// getString throws JSONException when clienttoken is absent, so a
							// reply without a token takes the catch path even if success is true.
							String clientToken = json.getString("clienttoken");
							// 缺少 success 字段时抛出 JSONException
							if (!json.getBoolean("success")) {
								handleJsonList(handler, result, 4);
								return;
							}
							
							// For {"success":true,"message":"ok","clienttoken":"t"} the handler
							// gets what 3 with obj "t", and the toast shows "ok".
							Message message = Message.obtain();
							message.obj = clientToken;
							message.what = 3;

							handler.sendMessage(message);
							MyApplication.showToast(msg);
							
						} catch (JSONException e) {
							// A body that is not JSON, or lacks a field, goes unchanged to
							// handleJsonList with what 4.
							handleJsonList(handler, result, 4);
						}

					}

					@Override
					public void onSuccess() {
						// No parsing happens here, and only the success message with its label is
						// posted.
						sendSuccessMessage(handler,"修改中");

					}

				});
	}

	/**
	 * 校验验证码
	 * 
	 * @param verifycode
	 *            验证码
	 * @param phoneNum
	 *            手机号
	 * @param userid
	 *            用户ID
	 */

	public void submitVerifyCode(String verifycode, String phoneNum,
			String userid, final TypedHandler<String> handler) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("verifycode", verifycode));
		params.add(new BasicNameValuePair("phonenum", phoneNum));
		params.add(new BasicNameValuePair("userid", userid));
		submitVerify(params, handler);

	}

	@Override
	protected void submitVerify(List<NameValuePair> params,
			final Handler handler) {
		// The task is kept in future so that a cancel can reach it.
		future = http.execute(1,
				CoachUrls.checkPhoneVerifyCodeUrl, params,
				new ResultCallback() {

					@Override
					public void onCancel() {
						sendErrorMessage(handler,"提交中");
						showNetworkBusy();
					}

					@Override
					public void onFailure(String result) {
						sendErrorMessage(handler,"提交中");

						try {
							JSONObject json = new JSONObject(result);

							String msg = json.getString("message");
							// A missing success field throws here and leads to handleJsonList with
							// what 4.
							boolean state = json.getBoolean("success");
							if (state) {

								Message message = Message.obtain();
								// Unlike changePassword, the whole reply body is the message
								// object, not only one field.
								message.obj = result;
								message.what = 3;

								handler.sendMessage(message);
								MyApplication.showToast(msg);

							} else {
								handleJsonList(handler, result, 4);
							}
						} catch (JSONException e) {
							handleJsonList(handler, result, 4);
						}
					}

					@Override
					public void onSuccess() {
						sendSuccessMessage(handler,"提交中");
					}

				});
	}

	/**
	 * 提交修改信息
	 * 
	 * @param user
	 *            姓名 身份证号 性别 账号 昵称 用户ID
	 */

	public void saveUserInfo(VipUser user, TypedHandler<String> handler) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user.id", user.getUserid()));
		params.add(new BasicNameValuePair("user.realname", user.getRealname()));
		params.add(new BasicNameValuePair("user.idnum", user.getIdnum()));
		params.add(new BasicNameValuePair("user.sex", user.getSex()));
		params.add(new BasicNameValuePair("user.username", user.getUsername()));
		params.add(new BasicNameValuePair("user.usernickname", user.getUsernickname()));
		// submitPassword posts these profile fields to updateUserUrl.
		submitPassword(params, handler);

	}

	@Override
	protected void submitPassword(List<NameValuePair> params,
			final Handler handler) {
		future = http.execute(1, CoachUrls.updateUserUrl,
				params, new ResultCallback() {

					@Override
					public void onCancel() {
						sendErrorMessage(handler,"保存中");
						showNetworkBusy();
					}

					@Override
					public void onFailure(String result) {
						sendErrorMessage(handler,"保存中");
						
						try {

							// This parse only checks that the body is a JSON object. If it is,
							// handleJsonObject chooses between what 3 and what 4.
							new JSONObject(result);
							handleJsonObject(handler, result, 3,
									4);

						} catch (JSONException e) {
							e.printStackTrace();

							// After the stack trace, a body that is not JSON is passed to
							// handleJsonList with what 4.
							handleJsonList(handler, result, 4);
						}

					}

					@Override
					public void onSuccess() {
						sendSuccessMessage(handler,"保存中");
					}

				});

	}

	/**
	 * 请求手机验证码
	 * 
	 * @param phoneNum
	 *            手机号码
	 */
	public void requestVerifyCode(String phoneNum, ResultHandler2 resultHandler) {
		// Each call uses a new LoginService. The outcome arrives through the ResultHandler2
		// callbacks, not a TypedHandler.
		new LoginService().sendPhoneVerifyCode(phoneNum, resultHandler);
	}

	@Override
	public void cancelTask(boolean interrupt) {
		// The interrupt flag is passed through to the shared task.
		http.cancelTask(interrupt);
	}

}
