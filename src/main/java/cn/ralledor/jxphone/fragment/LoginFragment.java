/*
 * Login screen that checks a user name and password locally before passing them to LoginServer. It
 * also offers registration, password recovery and QQ or Weibo sign-in. loadData adapts the screen
 * to its host: inside OrderActivity it shows a skip button and makes the input fields answer
 * clicks instead of touch focus. Registration is started for a result, and a returned phone and
 * password are filled in and submitted. Login results go to a LoginHandler built with this
 * fragment.
 */
package cn.ralledor.jxphone.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.server.LoginServer;
import cn.ralledor.jxphone.storage.ConfigStore;
import cn.ralledor.jxphone.ui.ForgetSecretActivity;
import cn.ralledor.jxphone.ui.OrderActivity;
import cn.ralledor.jxphone.ui.RegisterActivity;
import cn.ralledor.jxphone.ui.handler.LoginCallback;
import cn.ralledor.jxphone.util.StringChecker;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.view.LoadingDialog;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;

public final class LoginFragment extends BaseFragment{

	
	/**
	 * Annotated buttons and text views get this fragment as click listener from injectViews.
	 */
	@com.ta.a.b
	private Button btn_no_login, btn_login, btn_qq_login, btn_weibo_login;
	@com.ta.a.b
	private TextView tv_Forgot_Password, tv_sigh_up;
	/**
	 * Package-private, and still filled by injectViews from ids of the same name.
	 */
	EditText et_name, et_password;
	LoginServer loginServer;
	String phone, password;
	ConfigStore preferenceHandle;
	LoadingDialog progressDialog;
	String qqopenid;
	long sinaOpenId;
	private String myQQAppId;
	/**
	 * Static, so all instances share it; it is replaced on each QQ button press.
	 */
	private static QQAuth mQQAuth;
	UserInfo mInfo = null;
	private com.sina.weibo.sdk.a.b weiboAuth;
	private WeiboAuthListener authListener;
	
	/**
	 * Both helpers are built with this fragment when the field is set up, before any view exists.
	 */
	LoginCallback handler=new LoginHandler(this);
	private android.view.View.OnClickListener clickListener=new LoginClickListener(this);
	/**
	 * 让输入框获得焦点
	 * @param et
	 */
	public void focusEditText(EditText et)
	{
		// Both focus flags are set before requesting focus, which undoes the touch restriction
		// that loadData sets inside OrderActivity.
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		et.requestFocusFromTouch();
	}
	
	@Override
	protected void loadData() {
		if (activity instanceof OrderActivity) {
			activity.setTitle(getString(R.string.title_order_apply));
			btn_no_login.setVisibility(View.VISIBLE);
			
			//输入框不可通过触摸获得焦点，只设置点击监听
			et_name.setFocusableInTouchMode(false);
			et_password.setFocusableInTouchMode(false);
			
			et_name.setOnClickListener(clickListener);
			et_password.setOnClickListener(clickListener);
			
		} else {
			activity.setTitle(getString(R.string.title_login));
			btn_no_login.setVisibility(View.GONE);
		}
		
		// Created after views are injected, so submitLogin depends on loadData having run first.
		loginServer = new LoginServer();
		progressDialog = new LoadingDialog(activity, loginServer);
		preferenceHandle = MyApplication.getDbHelper();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with code 1 is treated as a finished registration carrying phone and password
		// extras; requestCode is not checked.
		if (resultCode == 1) {
			String phone = data.getStringExtra("phone");
			String password = data.getStringExtra("password");

			fillAndLogin(phone, password);

		}
	}
	
	/**
	 * Filling the fields first means submitLogin reads and validates these values exactly like
	 * typed input.
	 */
	public void fillAndLogin(String phone,String password){
		et_name.setText(phone);
		et_password.setText(password);
		submitLogin();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_no_login:
			// Skipping login just pops this fragment and resets the order title.
			getFragmentManager().popBackStack();
			activity.setTitle("申请订单");
			
			break;
		case R.id.btn_login:
			submitLogin();
			break;
		case R.id.tv_Forgot_Password:
			startActivity(new Intent(getActivity(), ForgetSecretActivity.class));
			break;
		case R.id.tv_sigh_up:
			// Request code 1; the result comes back through onActivityResult.
			startActivityForResult(new Intent(getActivity(),
					RegisterActivity.class), 1);
			break;
		case R.id.btn_qq_login:
			// Each press builds a new QQAuth and UserInfo and clears qqopenid. The login call
			// itself is skipped when AppConfig.qqLoginDisabled is set.
			myQQAppId ="YOUR_QQ_APP_ID";
			mQQAuth = QQAuth.createInstance(myQQAppId,
					activity);
			qqopenid = "" ;
			mInfo = new UserInfo(activity,
					mQQAuth.getQQToken());
			if (!AppConfig.qqLoginDisabled) {
				QQLoginListener l = new QQLoginListener(this);
				mQQAuth.login(activity,
						"all", l);
				}

			break;
		case R.id.btn_weibo_login:
			// The Weibo client and its listener are created on the first press only and reused
			// afterwards.
			if (weiboAuth == null) {
				weiboAuth = new com.sina.weibo.sdk.a.b(activity, "YOUR_WEIBO_APP_KEY",
						"https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				authListener = new WeiboAuthListener(this);
			}
			weiboAuth.a(authListener);
			break;
			default:
		}
	}
	
	/**
	 * The user name must be non-empty, contain no spaces, and be an email or a mobile number
	 * according to ValidateUtils. The password must be non-empty, contain no spaces, and be 6 to
	 * 26 characters long. Each failure shows one message and stops.
	 */
	private void submitLogin() {
		phone = et_name.getText().toString();
		password = et_password.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			MyApplication.sendObjMessage("请输入用户名");
			et_name.setFocusable(true);
			et_name.requestFocus();
		} else if (StringChecker.containsSpace(phone)) {
			MyApplication.sendObjMessage("用户名不可以包含空格,请重新填写");
			et_name.setFocusable(true);
		} else if (ValidateUtils.isEmail(phone)
				|| ValidateUtils.isMobile(phone)) {

			if (TextUtils.isEmpty(password)) {
				MyApplication.sendObjMessage("请输入密码");
				et_password.setFocusable(true);
				et_password.requestFocus();
			} else if (StringChecker.containsSpace(password)) {
				MyApplication.sendObjMessage("密码不可以包含空格,请重新填写");
				// A password with spaces is cleared so the user retypes it completely.
				et_password.setText("");
				et_password.setFocusable(true);
			} else {
				int len = password.length();
				// Example: abc12 has length 5 and is rejected and cleared; abc123 has length 6 and
				// passes.
				if (len < 6 || len > 26) {
					MyApplication.sendObjMessage("密码长度应该为6-26个字符");
					et_password.setText("");
					et_password.requestFocus();
				} else {
					// The client-info JSON from MyApplication is sent with the credentials, and
					// the reply is delivered to handler.
					String clientInfo=MyApplication.buildClientInfoJson();
					loginServer.login(phone, password, clientInfo,
							handler);
				}
			}
		} else {
			MyApplication.sendObjMessage("用户名不合法");
			et_name.setFocusable(true);
			et_name.requestFocus();
		}
	}
}
