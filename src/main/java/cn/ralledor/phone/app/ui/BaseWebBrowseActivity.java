/*
 * Hosts one WebView, built in code inside the layout's parent LinearLayout, and connects its page
 * events to the activity and to hook methods that subclasses override. init reads the intent
 * extras and then builds and configures the WebView. The chrome client drives the progress bar,
 * runs the one-time completion script and calls onPageLoadStarted and onPageLoadFinished. The view
 * client keeps same-host links in the WebView and sends other hosts, tel and mailto links to the
 * system. Load failures switch to a bundled error page and set loadError, which makes back close
 * the screen. Results from child screens either reload the page (501) or push returned JSON into
 * it (502).
 */
package cn.ralledor.phone.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.tool.JsCallWindowTool;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.LoadingDialogHelper;

/**
 * Title: webView基础类<br>
 */
public abstract class BaseWebBrowseActivity extends BaseActivity {

	/**
	 * Created in initWebView and set to null in onDestroy, so callbacks that can arrive later,
	 * such as onActivityResult, check it for null first.
	 */
	protected WebView webView;
	protected LinearLayout parentLayout;// weblayout所在的Layout
	private ProgressBar index_progressBar;
	/**
	 * Set by showLoadError and cleared only by readIntentExtras; while true, goBack closes the
	 * screen without asking interceptBack.
	 */
	protected boolean loadError;
	protected LoadingDialogHelper webWindow;
	/**完成通知js*/
	private String endLoadJs;
	/**
	 * 标题显示方式
	 */
	protected String titleStyle;
	/**完成通知js只执行一次*/
	protected boolean endLoadPending = true;
	
	private static final int FILECHOOSER_RESULTCODE = 10000;

	@Override
	protected void setLoadDefaultLayout(boolean load) {
		// Passes false whatever the caller asked, then uses the webbrowser layout, which must
		// contain the ll_parent and index_progressBar views looked up in initWebView.
		super.setLoadDefaultLayout(false);
		setContentView(R.layout.webbrowser);
	}

	/* (non-Javadoc)
	 * @see cn.ralledor.phone.app.ui.BaseActivity#init()
	 */
	@SuppressLint({"SdCardPath", "SetJavaScriptEnabled"})
	@Override
	public void init() {
		// Extras are read first so endLoadJs is already set before any progress callback can use
		// it.
		readIntentExtras();

		initWebView();

	}

	/**
	 * 返回操作：加载出错或子类未拦截时关闭页面
	 */
	protected void goBack() {
		// After an error the error page is showing, so subclass back handling is skipped.
		if (loadError) {
			finish();
			return;
		}

		if (interceptBack()) {
			return;
		}

		finish();
	}

	protected void showLoadError() {
		loadError = true;
		// Shows the network-error title and the bundled error page.
		setTitleBarIcons("网络异常", R.drawable.back, 0);
		this.webView.loadUrl("file:///android_asset/loaderror.html");
	}
	/**
	 * 读取传递的数据
	 */
	private void readIntentExtras() {
		loadError = false;
		Intent intent = getIntent();
		// Null when the extra is absent; the isNotEmpty check in onProgressChanged then skips it.
		// The value goes to loadUrl, so it must be a loadable URL such as a javascript: string.
		endLoadJs = intent.getStringExtra("endloadjs");
		titleStyle = intent.getStringExtra("titlestyle");
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		webWindow = new LoadingDialogHelper(this, null);
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		index_progressBar = (ProgressBar) findViewById(R.id.index_progressBar);

		// 动态生成WebView
		webView = new WebView(getApplicationContext());
		// The view is added before getLayoutParams is read, because the params exist only once it
		// has a parent; the cast to LinearLayout.LayoutParams depends on that parent being a
		// LinearLayout.
		parentLayout.addView(webView);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		LinearLayout.LayoutParams webLayParam = (LinearLayout.LayoutParams) webView.getLayoutParams();
		webLayParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
		webLayParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(webLayParam);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_NONE, null);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		webView.requestFocus();

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// 开启DOM storage API 功能
		webView.getSettings().setDomStorageEnabled(true);
		// 开启database storage API功能
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(true);
		// Before API 19 the database path is set explicitly under the app's own data directory.
		if (Build.VERSION.SDK_INT < 19) {
			String cacheDirPath = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
			webView.getSettings().setDatabasePath(cacheDirPath);
		}

		if (Build.VERSION.SDK_INT <= 23) {
			String cacheDirPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			webView.getSettings().setGeolocationDatabasePath(cacheDirPath);
		}
		/**启用地理定位*/
		webView.getSettings().setGeolocationEnabled(true);
		
		// Pages are fetched fresh on every load instead of from the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		/**Web自适应手机屏幕*/
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// 调整WebView的比例，使得整个界面完整显示在WebView中
		webView.getSettings().setDefaultZoom(getZoomDensity());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// An HTTPS page may not load plain HTTP subresources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// The bridge's methods can be called from any page this WebView loads;
		// shouldOverrideUrlLoading keeps link navigation to other hosts out of this WebView.
		webView.addJavascriptInterface(new JsCallWindowTool(this, webView, webWindow), JsCallWindowTool.JsCallNativeTag);
		
