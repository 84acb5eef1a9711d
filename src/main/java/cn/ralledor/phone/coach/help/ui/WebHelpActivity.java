/*
 * Shows a help page chosen by the "helptag" Intent extra. init configures the WebView and maps
 * tags 1 to 5 to anchors of help.html on CoachUrls.apiHost. Tag 6 maps to the
 * CoachState.descriptionList entry at "positon". init then sets the title bar. When a URL was
 * chosen, it clears old cache files, installs the clients, loads the page and shows a loading
 * dialog, which the progress callback or the error handler dismisses.
 */
package cn.ralledor.phone.coach.help.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.net.BaseNetTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebHelpActivity extends BaseActivity {
	
	private List<String> helpList = new ArrayList<String>();
	private String url_str;
	private static WebView wb_help_single;
	private ProgressBar index_progressBar;
	private LoadingDialogHelper progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		Intent intent = getIntent();
		int helpTag = intent.getIntExtra("helptag", 0);
		int positon = intent.getIntExtra("positon", 0);
		progressDialog = new LoadingDialogHelper(this,
				new BaseNetTask() {
				});
		wb_help_single.requestFocus();
		wb_help_single.getSettings().setSupportZoom(true);
		wb_help_single.getSettings().setJavaScriptEnabled(true);
		wb_help_single.getSettings().setDomStorageEnabled(true); // 大概是缓存相关
		wb_help_single.getSettings().setDatabaseEnabled(true); // 大概是缓存相关
		// From API 19 the database setting above is switched back off; below that, the database
		// path points into the app's data directory.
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
		String helpTitleString = "";
		// Any tag outside 1 to 6, including the default 0, leaves url_str null, so nothing is
		// loaded and no title is set.
		switch (helpTag) {
		case 1:
			helpTitleString = getString(R.string.title_help_questions);
			url_str = CoachUrls.apiHost
					+ "public/www/help.html#help_FAQ";
			setTitleBar(helpTitleString, 1);
			break;
		case 2:
			helpTitleString = getString(R.string.title_help_buytickrts);
			url_str = CoachUrls.apiHost + "public/www/help.html#help_sellTicketToKnow";
			setTitleBar(helpTitleString, 0);
			break;
		case 3:
			helpTitleString =getString(R.string.title_help_refundtickets);
			url_str = CoachUrls.apiHost + "public/www/help.html#help_refindTicketToKnow";
			setTitleBar(helpTitleString, 0);
			break;
		case 4:
			helpTitleString = getString(R.string.title_help_suggest);
			url_str = CoachUrls.apiHost
					+ "public/www/help.html#help_CNS";
			setTitleBar(helpTitleString, 0);
			break;
		case 5:
			helpTitleString = getString(R.string.title_help_gettickets);
			url_str = CoachUrls.apiHost
					+ "public/www/help.html#help_getTicketToKnow";
			setTitleBar(helpTitleString, 0);
			break;
		
		case 6:
			helpTitleString = CoachState.descriptionList.get(positon).getTitle();
			url_str = CoachState.descriptionList.get(positon).getUrl();
			// A URL beginning with "http" (https included) is used as it is; otherwise it is
			// treated as a page name, e.g. "guide" becomes webBaseUrl + "guide.html".
			if(!"http".equals(url_str.substring(0, 4))){
				url_str = CoachUrls.webBaseUrl + url_str + ".html";
			}
			setTitleBar(helpTitleString, 0);
			break;
		}
		if (!TextUtils.isEmpty(url_str)) {
			wb_help_single.getSettings().setJavaScriptEnabled(true);
			// Passing the current time as the cutoff removes every cache entry last modified
			// before this moment.
			deleteExpiredFiles(this.getCacheDir(), System.currentTimeMillis());
			wb_help_single.setWebViewClient(new HelpWebClient());
			wb_help_single.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					System.out.println("进度---->" + newProgress);
					index_progressBar.setProgress(newProgress);

					// At 100 the dialog is dismissed and a script hides #header through the page's
					// $ function; a failure in either step is only printed.
					if (newProgress>=100) {
						index_progressBar.setVisibility(View.GONE);
						try {
							progressDialog.dismiss(getResources().getString(R.string.tip_web_loading));
							wb_help_single.loadUrl("javascript:$(\"#header\").hide()");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			wb_help_single.loadUrl(url_str);
			progressDialog.show(getResources().getString(R.string.tip_web_loading));
		}

	}

	@Override
	public void setListenerAction(View view) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once instead of stepping back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setTitleBar(String centerStr, int tag) {
		// Both tags set the same back icon; any other tag leaves the title bar untouched.
		switch (tag) {
		case 1:
			setTitleBarIcons(centerStr, R.drawable.back, 0);
			break;
		case 0:
			setTitleBarIcons(centerStr, R.drawable.back, 0);
			break;
		}
	}
	
	// Recursively deletes files older than expirationTime; returns the number deleted
	private int deleteExpiredFiles(File dir, long expirationTime){
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    // Subdirectories are emptied first because delete() on a directory succeeds
                    // only when it is empty; the directory itself is then removed only if its own
                    // last-modified time is still before the cutoff. If listFiles returns null,
                    // the exception is caught and that call returns 0.
                    if (child.isDirectory()) {
                        deletedFiles += deleteExpiredFiles(child, expirationTime);
                    }
                    if (child.lastModified() < expirationTime) {
                        if (child.delete()){
                            deletedFiles++;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
	
	
	class HelpWebClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true marks the link as handled while nothing is loaded, so a clicked link
			// leaves the current page in place.
			super.shouldOverrideUrlLoading(view, url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The bundled error page replaces the failed one, and url_str now names it, before the
			// loading dialog is closed.
			url_str = "file:///android_asset/loaderror.html";
			wb_help_single.loadUrl(url_str);
			try {
				progressDialog.dismiss(getResources().getString(R.string.tip_web_loading));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
