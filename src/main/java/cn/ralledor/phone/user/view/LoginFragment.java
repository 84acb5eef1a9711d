/*
 * Runs the login screen, which offers password login with an optional image captcha, SMS-code
 * login with a resend countdown, and sign-in through QQ, Weibo or WeChat. initData wires the
 * listeners and creates the services. Clicks reach onClick, which validates the input and passes
 * requests to LoginService or VerifyCodeSender, with handler or dHandler as the callback. On
 * success, handler copies the stored VipUser into CoachState, pops this fragment and routes on by
 * host activity type; a login-error result turns on the captcha row. State is shared with other
 * screens through static CoachState fields and the static targetPage and loginCallback.
 */
package cn.ralledor.phone.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.tool.MessageHelper;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.util.CommonUtils;
import cn.ralledor.phone.app.util.MessageHandler;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.BaseFragment;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.ui.WebHelpActivity;
import cn.ralledor.phone.coach.order.ui.OrderActivity;
import cn.ralledor.phone.coach.order.ui.OrderForMeActivity;
import cn.ralledor.phone.coach.order.ui.VipFindOrderActivity;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.account.CaptchaLoader;
import cn.ralledor.phone.user.account.LoginService;
import cn.ralledor.phone.user.account.ResultHandler2;
import cn.ralledor.phone.user.account.VerifyCodeSender;
import cn.ralledor.phone.user.bean.ResetPasswordUse;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.ForgetSecretActivity;
import cn.ralledor.phone.user.ui.MyBus365Activity;
import cn.ralledor.phone.user.ui.RegisterActivity;
import cn.ralledor.phone.weibo.WeiboUserApi;
import cn.ralledor.phone.wxapi.WXEntryActivity;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录:
 * <ul>
 * <li>手机QQ登录</li>
 * <li>新浪微博登录</li>
 * <li>手机微信登录</li>
 * </ul>
 * 
 */
public final class LoginFragment extends BaseFragment {

	/**
	 * 目的页。</br>登录成功后，能返回到该页面。
	 */
	public  static String targetPage = "Home";

	/**
	 * When set, onUserSaved calls this instead of the targetPage routing, but only when the host
	 * activity matched none of the earlier type checks.
	 */
	public static LoginCallback loginCallback;

	@com.ta.a.b
	private Button btn_login;
	@com.ta.a.b
	private Button btn_cannot_login;
	@com.ta.a.b
	private Button btn_no_login;//不登录继续订单
	/**
	 * In password mode the name field takes an email or phone and the password field allows up to
	 * 20 characters; in SMS mode they take a phone number and a numeric code of at most 6 digits.
	 */
	private EditText et_name, et_password;
	@com.ta.a.b
	private Button btn_qq_login;
	@com.ta.a.b
	private Button btn_weibo_login;
	@com.ta.a.b
	private Button btn_weixin_login;

	@com.ta.a.b
	private TextView tv_Forgot_Password;
	@com.ta.a.b
	private TextView tv_domain_phonepassword;//动态密码登录
	@com.ta.a.b
	private TextView tv_domain_Password;//获取验证码按钮
	@com.ta.a.b
	private TextView tv_normal_login;//普通登录
	@com.ta.a.b
	private TextView tv_sigh_up;

	/**
	 * Copied from the fields in doLogin so that onError can pass the same credentials on to
	 * RegisterActivity.
	 */
	private String phone;//登录传入参数
	private String password;//登录传入参数
	private UserInfo mInfo = null;//用户信息类
	TextView rightButton;//头部的注册按钮
	private LoginService loginServer;
	private LoadingDialogHelper progressDialog;
	private IWXAPI wxapi;
	// 微信获取token/
	public static String wxAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	// 微信获取用户信息的url
	public static String wxUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	private LinearLayout third_login_branches;//第三方登录分支
	/**
	 * Set by onSaved when the server reports repeated failed logins; while true, doLogin requires
	 * the captcha and the text watcher counts that field too.
	 */
	private Boolean isimagecode=false;
	private String myQQAppId;
	private WeiboAuthListener authListener;

	private com.sina.weibo.sdk.a.b weiboAuth;

	// 微信获取token
	private static String get_access_token = "";
	
	/**
	 * Weibo user id parsed from the access token in WeiboAuthListener.
	 */
	private long sinaOpenId;

