/*
 * Bridge object whose @JavascriptInterface methods let WebView pages read the app version, copy
 * text, open or close screens, set titles, toggle a loading dialog and store values. Most actions
 * need the BaseActivity captured by the constructor and post their work to its UI thread, because
 * bridge calls arrive on a background thread. Navigation either names a class directly or goes
 * through pageRegistry, which registerPage fills and gotoPageForKey reads. Stored values use keys
 * prefixed by pullWebPrefix.
 */
package cn.ralledor.phone.app.tool;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.inter.NotProguard;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.ui.BaseWebBrowseActivity;
import cn.ralledor.phone.app.ui.WebBrowserActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.ui.HomeGroupActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * webview 交互
 *
 */
public class JsCallWindowTool implements NotProguard {

	public static String JsCallNativeTag = "jscallwindow";


	private Context context;
	private WebView webView;
	private LoadingDialogHelper progressView;
	private BaseActivity activity;
	/**
	 * Key-to-class-name map shared by registerPage and gotoPageForKey; registering the same key
	 * again replaces the earlier class name.
	 */
	private HashMap<String,String> pageRegistry = new HashMap<String,String>();

	/**
	 * Uses the application context, so activity stays null and every activity-gated method does
	 * nothing; only getVersion, registerPage, saveValue and getValue remain useful.
	 */
	public JsCallWindowTool() {
		context = MyApplication.getInstance().getApplicationContext();
	}
	public JsCallWindowTool(Context context,WebView webView){
		this.context = context;
		this.webView = webView;
		// activity is set only when the context is a BaseActivity; any other context leaves the
		// UI-driven methods inert.
		if(this.context != null && this.context instanceof BaseActivity){
			this.activity = (BaseActivity) context;
		}
	}
	public JsCallWindowTool(Context context,WebView webView,LoadingDialogHelper progressView){
		this.context = context;
		this.webView = webView;
		this.progressView = progressView;
		if(this.context != null && this.context instanceof BaseActivity){
			this.activity = (BaseActivity) context;
		}
	}
	/**
	 * Returns the versionName of this app's own package, or an empty string when there is no
	 * context or the lookup fails.
	 */
	@JavascriptInterface
	public String getVersion(){
		if(context == null){
			return "";
		}
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 复制内容到剪贴板
	 * @param code
	 */
	@JavascriptInterface
	public void copywechatcode(String code){
		// Works for any text; without an activity the clipboard service can't be reached and
		// nothing is copied.
		if(activity == null){
			return;
		}
		ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(code);
	}

	/**
	 * Shared launcher for intents built on the calling thread; a null intent or a missing activity
	 * is dropped silently.
	 */
	private void startActivityOnUi(final Intent intent){
		if(intent == null){
			return;
		}
		if(activity == null){
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * 清除浏览器历史
	 */
	@JavascriptInterface
	public void clearHistory(){
		// webView can be null only if a BaseActivity was passed with a null WebView, which the
		// inner check covers.
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(webView != null){
						webView.clearHistory();
					}
				}
			});
		}
	}

	/**
	 * 关闭当前窗口
	 */
	@JavascriptInterface
	public void finshCurPage(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	/**
	 * 关闭当前窗口，并将结果返回给上一个页面
	 */
	@JavascriptInterface
	public void closeWindowAndSetResult(final String result){
		if(activity != null){
			// A BaseWebBrowseActivity delivers the result through its own setResultAndFinish; any
			// other activity gets RESULT_OK with the string in the setjsdata extra before
			// finishing.
			if(activity instanceof BaseWebBrowseActivity){
			  	activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseWebBrowseActivity)activity).setResultAndFinish(result);
					}
				});
			}else{
			  activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("setjsdata", result);
						JsCallWindowTool.this.activity.setResult(Activity.RESULT_OK, intent);
						JsCallWindowTool.this.activity.finish();
					}
				});
			}
		}
	}

	/**
	 * 开启一个新的网页窗口，并等待其返回结果
	 * @param url
	 */
	@JavascriptInterface
	public void startNewPage(final String url){
		// Always uses request code 502, the same code the overloads use for any type other than
		// "1".
		if(StringUtils.isEmpty(url)){
			return;
		}
		if(activity != null){
			Logger.info("woxx", activity.toString());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, WebBrowserActivity.class);
					intent.putExtra("url", url);
					activity.startActivityForResult(intent, 502);
				}
			});
		}
	}

	/**
	 * @param url
	 * @param pageType  为"1"时请求码为501，否则为502
	 */
	@JavascriptInterface
	public void startNewPage(final String url,final String pageType){
		if(StringUtils.isEmpty(url)){
			return;
		}
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, WebBrowserActivity.class);
					intent.putExtra("url", url);
					// "1" maps to 501; "2", null or any other value falls to 502, so both later
					// branches behave alike.
					if("1".equals(pageType)){
						activity.startActivityForResult(intent, 501);
					}else if("2".equals(pageType)){
						activity.startActivityForResult(intent, 502);
					}else{
						activity.startActivityForResult(intent, 502);
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void startNewPage(final String url,final String type,final String titleStyle){
		if(StringUtils.isEmpty(url)){
			return;
		}

		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, WebBrowserActivity.class);
					intent.putExtra("url", url);
					// Unlike url, titleStyle goes through StringUtils.decode before being attached
					// as the titlestyle extra.
					intent.putExtra("titlestyle", StringUtils.decode(titleStyle));
					if("1".equals(type)){
						activity.startActivityForResult(intent, 501);
					}else if("2".equals(type)){
						activity.startActivityForResult(intent, 502);
					}else{
						activity.startActivityForResult(intent, 502);
					}
				}
			});
		}
	}
	/**
	 * 设置当前窗口的标题
	 * @param title
	 */
	@JavascriptInterface
	public void setTitle(final String title){
		// setWindowTitle below does the same thing, so either name works from script.
		if(activity == null){
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(activity != null){
					activity.setTitle(title);
				}
			}
		});
	}

	/**
	 * 设置当前窗口的标题
	 * @param title
	 */
	@JavascriptInterface
	public void setWindowTitle(final String title){
		if(activity == null){
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(activity != null){
					activity.setTitle(title);
				}
			}
		});
	}

	/**
	 * 打开一个新的窗口
	 * @param title
	 * @param url
	 */
	@JavascriptInterface
	public void openNewWebView(String title,String url){
		if(activity == null){
			return;
		}
		// Title and url are both decoded here, while openBrowser passes its url raw;
		// startActivityOnUi posts the launch.
		Intent intent = new Intent();
		intent.setClass(activity, WebBrowserActivity.class);
		intent.putExtra("title", StringUtils.decode(title));
		intent.putExtra("url", StringUtils.decode(url));
		startActivityOnUi(intent);
	}


	/**
	 * 跳转到浏览器中打开
	 * @param url
	 */
	@JavascriptInterface
	public void openBrowser(final String url){
		if(activity == null){
			return;
		}
		if(StringUtils.isEmpty(url)){
			return;
		}
		Intent intent = new Intent();  
		intent.setAction("android.intent.action.VIEW");  
		Uri content_url = Uri.parse(url); //需要打开的地址url
		intent.setData(content_url);
		startActivityOnUi(intent);
	}


	/**
	 * 显示进度条
	 * @param msg
	 */
	@JavascriptInterface
	public void showProgressView(final  String msg){
		// Needs both the dialog helper from the three-argument constructor and an activity;
		// without either the call is ignored.
		if(progressView == null){
			return;
		}
		if(activity == null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.show(msg);
			}
		});
	}

	/**
	 * 取消进度
	 */
	@JavascriptInterface
	public void dismissProgressView(){
		if(progressView == null){
			return;
		}
		if(activity == null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressView.dismiss(null);
			}
		});
	}
	/**
	 * 跳转到另一个指定类名的页面
	 * @param pageName
	 * @param params
	 */
	@JavascriptInterface
	public void gotoDetailPage(String pageName,String params){
		if(StringUtils.isEmpty(pageName)){
			return;
		}
		if(activity == null){
			return;
		}
		try{
			// A name without a dot is treated as a registry key and goes to gotoPageForKey, while
			// a dotted name such as "a.b.Page" is loaded by Class.forName directly.
			if(!pageName.contains(".")){
				gotoPageForKey(pageName, params);
				return;
			}else{
				Intent intent = new Intent(activity, Class.forName(pageName));
				Gson gson = new Gson();
				// params must be a JSON object of string values, e.g. '{"id":"7"}' becomes an
				// extra id=7. Malformed JSON or an unknown class lands in the catch and nothing
				// opens.
				Map<String,String> map = gson.fromJson(params, (new TypeToken<Map<String,String>>(){}).getType());
				if(map != null && map.size() >0){
					for(Map.Entry<String, String>entry :map.entrySet()){
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}
				startActivityOnUi(intent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到另一个指定key的页面
	 * @param pageKey
	 * @param params
	 */
	@JavascriptInterface
	public void gotoPageForKey(String pageKey,String params){
		if(StringUtils.isEmpty(pageKey)){
			return;
		}
		if(activity == null){
			return;
		}
		// With an empty registry no key can match, so nothing happens; a key missing from a
		// non-empty registry gives a null class name, and that failure is caught and printed.
		if(pageRegistry != null && pageRegistry.size() > 0){
			String pageClassName = pageRegistry.get(pageKey);
			try{
				Intent intent = new Intent(activity, Class.forName(pageClassName));
				Gson gson = new Gson();
				Map<String,String> map = gson.fromJson(params, (new TypeToken<Map<String,String>>(){}).getType());
				if(map != null && map.size() >0){
					for(Map.Entry<String, String>entry :map.entrySet()){
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}
				startActivityOnUi(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跳转到主页面
	 */
	@JavascriptInterface
	public void gotoHome(){
		if(activity == null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityWithIntent(new Intent(context, HomeGroupActivity.class));
			}
		});
	}


	/**
	 * 注册一个pageKey 对应一个 className
	 * @param pageKey
	 * @param className
	 */
	@JavascriptInterface
	public void registerPage(String pageKey,String className){
		if(StringUtils.isEmpty(pageKey)){
			return;
		}
		if(StringUtils.isEmpty(className)){
			return;
		}
		// Recreates the map if it is null; an empty key or class name is ignored, and className is
		// checked only when Class.forName runs during navigation.
		if(pageRegistry == null){
			pageRegistry = new HashMap<String, String>();
		}
		pageRegistry.put(pageKey, className);
	}

	/**
	 * 保存网页的数据到本地
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public void saveValue(String key,String value){
		try {
			// Page keys are prefixed, e.g. "token" becomes "WEB_SAVE_token", and getValue applies
			// the same prefix; failures are only printed.
			key = pullWebPrefix(key);
			MyApplication.initDbHelper().a(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网页保存在本地的数据
	 * @param key
	 * @return
	 */
	@JavascriptInterface
	public String getValue(String key){
		try {
			key = pullWebPrefix(key);
			// An exception yields null rather than the empty string passed as the fallback here.
			return MyApplication.initDbHelper().getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	private String pullWebPrefix(String key){
		return "WEB_SAVE_" + key;
	}
}
