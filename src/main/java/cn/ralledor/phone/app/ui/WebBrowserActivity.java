/*
 * Opens a page in the base web browser screen from title, url and needtoken extras, adding common
 * query parameters before loading. init reads the extras, sets the title bar, then calls
 * onPageResult, so the fields are read before the URL is built. start builds the launching intent
 * and returns without launching when the context or URL is empty.
 */
package cn.ralledor.phone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.util.HttpUtil;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;

/**
 * 内嵌的WebView页面
 *
 */
public class WebBrowserActivity extends BaseWebBrowseActivity {

	private String title = "";  //标题
	private String url = "";    //URL
	private boolean needToken = true;//URL链接是否需要带上Token等信息

	/**
	 * super.init runs first; onPageResult still checks webView for null before loading.
	 */
	@SuppressLint({"SdCardPath","SetJavaScriptEnabled"})

	@Override
	public void init() {
		super.init();
		readIntentExtras();
		if (StringUtils.isNotEmpty(title)) {
			setTitleBarIcons(title, R.drawable.back, 0);
		} else {
			setTitle(null);
		}
		onPageResult(url);
	}

	/**
	 * 读取Extras里面的信息
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		title = StringUtils.nullToEmpty(intent.getStringExtra("title"));
		url = StringUtils.nullToEmpty(intent.getStringExtra("url"));
		// needtoken defaults to true, and start never sets it, so pages opened through start
		// always get the extra parameters.
		needToken = intent.getBooleanExtra("needtoken", true);
	}

	/**
	 * 拼接公共参数后加载URL
	 * @param url   URL
	 */
	@Override
	protected void onPageResult(String url) {
		//拼接公共参数
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (needToken) {
			// A '?' is added only when absent, and each parameter then starts with '&', so a URL
			// without a query ends as url?&fromto=android&token=..., and one with ?a=1 as
			// ?a=1&fromto=android&token=....
			if (!url.contains("?")) {
				sb.append("?");
			}
			// contains checks the whole URL, so the name appearing anywhere in it, not only as a
			// key, skips that parameter.
			if (!url.contains("fromto")) {
				sb.append("&");
				sb.append("fromto");
				sb.append("=");
				sb.append("android");
			}
			if (!url.contains("token")) {
				sb.append("&");
				sb.append("token");
				sb.append("=");
				sb.append(HttpUtil.buildAuthJson());
			}
		}
		String urlPath = sb.toString();

		if (webView != null) {
			webView.loadUrl(urlPath);
            // Logs the URL as passed in, without the added parameters.
            Logger.info("webLoad", url);
		}
	}

	/**
	 * 启动WebView
	 *
	 * @param context   上下文
	 * @param title     标题
	 * @param URL       URL
	 */
	public static void start(Context context, String title, String URL) {
		// Returns silently on a null context or an empty URL, so no screen opens.
		if (null == context) {
			return;
		}
		if (StringUtils.isEmpty(URL)) {
			return;
		}
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", URL);
		context.startActivity(intent);
	}

}