	/**
	 * Static and recreated on every QQ button click.
	 */
	private static QQAuth mQQAuth;
	/**
	 * Reset to empty on each QQ click, filled by the login listener's onComplete, and read by
	 * QQUserInfoListener when it calls the server.
	 */
	private String qqopenid;
	/**
	 * Seconds left on the resend countdown: set to 180 in startDynamic and lowered once per tick
	 * in dHandler; a value below zero ends the countdown.
	 */
	private int timeCount;
	@com.ta.a.b
	private ImageView img_clear;
	@com.ta.a.b
	private ImageView img_imageCode;
	private LinearLayout ll_imageCode;
	private EditText et_imageCode;
	private String imagecode;
	private LinearLayout ll_third_login;//第三方登录
	/**
	 * Runs before any clicks, because it creates loginServer, dynamicPyService and progressDialog,
	 * which the click and result paths use without null checks.
	 */
	@Override
	protected void initData() {
		activity.setTitleBarTexts("登录",  "", "注册", R.drawable.back,0);
		rightButton = (TextView) activity.findViewById(R.id.btn_right);//注册按钮
		rightButton.setOnClickListener(clickListener);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Inside the order flow, a "continue without login" button is shown and the two fields
		// lose touch focus, so the first tap goes to clickListener, which restores focus through
		// focusField.
		if (activity instanceof OrderActivity) {//进入订单页
			btn_no_login.setVisibility(View.VISIBLE);//显示“不登录继续填单”按钮
			
			et_name.setFocusableInTouchMode(false);
			et_password.setFocusableInTouchMode(false);
			et_name.setOnClickListener(clickListener);
			et_password.setOnClickListener(clickListener);
		} else if (activity instanceof OrderForMeActivity) {//进入申请人订单页
		} else {
			activity.setTitle(getString(R.string.title_login_));
			btn_no_login.setVisibility(View.GONE);	
		}

		// progressDialog is built around loginServer, so the dialog shown in onPasswordChanged
		// belongs to this service instance.
		loginServer = new LoginService();
		dynamicPyService = new VerifyCodeSender();
		progressDialog = new LoadingDialogHelper(getActivity(), loginServer);
		// 实例微信api
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
			wxapi.registerApp("YOUR_WX_APP_ID");
		}
		// One watcher serves all three fields, because it re-checks every field on each change.
		et_name.addTextChangedListener(textWatcher);
		et_password.addTextChangedListener(textWatcher);
		et_imageCode.addTextChangedListener(textWatcher);
	}

	@Override
	public void onResume() {
		super.onResume();
		// flagEnabled mirrors the current mode: the forgot-password link is visible only in
		// password mode.
		if(tv_Forgot_Password.getVisibility()==View.VISIBLE){
			CoachState.flagEnabled=true;
		}else{
			CoachState.flagEnabled=false;
		}
		CoachState.stateCode = 1;
		// While CoachState holds a non-null WeChat auth code, every resume requests the access
		// token; onUserSaved clears the code, which stops the repeats.
		String cName = CoachState.wxAuthCode;
		if (cName != null) {
			loginServer.requestWechatAccessToken(activity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", cName, handler);
		}
		// Sets the login button alpha on resume, because the text watcher runs only after an edit.
		if(!StringUtils.isEmpty(et_name.getText().toString().trim())){
			setLoginButtonAlpha(1.0f);
		}else{
			setLoginButtonAlpha(0.5f);
		}
		
	}

	// 接受登录结果，成功则跳转到首页或登录页。
	private ResultHandler2 handler = new ResultHandler2() {
		// An error on a valid phone number opens RegisterActivity (request 1) with the server
		// message as userId plus the typed credentials; the result returns through
		// onActivityResult. Any other username only gets a toast.
		@Override
		protected void onError(String message) {
			if (NameValidator.isValidPhone(phone)) {
				Intent i = new Intent(activity, RegisterActivity.class);
				i.putExtra("userId", message);
				i.putExtra("phone", phone);
				i.putExtra("password", password);
				startActivityForResult(i, 1);
			} else {
				MyApplication.showToast("请您在网站上激活该用户");
			}
		}

		// Success path. The countdown and WeChat code are cleared first, so no pending tick or
		// repeat token request fires after the fragment is popped.
		@Override
		protected void onUserSaved(VipUser vipuser) {
			//登录成功
			CoachState.loginRequired = false;
			dHandler.removeCallbacksAndMessages(null);
			CoachState.wxAuthCode=null;
			CoachState.isLoaded=true;
			PreferencesStore pPreferencesStore = MyApplication.initDbHelper();
			// The full member record is read back from local storage rather than taken from the
			// callback argument.
			VipUser user = pPreferencesStore.a(VipUser.class);//取出完整的VipUser
			String username = user.getUsername();
			MyApplication.syncOftenUses(pPreferencesStore);
			// Next, each passenger field in CoachState.contactPerson that is null or empty is
			// filled from the member; values the user already entered are kept.
			MyApplication.showToast("登录成功");
			//乘车人信息没有值时，使用会员的信息
			if (CoachState.contactPerson.getPassengername()==null||CoachState.contactPerson.getPassengername().length()==0){
				CoachState.contactPerson.setPassengername(user.getRealname());
			}
			if (CoachState.contactPerson.getPassengerphone()==null||CoachState.contactPerson.getPassengerphone().length()==0){
				CoachState.contactPerson.setPassengerphone(user.getPhonenum());
			}
			if (CoachState.contactPerson.getPassengerIdnum()==null||CoachState.contactPerson.getPassengerIdnum().length()==0){
				CoachState.contactPerson.setPassengerIdnum(user.getIdnum());
			}
			if (CoachState.contactPerson.getPassengeremail()==null || CoachState.contactPerson.getPassengeremail().length()==0){
				CoachState.contactPerson.setPassengeremail(user.getEmail());
			}
			//登录成功后续动作
			getFragmentManager().popBackStack(); // 1.先回登录之前的那页
			activity.setTitleBarIcons("登录", R.drawable.back, 0);
			// setMsg always receives 3, then receives 50 when the username is neither an email nor
			// a phone number, and 51 otherwise.
			activity.setMsg(user, 3);
			if (!CommonUtils.isEmail(username) && !CommonUtils.isPhoneNumber(username)) {
				activity.setMsg(user, 50);
			}else{
				activity.setMsg(user, 51);
			}
			// The destination depends on the host activity; only hosts that are none of the listed
			// types fall through to loginCallback, targetPage or finish.
			if (activity instanceof OrderActivity) {
				activity.setTitle(getString(R.string.title_create_order));//切换头部标题
				hideKeyboard();
			} else if (activity instanceof MyBus365Activity) {
				activity.setTitle("账户信息");//
			} else if (activity instanceof VipFindOrderActivity) {
				activity.setTitle("汽车票订单");//
			} else if (activity instanceof OrderForMeActivity){//申请人
				activity.setTitle("申请订单");
				((OrderForMeActivity) activity).loadUserInfo();
				((OrderForMeActivity) activity).showContactInfo();
			} else {
				if (loginCallback != null) {
					loginCallback.onLoggedIn();
				} else if ("HomeGroupActivity".equals(targetPage)) {
					activity.startActivityByClass(HomeGroupActivity.class);
				} else if ("MyBus365".contains(targetPage)) {
					Intent i = new Intent();
					i.setClass(activity, HomeGroupActivity.class);
					i.putExtra("homegroup_tag", 4);
					startActivity(i);
				} else {
					activity.finish();
				}
			}
		}

		@Override
		protected void onResetPasswordResult(ResetPasswordUse result) {
	
		}

		// This callback shows the progress dialog with the message, and only while the fragment is
		// attached to an activity.
		@Override
		protected void onPasswordChanged(String message) {
			if (activity != null) {
				progressDialog.show(message);
			}
		}

		// Dismissal errors are printed and swallowed, so a closed dialog does not crash the
		// callback.
		@Override
		protected void onCodeSent(String message) {

			try {
				progressDialog.dismiss(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The server message "loginerrorcount" turns on the captcha row and loads a fresh image;
		// any other message hides the row. Both cases clear the password and captcha so the user
		// retypes them.
		@Override
		protected void onSaved(String message) {
			if("loginerrorcount".equals(message)){
				isimagecode=true;
				ll_imageCode.setVisibility(View.VISIBLE);
				new CaptchaLoader().loadCaptcha(img_imageCode);
				et_password.setText("");
				et_imageCode.setText("");
			}else{
				isimagecode=false;
				ll_imageCode.setVisibility(View.GONE);
				et_password.setText("");
				et_imageCode.setText("");
			}
			
		}

		// The remaining callbacks are empty; these results have no effect on the screen.
		@Override
		protected void onUnhandled(Message msg) {

		}

		@Override
		protected void onFailure() {

		}

		@Override
		protected void onMessageReceived(String message) {

		}

		@Override
		protected void onWarning(String message) {

		}

		@Override
		protected void onStart() {

		}

		@Override
		protected void onTimeout() {

		}

	};
	/**
	 * 获取验证码倒计时
	 */
	private MessageHandler dHandler=new MessageHandler(){

		@Override
		protected void onDataReceived(String message) {
			
		}

		@Override
		protected void onTextReceived(String message) {
			
		}

		// Each message 100 is one countdown tick. For example, starting from 180 the label shows
		// 180, 179 … 000, and the tick after 000 sees -1 and restores the clickable "get code"
		// state.
		@Override
		protected void onUnknownMessage(Message msg) {
			if(msg.what==100){
				if(timeCount<0){//触发handler消息;更改btn状态、背景、text
					tv_domain_Password.setEnabled(true);
					tv_domain_Password.setClickable(true);
					tv_domain_Password.setBackgroundResource(R.drawable.circle);//可点击焦点改变时背景
					
					tv_domain_Password.setText("获取验证码");
				}else{	
					// The count is zero-padded to three digits: 45 shows as "045" and 7 as "007".
					if(timeCount < 100 && timeCount >=10){
						tv_domain_Password.setText(Html.fromHtml(String.format(
								"<html><body><font color=\"#FFFFFF\">%1$s秒后重新获取</font></body></html>", "0" + timeCount)));
					}else if(timeCount < 10){
						tv_domain_Password.setText(Html.fromHtml(String.format(
								"<html><body><font color=\"#FFFFFF\">%1$s秒后重新获取</font></body></html>", "00" + timeCount)));
					}else{
						tv_domain_Password.setText(Html.fromHtml(String.format(
								"<html><body><font color=\"#FFFFFF\">%1$s秒后重新获取</font></body></html>", timeCount + "")));
					}
					// The next tick is scheduled before the decrement, so the value shown now is
					// one higher than the one the next tick shows.
					sendEmptyMessageDelayed(100, 1000);//时间差的间隔
					timeCount--;
				}
			}
		}

		// Posts the first tick immediately, which starts the countdown loop above.
		@Override
		protected void onReset() {
			sendEmptyMessage(100);
		}

		// Restores the code button at once, without waiting for the countdown to end.
		@Override
		protected void onRefresh() {//刷新
			tv_domain_Password.setEnabled(true);
			tv_domain_Password.setClickable(true);
			tv_domain_Password.setBackgroundResource(R.drawable.circle);//可点击焦点改变时背景
			tv_domain_Password.setText("获取验证码");
		}
		
	};
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Handles the title-bar register button and the order-page fields, which initData routes
		// here instead of to onClick.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				Intent i = new Intent(activity, RegisterActivity.class);
				startActivityForResult(i, 1);
				break;
			case R.id.et_name:
				focusField(et_name);
				// With HIDE_IMPLICIT_ONLY as the hide flag, toggleSoftInput shows the keyboard if
				// it is hidden, because the field got focus from code rather than a normal touch.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				break;
			case R.id.et_password:
				focusField(et_password);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Restores the touch focusability removed in initData, then takes focus both normally and in
	 * touch mode.
	 */
	public void focusField(EditText field) {
		field.setFocusable(true);
		field.setFocusableInTouchMode(true);
		field.requestFocus();
		field.requestFocusFromTouch();
	}

	/**
	 * 登录
	 * 
	 * @param phone
	 * @param password
	 */
	public void fillAndLogin(String phone, String password) {
		// Fills the fields and runs the same checks as a manual login; onActivityResult uses this
		// after registration.
		et_name.setText(phone);
		et_password.setText(password);
		doLogin();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which shows a toast and focuses
	 * or clears the faulty field. The username is checked first, then the password, then the
	 * captcha, and only then is the request sent.
	 */
	private void doLogin() {
		phone = et_name.getText().toString();
		password = et_password.getText().toString();
		imagecode=et_imageCode.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			MyApplication.showToast("请输入用户名");
			et_name.setFocusable(true);
			et_name.requestFocus();
			return;
		}
		if (NameValidator.containsSpace(phone)) {
			MyApplication.showToast("用户名不可以包含空格,请重新填写");
			et_name.setFocusable(true);
			return;
		}
		// A username passes if it is an email or, failing that, a phone number.
		if (!CommonUtils.isEmail(phone)) {
			//电话通过正则表达式验证
			if(!CommonUtils.isPhoneNumber(phone)){
				MyApplication.showToast("用户名不合法");
				et_name.setFocusable(true);
				et_name.requestFocus();
				return;
			}
		}
		
		if (TextUtils.isEmpty(password)) {
			MyApplication.showToast("请输入密码");
			et_password.setFocusable(true);
			et_password.requestFocus();
			return;
		}

		if (NameValidator.containsSpace(password)) {
			MyApplication.showToast("密码不可以包含空格,请重新填写");
			et_password.setText("");
			et_password.setFocusable(true);
			return;
		}
		// For example, "abc12" (5 characters) is rejected and cleared, while 6 to 20 characters
		// pass.
		int len = password.length();
		if (len < 6 || len > 20) {
			MyApplication.showToast("密码长度应该为6-20个字符");
			et_password.setText("");
			et_password.requestFocus();
			return;
		}
		if(CommonUtils.containsChinese(password)){
			MyApplication.showToast("密码不能包含中文字符");
			et_password.setText("");
			et_password.requestFocus();
			return;
		}
		
		// The captcha is checked only after onSaved has turned it on; otherwise the field's
		// current text, usually empty, is sent unchecked.
		if(isimagecode){
			if (TextUtils.isEmpty(imagecode)) {
				MyApplication.showToast("请输入图片验证码");
				et_imageCode.setFocusable(true);
				et_imageCode.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(imagecode)) {
				MyApplication.showToast("图片验证码不可以包含空格,请重新填写");
				et_imageCode.setText("");
				et_imageCode.setFocusable(true);
				return;
			}
		}
		com.b.a.b.a(getActivity(), "btn_login_bus365");

		
		
		// The client info JSON is sent as the device id with the login request.
		String deviceID = MyApplication.getClientInfoJson();
		loginServer.loginWithPassword(phone, password,imagecode, deviceID, handler);
	}
	
	private VerifyCodeSender dynamicPyService;

	/**
	 * Handles the buttons and links that the layout binds to this fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cannot_login://无法登录
			openHelpPage(4);
			break;	
		case R.id.tv_normal_login:
			// Switches to password mode: a 20-character masked field, the third-party row and
			// forgot link shown, the SMS controls hidden, and both fields cleared.
			CoachState.flagEnabled=true;
			et_password.setFilters(new InputFilter[] {
			        new InputFilter.LengthFilter(20) });
			et_password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			et_password.setHint(R.string.hint_password);
			
			et_name.setInputType(InputType.TYPE_CLASS_TEXT);
			et_name.setText("");
			et_password.setText("");
			et_name.setHint("请输入电子邮箱/手机号");
			third_login_branches.setVisibility(View.VISIBLE);
			tv_domain_phonepassword.setVisibility(View.VISIBLE);
			tv_normal_login.setVisibility(View.GONE);
			tv_Forgot_Password.setVisibility(View.VISIBLE);
			tv_domain_Password.setVisibility(View.GONE);
			
			break;
		case R.id.tv_domain_phonepassword:
			// Switches to SMS mode: a numeric code of at most 6 digits, a phone keyboard for the
			// name, and the third-party row made INVISIBLE, so it keeps its space.
			CoachState.flagEnabled=false;
			et_password.setFilters(new InputFilter[] {
			        new InputFilter.LengthFilter(6) });
			et_password.setInputType(InputType.TYPE_CLASS_NUMBER);
			et_password.setHint(R.string.hint_password_domain);
			
			et_name.setInputType(InputType.TYPE_CLASS_PHONE);
			tv_domain_phonepassword.setVisibility(View.GONE);
			tv_normal_login.setVisibility(View.VISIBLE);
			tv_Forgot_Password.setVisibility(View.GONE);
			tv_domain_Password.setVisibility(View.VISIBLE);
			third_login_branches.setVisibility(View.INVISIBLE);
			et_name.setText("");
			et_password.setText("");
			et_name.setHint("请输入手机号");
			break;
		// Before a code is requested, the phone number must be non-empty, contain no spaces and
		// pass isValidPhone.
		case R.id.tv_domain_Password:
			String ro_phone = et_name.getText().toString();
			if (TextUtils.isEmpty(ro_phone)) {
				MyApplication.showToast("请输入手机号码");
				et_name.requestFocus();
				return;
			}
			if (NameValidator.containsSpace(ro_phone)) {
				MyApplication.showToast("输入不可以包含空格,请重新填写");
				et_name.setFocusable(true);
				return;
			}
			if (NameValidator.isValidPhone(ro_phone)) {
			    //点击验证码，开始倒计时
				startDynamic(ro_phone);
			} else {
				MyApplication.showToast("请输入11位有效手机号码");
				et_name.requestFocus();
				return;
			}
			break;
		case R.id.btn_login:
			hideKeyboard();
			doLogin();
			break;
		// Leaves login by popping this fragment and restoring the order title.
		case R.id.btn_no_login:
			getFragmentManager().popBackStack();
			activity.setTitleBarIcons(getString(R.string.title_create_order), R.drawable.back, 0);
			hideKeyboard();
			break;
		case R.id.btn_qq_login:
			// QQ sign-in needs the QQ client installed; without it only a toast appears.
			if(CommonUtils.isPackageInstalled(getActivity(), "com.tencent.mobileqq")){
				myQQAppId = "YOUR_QQ_APP_ID";

				mQQAuth = QQAuth.createInstance(myQQAppId, activity);
				qqopenid="";
				mInfo = new UserInfo(activity, mQQAuth.getQQToken());
				mInfo.toString();
				// If CoachState already marks a user as loaded, the QQ objects are rebuilt but no
				// login dialog opens.
				if(!CoachState.isLoaded){
					IUiListener qq_login_listener = new IUiListener() {

						public void onCancel() {
							// 取消qq登陆（关闭与腾讯的登陆权限申请dialog了）
							MessageHelper.showToast(activity, "取消第三方登录");
						}

						// The openid must be stored before the user-info request, because
						// QQUserInfoListener sends qqopenid to the server. If parsing fails, the
						// request still runs with the empty openid.
						public void onComplete(Object arg0) {
							JSONObject json = (JSONObject) arg0;
							try {
								qqopenid = (String) json.get("openid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mInfo.getUserInfo(new QQUserInfoListener());

						}

						public void onError(UiError arg0) {
							// 出现错误
						}
					};
					mQQAuth.login(activity, "all", qq_login_listener);// 登录
				}
					
			}else{
				MyApplication.showToast("该手机没有安装QQ客户端");
			}
			break;
		
		case R.id.btn_weibo_login:
			// 从这里开始调用sdk的登陆
			if (weiboAuth == null) {
				
				/**
				 * weibo_key:新浪appKey。
				 * weibo_redirectUrl:新浪url接收新浪登录成功信息
				 * weibo_scope:新浪微博应用提供各种权限。
				 */
				final String weibo_key = "YOUR_WEIBO_APP_KEY";
				final String weibo_redirectUrl = "http://sns.whalecloud.com/sina2/callback";
				final String weibo_scope = 
						"email,"+
						"direct_messages_read,direct_messages_write,"+
						"friendships_groups_read,friendships_groups_write,"+
						"statuses_to_me_read,follow_app_official_microblog,"+
						"invitation_write";
				// The Weibo auth object and its listener are built on the first click and reused
				// afterwards.
				weiboAuth = new com.sina.weibo.sdk.a.b(activity, weibo_key, weibo_redirectUrl, weibo_scope);
				authListener = new WeiboAuthListener();//微博客户端认证接口
			}
			//通过微博客户端授权方式获取Token
			weiboAuth.a(authListener);
			break;
		// This click only launches WXEntryActivity flagged as a login; the token exchange starts
		// from onResume once CoachState.wxAuthCode is non-null.
		case R.id.btn_weixin_login:
			if(wxapi.isWXAppInstalled()){
				Intent weixin = new Intent(getActivity(), WXEntryActivity.class);
				weixin.putExtra("isWXLogin", true);
				startActivity(weixin);
			}else{
				MyApplication.showToast("该手机没有安装微信客户端");
			}
			break;
		case R.id.tv_Forgot_Password:// 忘记密码
			startActivity(new Intent(getActivity(), ForgetSecretActivity.class));
			break;
		case R.id.tv_sigh_up://注册
			startActivityForResult(new Intent(getActivity(), RegisterActivity.class), 1);
			break;
		// Clears the name field; the text watcher then hides this icon again.
		case R.id.img_clear:
			et_name.setText("");
			break;
		// Fetches a fresh captcha image into the same view.
		case R.id.img_imageCode://图片验证码
			new CaptchaLoader().loadCaptcha(img_imageCode);
			break;
		default:
			break;
		}
	}

	/**
	 * 微信获取用户信息
	 * 
	 * @param accessToken
	 * @param openId
	 * @return
	 */
	public static String buildUserInfoUrl(String accessToken, String openId) {
		// Fills the ACCESS_TOKEN and OPENID placeholders with URL-encoded values, writes the
		// result back into the static field, and returns it.
		wxUserInfoUrl = wxUserInfoUrl.replace("ACCESS_TOKEN", urlEncode(accessToken));
		wxUserInfoUrl = wxUserInfoUrl.replace("OPENID", urlEncode(openId));
		return wxUserInfoUrl;
	}

	/**
	 * If encoding throws, the input comes back unchanged; otherwise, for example, "a b" becomes
	 * "a+b".
	 */
	public static String urlEncode(String url) {
		try {
			url = URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Makes blocking HTTP calls, so the calling thread waits for both the token POST and the
	 * user-info GET.
	 */
	private void loadWxAccessToken() {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(get_access_token);
		client = new DefaultHttpClient();
		String wx_user_atoken = "";
		String openId = "";
		try {
			HttpResponse hRes = client.execute(post);

			// Only a 200 response is parsed; any other status, or any caught exception, leaves the
			// token and openid empty.
			if (hRes.getStatusLine().getStatusCode() == 200) {
				InputStream is = hRes.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				String loginRe = sb.toString();
				JSONObject json = new JSONObject(loginRe);
				wx_user_atoken = (String) json.get("access_token");
				openId = (String) json.get("openid");
			} else {
				wx_user_atoken = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The user-info request is sent whatever the outcome above, including with empty values.
		String url = buildUserInfoUrl(wx_user_atoken, openId);
		fetchWxUserInfo(url);
	}

	/**
	 * GETs the user-info URL and reads the openid, nickname and headimgurl from a 200 JSON body;
	 * network and parse errors are printed and swallowed.
	 */
	private void fetchWxUserInfo(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse hRes = client.execute(get);
			if (hRes.getStatusLine().getStatusCode() == 200) {
				InputStream is = hRes.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				String loginRe = sb.toString();
				JSONObject json = new JSONObject(loginRe);
				String openId = (String) json.get("openid");
				String nickName = (String) json.get("nickname");
				String headimgurl = (String) json.get("headimgurl");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps loadWxAccessToken as a Runnable for whatever thread or handler runs it.
	 */
	public Runnable fetchTokenTask = new Runnable() {
		@Override
		public void run() {
			loadWxAccessToken();
		}
	};

	/**
	 * The keyboard is hidden only if a view currently has focus; without one, nothing happens.
	 */
	public void hideKeyboard() {
		// 隐藏软键盘
		getActivity();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View focus = getActivity().getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Any request code is accepted; result code 1 from the register screen supplies credentials
	 * and a "goto" target, which becomes both targetPage and CoachState.channelName before an
	 * automatic login.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			String phone = data.getStringExtra("phone");
			String password = data.getStringExtra("password");
			targetPage = data.getStringExtra("goto");
			CoachState.channelName = targetPage;
			fillAndLogin(phone, password);
		}
	}

	/**
	 * 发送验证码
	 * @param phone
	 */
	public void startDynamic(String phone) {
		// Locks the code button and starts timeCount at 180 before the request goes out; dHandler
		// then drives the countdown and unlocks the button through onRefresh or a negative count.
		tv_domain_Password.setEnabled(false);
		tv_domain_Password.setClickable(false);
		tv_domain_Password.setBackgroundResource(R.drawable.circle_grays);//可点击焦点改变时背景
		
		timeCount=180;
		tv_domain_Password.setText(String.format(getString(R.string.dynamic_password), timeCount));
		dynamicPyService.sendVerifyCode(phone, dHandler);
		
	}

	/**
	 * Lets the caller replace the default routing after a successful login.
	 */
	public static interface LoginCallback {
		void onLoggedIn();
	}

	/*----------------QQ登录开始-----------------*/
	
	private class QQUserInfoListener implements IUiListener {

		@Override
		public void onCancel() {
			MessageHelper.showToast(activity, "onCancel");
		}

		/**
		 * Maps QQ gender to the server codes ("男" to "1", "女" to "0", empty to "-1", other values
		 * unchanged), then sends the openid, gender and nickname to loginWechatUser.
		 */
		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			String nick_name;
			String setsex;
			try {
				nick_name = (String) json.get("nickname");//昵称
				setsex = (String) json.get("gender");//性别
				if(TextUtils.isEmpty(setsex)){
					setsex="-1";
				}else if("男".equals(setsex)){
					setsex="1";
				}else if("女".equals(setsex)){
					setsex="0";
				}
				// The cast works because the ResultHandler2 handler is also an Android Handler, as
				// its removeCallbacksAndMessages use in onDestroyView shows.
				loginServer.loginWechatUser(qqopenid, setsex, nick_name, (Handler) handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError arg0) {
			MessageHelper.showAlert(activity, "errorMsg:" + arg0.errorMessage + "errorDetail:" + arg0.errorDetail,"onError");
		}
	}
	/*-------QQ登录结束-----*/
	

	
	/*--------------新浪微博登录开始--------------*/
	
	
	class WeiboAuthListener implements com.sina.weibo.sdk.a.c{
		
		/**
		 * Builds the token from the auth bundle and, when the check passes, parses the uid into
		 * sinaOpenId and requests the Weibo profile.
		 */
		@Override
		public void a(Bundle values) {//tokenlistener
			//accesstoken
			com.sina.weibo.sdk.a.a_2 accessToken = com.sina.weibo.sdk.a.a_2.a(values);
			
			if (accessToken != null && accessToken.a()) {
				sinaOpenId=Long.parseLong(accessToken.b());
				//UID
				WeiboUserApi mWeiboUserApi = new WeiboUserApi(accessToken);
				mWeiboUserApi.getUserInfo(sinaOpenId, new WeiboUserInfoCallback());
			}

		}

		/**
		 * Runs when the user cancels authorization.
		 */
		@Override
		public void a() {//取消
			MyApplication.showToast("取消授权");
		}
	
		/**
		 * Every auth error is logged and shown with the same "no Weibo client" toast.
		 */
		@Override
		public void a(com.sina.weibo.sdk.b.c e) {//error异常
			Log.v("mSystem", "微博客户端异常："+e.getMessage());
			MyApplication.showToast("该手机未安装微博客户端");
		}
	}
	
	class WeiboUserInfoCallback implements com.sina.weibo.sdk.c.d{

		/**
		 * Reads gender, screen name and id from the profile JSON; on a parse error the remaining
		 * fields stay null.
		 */
		@Override
		public void a(String userInfo) {
			String sexCode = null;//性别编码
			String name = null;//用户名
			String weiboUid=null;//id
			
			JSONObject user;
			try {
				
				// Parse the user json object
				user = new JSONObject(userInfo);
				sexCode = user.getString("gender");	
				name = user.getString("screen_name");//用户名
				weiboUid=user.getString("id");//UID
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			// Maps Weibo gender: "m" to "1", "f" to "0", empty or missing to "-1", and other
			// values pass through. For example, a profile with gender "f" registers with "0".
			if(TextUtils.isEmpty(sexCode)){
				sexCode="-1";
			}else if("m".equals(sexCode)){
            	sexCode="1";
            }else if("f".equals(sexCode)){
            	sexCode="0";
            }
			loginServer.registerWechatUser(""+weiboUid, sexCode, name, handler);
			
		}


		@Override
		public void a(com.sina.weibo.sdk.b.c e) {
			
			
		}
		
	}
	/*--------------新浪微博登录结束--------------*/
	
	
	
	/*---------------打开网页帮助--------------*/
	public void openHelpPage(int id) {
		// Opens the web help screen on the page chosen by id; the cannot-login button passes 4.
		Intent webhelp = new Intent(activity, WebHelpActivity.class);
		webhelp.putExtra("helptag", id);
		this.startActivity(webhelp);
	}
	
	@Override
	public void onDestroy() {
		// Leaves CoachState in password mode for other screens, whatever mode this fragment was
		// in.
		CoachState.flagEnabled=true;
		
		super.onDestroy();
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		// The clear icon follows the trimmed name field. The login button is fully opaque only
		// when every required field has non-blank text: name and password, plus the captcha while
		// isimagecode is set.
		@Override
		public void afterTextChanged(Editable s) {
			if(StringUtils.isEmpty(et_name.getText().toString().trim())){
				img_clear.setVisibility(View.GONE);
			}else{
				img_clear.setVisibility(View.VISIBLE);
			}
			if(isimagecode){
				if(StringUtils.isEmpty(et_name.getText().toString().trim())||StringUtils.isEmpty(et_imageCode.getText().toString().trim())||StringUtils.isEmpty(et_password.getText().toString().trim())){
					setLoginButtonAlpha(0.5f);
				}else{
					setLoginButtonAlpha(1.0f);
				}
			}else{
				if(StringUtils.isEmpty(et_name.getText().toString().trim())||StringUtils.isEmpty(et_password.getText().toString().trim())){
					setLoginButtonAlpha(0.5f);
				}else{
					setLoginButtonAlpha(1.0f);
				}
			}
			
		}
		
	};
	/**
	 * View.setAlpha exists from API 11, so older devices keep the default look.
	 */
	private void setLoginButtonAlpha(float alpha) {
		if(Build.VERSION.SDK_INT >= 11){
			if(btn_login!=null){
				btn_login.setAlpha(alpha);
			}
		}
	}
	/**
	 * Removes pending messages from both handlers so no result or countdown tick touches the views
	 * after they are destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
		dHandler.removeCallbacksAndMessages(null);
	}
	
	
}