		ApplicationInfo applicationInfo = getApplicationInfo();
		// Remote inspection is turned on only when the app is built debuggable.
		WebView.setWebContentsDebuggingEnabled((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		webView.setWebViewClient(new BrowseWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				// Each way of closing the dialog (OK, cancel or back) answers the callback with
				// retain set to false, so the choice is not remembered and the prompt appears
				// again on the next request.
				AlertDialog.Builder geoAlert = new AlertDialog.Builder(BaseWebBrowseActivity.this);
				geoAlert.setTitle("提示");
				geoAlert.setMessage(origin + " 请求获取您的位置信息");
				geoAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				});
				geoAlert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
				geoAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.invoke(origin, false, false);
					}
				});
				geoAlert.create().show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// A progress of 0 or less means a new load has started.
				index_progressBar.setProgress(progress);
				if (progress <= 0) {
					onPageLoadStarted();
				}
				if (progress >= 100) {
					index_progressBar.setVisibility(View.GONE);
					try {
						// The flag is cleared before loadUrl so the script runs only once per
						// activity. For example, loads reaching 100 twice run endLoadJs on the
						// first and only onPageLoadFinished on the second.
						if (endLoadPending && StringUtils.isNotEmpty(endLoadJs)) {
							endLoadPending = false;
							webView.loadUrl(endLoadJs);
						}
						onPageLoadFinished();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				// Returning true means this dialog replaces the default one; it cannot be
				// cancelled, so the page's alert ends only through OK.
				AlertDialog.Builder alert = new AlertDialog.Builder(BaseWebBrowseActivity.this);
				alert.setTitle("提示");
				alert.setMessage(message);
				alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				alert.setCancelable(false);
				alert.create().show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

				// OK gives the page true, while Cancel or a back-key dismissal gives false, so
				// every path settles the result.
				AlertDialog.Builder alert = new AlertDialog.Builder(BaseWebBrowseActivity.this);
				alert.setTitle("确认");
				alert.setMessage(message);
				alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				alert.create().show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Only exact titles match, with "error" in any case. A title such as "Error 404"
				// does not count as an error.
				if ("404".equals(title) || "500".equals(title) || "504".equals(title) || "error".equalsIgnoreCase(title)) {
					showLoadError();
				}
			}
			
		});
	}

	
	public class BrowseWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Blank URLs are consumed, so nothing loads.
			if (StringUtils.isBlank(url)) {
				return true;
			}
			// 调用系统打电话、发邮件
			if (url.startsWith("tel:") || url.startsWith("mailto:")) {
				// Any failure to start the activity, such as no app handling the scheme, is
				// swallowed, and the URL is still consumed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			// Any URL containing sendIntent is dropped here, and onReceivedError skips it as well.
			if (url.contains("sendIntent")) {
				return true;
			}
			// 其他站点的链接交给系统浏览器打开，不在带JS接口的页面中加载
			String host = Uri.parse(url).getHost();
			if (host != null && view.getUrl() != null && !host.equals(Uri.parse(view.getUrl()).getHost())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			// Same-host links are loaded explicitly, and true is returned so the WebView does not
			// load them a second time.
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
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
			// Every HTTP authentication request is refused.
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Failures with an empty URL or a sendIntent URL are ignored; any other failure shows
			// the error page.
			if (StringUtils.isNotEmpty(failingUrl) && !failingUrl.contains("sendIntent")) {
				showLoadError();
			}
		}
		
		/**
		 * 证书校验失败时取消加载
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The page does not load, and showLoadError is not called, so the title stays as it
			// was.
			handler.cancel();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	@Override
	protected void onDestroy() {
		// Views are removed from parentLayout first, so the WebView is detached before destroy is
		// called.
		if (parentLayout != null) {
			parentLayout.removeAllViews();
		}
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onLeftButtonClick(TextView btn_left) {
		goBack();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 刷新WebView
		if (501 == requestCode) {// WEB刷新
			if (webView != null) {
				// Request 501 simply reloads the current page.
				webView.reload();
			}
		}

		// 返回网页并将对象赋值
		if (502 == requestCode) {// 网页返回更新
			// Only a successful result with data is passed on. Backslashes are escaped first so
			// that the backslashes added for quotes and newlines are not doubled; for example,
			// a'b\c becomes a\'b\\c. A missing extra is sent as the text null.
			if (RESULT_OK == resultCode && webView != null) {
				if (data != null) {
					String json = data.getStringExtra("setjsdata");
					if (json != null) {
						// 转义后放入JS单引号字符串
						json = json.replace("\\", "\\\\").replace("'", "\\'")
								.replace("\n", "\\n").replace("\r", "\\r");
					}
					String jsStr = "javascript:setContentObject('" + json + "')";
					webView.loadUrl(jsStr);
				}
			}
		}
	}

	/**
	 * Low density maps to CLOSE and medium to MEDIUM; high and every other density (for example
	 * 480 dpi) map to FAR.
	 */
	private WebSettings.ZoomDensity getZoomDensity() {
		WebSettings.ZoomDensity zoomDensity;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			zoomDensity = WebSettings.ZoomDensity.FAR;
		} else {
			zoomDensity = WebSettings.ZoomDensity.FAR;
		}
		return zoomDensity;
	}

	/**
	 * 设置结果，并关闭返回上级
	 * @param json
	 *            data变量的值
	 */
	public void setResultAndFinish(String json) {
		Intent intent = new Intent();
		// Uses the setjsdata key that onActivityResult reads for request 502.
		intent.putExtra("setjsdata", json);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onRightButtonClick(TextView btn_right) {
		// Calls the page's global rightButtonClick function.
		webView.loadUrl("javascript:rightButtonClick()");
	}

	protected abstract void onPageResult(String returnValue);

	/**
	 * 子类拦截返回操作，返回true时不关闭页面
	 * @return
	 */
	protected boolean interceptBack() {
		// By default back is not intercepted, so goBack closes the screen.
		return false;
	}

	/**
	 * 页面加载完成
	 */
	protected void onPageLoadFinished() {
	}
	
	/**
	 * 页面开始加载
	 */
	protected void onPageLoadStarted() {
	}

	@Override
	public void setListenerAction(View view) {
	}
}
