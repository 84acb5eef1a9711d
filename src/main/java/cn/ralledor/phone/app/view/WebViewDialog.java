/*
 * Dialog holding a WebView with JavaScript enabled that loads the given url. Touching outside
 * closes it, and the description, when given, supplies the title.
 */
package cn.ralledor.phone.app.view;

import android.app.Activity;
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
		// a tab of HomeGroupActivity has no window of its own for dialogs: its group shows them
		super(context instanceof Activity && ((Activity) context).getParent() != null
				? ((Activity) context).getParent() : context, theme);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		setContentView(webView);
		setCanceledOnTouchOutside(true);
		if (description != null) {
			setTitle(description.getTitle());
		}
	}
}
