/*
 * Shows the lottery web page in a WebView and lets the page drive navigation. onCreate reads the
 * order number from the intent and the user id from the stored VipUser. It then configures storage
 * and caching, and exposes this activity to page scripts as jscallwindow. Last, it loads the dial
 * page with those values as query parameters. Load progress drives the progress bar and the
 * loading dialog, and a load error or a missing network closes the screen. The page leaves through
 * gotoHome, gotoShare or gotoMybus365, because the back key is swallowed.
 */
package cn.ralledor.phone.coach.festicity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.config.FestivityConfig;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.net.BaseNetTask;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;

/**
 * 抽奖页面
 * 
 */
public class DrawLottryActivity extends Activity {
	/**
	 * 网络Web缓存
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private WebView myWebView = null;
	/**
	 * Order number from the "orderno" extra; it becomes the sorderno query parameter of the page
	 * url.
	 */
	private String oderNoString = "";
	private Intent intent = null;
	private String userId;
	private ProgressBar index_progressBar;
	private TipDialog tipDialogPay;
	private LoadingDialogHelper progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog is shown right after loadUrl and dismissed, with the same text, when
		// progress reaches 100.
		progressDialog = new LoadingDialogHelper(this, new BaseNetTask() {
		});
		// The shared page url is rebuilt from the current apiHost each time this screen is
		// created.
		FestivityConfig.lotteryPageUrl = CoachUrls.apiHost + "public/www/dial.html";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drawlottry);
		myWebView = (WebView) findViewById(R.id.wb_help_single);
		index_progressBar = (ProgressBar) findViewById(R.id.index_progressBar);

		intent = getIntent();
		oderNoString = intent.getStringExtra("orderno");

		userId = MyApplication.initDbHelper().a(VipUser.class).getUserid();

		// Without an active network the activity is finished, since the page cannot load.
		if (!isNetworkConnected(DrawLottryActivity.this)) {
			finish();
		}
		myWebView.requestFocus();
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// 启用数据库
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setDatabaseEnabled(true);

		// Below API 19 the web database needs an explicit path under the app's data directory; on
		// newer versions the database setting is switched off again.
		if (Build.VERSION.SDK_INT < 19) {
			// 设置数据库路径
			myWebView.getSettings().setDatabasePath("/data/data/" + myWebView.getContext().getPackageName() + "/databases/");
		} else {
			myWebView.getSettings().setDatabaseEnabled(false);
		}
		// 设置缓存模式,不使用缓存
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		myWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		myWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		// 绑定JS
		myWebView.addJavascriptInterface(DrawLottryActivity.this, "jscallwindow");
		// Page links are routed through DrawWebClient, which keeps server pages in this WebView.
		myWebView.setWebViewClient(new DrawWebClient());

		myWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				index_progressBar.setProgress(newProgress);
				// At 100 the page is fully loaded, so the bar is removed and the dialog shown at
				// the end of onCreate is dismissed.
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
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// Cancelling the JsResult lets the page's alert call return; the text is shown as
				// a toast, and returning true suppresses the WebView's own dialog.
				result.cancel();
				MyApplication.showToast(message);
				return true;
			}



		});
		// For orderno "A1" and userid "u9" the url becomes lotteryPageUrl +
		// "?fromto=android&sorderno=A1&suserid=u9&sdeviceid=" + the device mac address.
		StringBuffer sb = new StringBuffer();
		sb.append("?fromto=android&sorderno=");
		sb.append(oderNoString);
		sb.append("&suserid=");
		sb.append(userId);
		sb.append("&sdeviceid=");
		sb.append(MyApplication.macAddress);

		String url = FestivityConfig.lotteryPageUrl + sb.toString();

		myWebView.loadUrl(url);
		progressDialog.show(getResources().getString(R.string.tip_web_loading));
	}

	public class DrawWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only urls under apiHost load inside this WebView; every other url is handed to an
			// ACTION_VIEW intent.
			if (url != null && CoachUrls.apiHost != null && url.startsWith(CoachUrls.apiHost)) {
				view.loadUrl(url);
				return true;
			}
			try {
				Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(external);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Returning true means the WebView itself never navigates to the external url; if no
			// app can open it, the click is ignored.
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
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the lottery screen.
			DrawLottryActivity.this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy so the WebView is fully torn down with the
		// activity.
		myWebView.removeAllViews();
		myWebView.destroy();
	}

	// 网络判断
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the page cannot be left by the back key; Home ends the whole app
		// process.
		if (keyCode == event.KEYCODE_BACK) {
			return true;
		} else if (keyCode == event.KEYCODE_HOME) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@JavascriptInterface
	public void gotoHome() {
		// Opens the home screen without finishing, so this page stays on the back stack.
		Intent popout = new Intent(this, HomeGroupActivity.class);
		startActivity(popout);
	}

	@JavascriptInterface
	public  void gotoShare() {
		Intent intent = new Intent();
		intent.setClass(DrawLottryActivity.this, ShareToChoiceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_down_in, R.anim.fragment_up_out);
	}
	@JavascriptInterface
	public void gotoMybus365(){
		Intent intent = new Intent();
		// homegroup_tag 4 tells HomeGroupActivity which tab to open; this screen is finished
		// afterwards.
		intent.setClass(DrawLottryActivity.this, HomeGroupActivity.class);
		intent.putExtra("homegroup_tag", 4);
		startActivity(intent); 
		finish();
	
	}

}
