package cn.ralledor.phone.app.view;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralledor.phone.coach.festicity.bean.Description;

/**
 * 显示活动网页的对话框
 */
public class WebViewDialog extends Dialog {

	public WebViewDialog(Context context, String url, int theme, Description description) {
		super(context, theme);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		setContentView(webView);
		setCanceledOnTouchOutside(true);
		if (description != null) {
			setTitle(description.getTitle());
		}
	}
}
