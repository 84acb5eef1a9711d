/*
 * Shows a web page in a WebView built in code. init reads a title and URL from the launching
 * Intent and sets the title bar. It then attaches a full-size WebView to ll_parent, configures it
 * and loads the URL. Progress updates drive a progress bar and, once the load completes, run a
 * script that hides page header elements. A load error swaps in a bundled error page, and
 * onDestroy destroys the WebView and detaches it.
 */
package cn.ralledor.phone.coach.help.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.view.LoadingDialogHelper;

public class WebBrowseActivity extends BaseActivity {

	private String titleString = "";
	private String urlString = "";
	private LoadingDialogHelper progressDialog;
	private WebView wb_help_single;
	private ProgressBar index_progressBar;
	private LinearLayout ll_parent;

	@Override
	@SuppressLint({ "SdCardPath", "SetJavaScriptEnabled" })
	public void init() {
		Intent intent = getIntent();
		titleString = intent.getStringExtra("title");
		urlString = intent.getStringExtra("url");

		setTitleBarIcons(titleString, R.drawable.back, 0);

		// WebView is created with the application context and added to the layout in code
		wb_help_single = new WebView(getApplicationContext());
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		ll_parent.addView(wb_help_single);
		// addView without params gives the child the LinearLayout.LayoutParams that ll_parent
		// generates, which is why this cast holds; both dimensions are then set to fill the
		// parent.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wb_help_single
				.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		wb_help_single.setLayoutParams(layoutParams);

		wb_help_single.requestFocus();
		wb_help_single.getSettings().setSupportZoom(true);
		wb_help_single.getSettings().setJavaScriptEnabled(true);
		wb_help_single.getSettings().setDomStorageEnabled(true); // 大概是缓存相关
		wb_help_single.getSettings().setDatabaseEnabled(true); // 大概是缓存相关
		// From API 19 on, database storage is switched back off, so the setDatabaseEnabled(true)
		// above only stays in effect on older versions, where the database path points into the
		// app's data directory.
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
		wb_help_single.setWebViewClient(new BrowseWebClient());
		wb_help_single.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				index_progressBar.setProgress(newProgress);

				// At 100 the bar is hidden and a script hides elements matched by #header and
				// .clearfixed through the page's own $ function; any exception from loadUrl is
				// only printed.
				if (newProgress >= 100) {
					index_progressBar.setVisibility(View.GONE);
					try {
						wb_help_single.loadUrl("javascript:$(\"#header\").hide();"
								+ "$(\".clearfixed\").hide()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		wb_help_single.loadUrl(urlString);
	}

	@Override
	public void setListenerAction(View view) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the later nulling of the field let a second call skip the teardown;
		// the WebView is hidden and destroyed before ll_parent drops its children.
		if (wb_help_single != null) {
			wb_help_single.setVisibility(View.GONE);
			wb_help_single.removeAllViews();
			wb_help_single.destroy();
			wb_help_single = null;
		}
		if (ll_parent != null) {
			ll_parent.removeAllViews();
		}
	}

	class BrowseWebClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// urlString is overwritten, so after a failure it holds the error page rather than the
			// Intent URL.
			urlString = "file:///android_asset/loaderror.html";
			wb_help_single.loadUrl(urlString);
			try {
				progressDialog.dismiss(getResources().getString(
						R.string.tip_web_loading));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
