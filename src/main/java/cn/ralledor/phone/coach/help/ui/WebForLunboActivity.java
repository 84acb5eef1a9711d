/*
 * Opens a carousel link in a WebView and bridges the page to native screens. onCreate reads title,
 * URL, title-bar and share flags from the Intent, builds a ShareBean when sharing is on, reads the
 * user id and token, configures the WebView and calls loadURL. loadURL appends those credentials
 * as query parameters and shows a loading dialog, which the progress callback dismisses at 100.
 * Page scripts reach the @JavascriptInterface methods through the name jscallwindow to close,
 * share, open the user center or start login. A successful login result refreshes the credentials
 * and reloads the page.
 */
package cn.ralledor.phone.coach.help.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.festicity.ui.ShareToChoiceActivity;
import cn.ralledor.phone.net.BaseNetTask;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import com.google.gson.Gson;

/**
 * 首页轮播
 */
public class WebForLunboActivity extends Activity{

	private String titleString = "";
	private String urlString = "";
	private boolean isShowTitlebar=true;
	private WebView wb_help_single;
	private ProgressBar index_progressBar; 
	private LoadingDialogHelper progressDialog;
	private String userId,userToken;
	private RelativeLayout rv_lunbotitle;
	private TextView title_left,title_center,title_right;
	private String sharetitle;
	private String des;
	private String shareshow;
	private ShareBean shareBean;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webforlunbo);
		
		wb_help_single=(WebView) findViewById(R.id.wb_help_single);
		index_progressBar=(ProgressBar) findViewById(R.id.index_progressBar);
		
		rv_lunbotitle=(RelativeLayout) findViewById(R.id.rv_lunbotitle);
		title_left=(TextView) findViewById(R.id.title_left);
		title_center=(TextView) findViewById(R.id.title_center);
		title_right=(TextView) findViewById(R.id.title_right);
		title_left.setOnClickListener(titleListener);
		title_right.setOnClickListener(titleListener);
		
		Intent intent=getIntent();
		titleString = intent.getStringExtra("title");
		urlString = intent.getStringExtra("url");
		String isshow=intent.getStringExtra("show");
		sharetitle=intent.getStringExtra("sharetitle");
		des=intent.getStringExtra("des");
		shareshow=intent.getStringExtra("shareshow");
		
		// Only the "show" extra "0" hides the title bar; a null or any other value keeps it
		// visible.
		if("0".equals(isshow)){
			isShowTitlebar=false;
		}
		if(isShowTitlebar){
			rv_lunbotitle.setVisibility(View.VISIBLE);
			title_center.setText(titleString);
		}else{
			rv_lunbotitle.setVisibility(View.GONE);
		}
		//控制“分享按钮”是否显示
		if(StringUtils.isEmpty(shareshow)||!("1".equals(shareshow))){
			title_right.setVisibility(View.GONE);
		}else{
			title_right.setVisibility(View.VISIBLE);
			shareBean= new ShareBean();
			shareBean.setTitle(StringUtils.toSafeString(sharetitle));
			shareBean.setContent(StringUtils.toSafeString(des)+urlString);
			shareBean.setShareurl(urlString);
		} 
		
		progressDialog = new LoadingDialogHelper(this,
				new BaseNetTask() {
				});
		
		// Both values come from the VipUser object returned by the db helper and are sent with
		// every page load by loadURL.
		userId=MyApplication.initDbHelper().a(VipUser.class).getUserid();
		userToken=MyApplication.initDbHelper().a(VipUser.class).getClienttoken();
		// finish() only schedules closing; the rest of onCreate still runs, so the WebView is
		// still configured and asked to load.
		if(!isNetworkConnected(this)){
			finish();
		}
		
		wb_help_single.requestFocus();
		wb_help_single.getSettings().setSupportZoom(true);
		wb_help_single.getSettings().setJavaScriptEnabled(true);
		
		wb_help_single.getSettings().setDomStorageEnabled(true); // 大概是缓存相关
		wb_help_single.getSettings().setDatabaseEnabled(true); // 大概是缓存相关
		if (Build.VERSION.SDK_INT < 19) {
			String appCacheDir = wb_help_single.getContext()
					.getPackageName();
			wb_help_single.getSettings().setDatabasePath(
					"/data/data/" + appCacheDir + "/databases/");
		} else {
			wb_help_single.getSettings().setDatabaseEnabled(false);//不使用database存储
		}
		wb_help_single.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wb_help_single.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		wb_help_single.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wb_help_single.getSettings().setLoadWithOverviewMode(true); 
		// Exposes this activity's @JavascriptInterface methods to page scripts as
		// window.jscallwindow, e.g. jscallwindow.gotoShare(json).
		wb_help_single.addJavascriptInterface(this, "jscallwindow");
		wb_help_single.setWebViewClient(new LunboWebClient());
		wb_help_single.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				index_progressBar.setProgress(newProgress);

				if (newProgress >= 100) {
					index_progressBar.setVisibility(View.GONE);
					try {
						progressDialog.dismiss(getResources().getString(R.string.tip_web_loading));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Cancelling completes the alert for the script at once, and returning true stops
				// the WebView from showing its own dialog, so the message appears only as a toast.
				result.cancel();
				MyApplication.showToast(message);
				return true;
			}
		});
		loadURL();
	}
	
	private void loadURL(){
		String params="?fromto=android&suserid="+userId+"&usertoken="+userToken;
		String myurlString=urlString+params;
		wb_help_single.loadUrl(myurlString);
		progressDialog.show(getResources().getString(R.string.tip_web_loading));
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// The requestCode is not checked. Any RESULT_OK return, which here comes from the login
		// screens started with code 0, re-reads the credentials and reloads the page with them.
		if (RESULT_OK == resultCode) {
			userId=MyApplication.initDbHelper().a(VipUser.class).getUserid();
			userToken=MyApplication.initDbHelper().a(VipUser.class).getClienttoken();
			loadURL();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wb_help_single.removeAllViews();
		wb_help_single.destroy();
	}
	
	/**
	 * Returns true only when a context is given and an active network is reported available; no
	 * active network or a null context gives false.
	 */
	public boolean isNetworkConnected(Context context) {
	    if (context != null) {
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        if (mNetworkInfo != null) {
	            return mNetworkInfo.isAvailable();
	        }
	    }
	    return false;
	}

	private View.OnClickListener titleListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				gotoHome();
				break;
			case R.id.title_right:
				gotoShare();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reached both from the title bar's left button and from page scripts; calls from scripts
	 * arrive off the UI thread.
	 */
	@JavascriptInterface
	public void gotoHome() {
		finish();
	}
	
	@JavascriptInterface
	public void gotoShare(){
			Intent intent = new Intent();
			intent.setClass(this, ShareToChoiceActivity.class);
			intent.putExtra("sharebean", shareBean);
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_down_in,
					R.anim.fragment_up_out);
	}
	@JavascriptInterface
	public void gotoShare(String str) {
		try{
			// The page's JSON replaces shareBean, so later title-bar shares reuse it; malformed
			// JSON or a failed launch is only logged.
			shareBean = (ShareBean) new Gson().fromJson(str, ShareBean.class);
			Intent intent = new Intent();
			intent.setClass(this, ShareToChoiceActivity.class);
			intent.putExtra("sharebean", shareBean);
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_down_in,
					R.anim.fragment_up_out);
		}catch(Exception e){
		   Logger.error("dev","gotoShare:"+e.getMessage());
		}
	}
	
	@JavascriptInterface
	public void gotoUserCenter(){
		Intent intent = new Intent();
		intent.setClass(this, HomeGroupActivity.class);
		intent.putExtra("homegroup_tag", 4);
		startActivity(intent);
		// This activity closes right after starting HomeGroupActivity, so going back does not
		// return here.
		finish();
	}
		
	@JavascriptInterface
	public void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(this, UserLoginAcitivty.class);
		intent.putExtra("loginfrom", 2);
		intent.putExtra("loginOrRegister", 1);
		// Request code 0 routes the login result to onActivityResult, which reloads the page with
		// the new id and token; gotoLoginOrRegister differs only in passing loginOrRegister 0
		// instead of 1.
		startActivityForResult(intent, 0);
	}
	
	@JavascriptInterface
	public void gotoLoginOrRegister() {
		Intent intent = new Intent();
		intent.setClass(this, UserLoginAcitivty.class);
		intent.putExtra("loginfrom", 2);
		intent.putExtra("loginOrRegister", 0);
		startActivityForResult(intent, 0);
	}

	public class LunboWebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView, and returning true keeps it from being handed
			// to another app; the credential parameters are not added to these URLs.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	 
}
