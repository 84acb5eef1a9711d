/*
 * Opens a page in a WebView, but only for a logged-in user. If no user is logged in, it starts the
 * login screen and waits for its result. If a user is logged in, it puts the incoming "url" extra
 * into a third-party login URL as the path parameter, together with the stored client token, and
 * loads that. The WebView is built in code and added to ll_parent, and onDestroy takes it down by
 * hand. Page scripts call back through this object, registered as "jscallwindow", to close the
 * screen, go home or report navigation. The back key is passed to the page instead of closing the
 * activity.
 */
package cn.ralledor.phone.coach.help.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.config.ApiConfig;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.ui.HomeGroupActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import java.lang.reflect.Method;

/**
 * 根据跳转页面用户状态判断是否需要登录
 */
public class SpecailWebBrowseActivity extends Activity {
    private WebView wb_help_single;
    private LinearLayout ll_parent;
    /**
     * Holds the raw target from the intent at first. It is replaced by the wrapped login URL
     * before loading.
     */
    private String url = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is hidden, emptied and destroyed before the reference is dropped, because it
        // was created in code rather than inflated with the layout.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webbrowse);
        url = getIntent().getStringExtra("url");
        // The WebView is built with the application context, not this activity.
        wb_help_single = new WebView(getApplicationContext());
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        ll_parent.addView(wb_help_single);
        LinearLayout.LayoutParams ll_parent_pa = (LinearLayout.LayoutParams) wb_help_single.getLayoutParams();//获取LayoutParams
        ll_parent_pa.width = LinearLayout.LayoutParams.MATCH_PARENT;
        ll_parent_pa.height = LinearLayout.LayoutParams.MATCH_PARENT;
        wb_help_single.setLayoutParams(ll_parent_pa);//重新设置LayoutParams

        wb_help_single.requestFocus();
        wb_help_single.getSettings().setSupportZoom(true);
        wb_help_single.getSettings().setJavaScriptEnabled(true);//支持JAVASCRIPT
        wb_help_single.getSettings().setDomStorageEnabled(true);
        wb_help_single.getSettings().setDatabaseEnabled(true);

        if (Build.VERSION.SDK_INT < 19) {
            wb_help_single.getSettings().setDatabasePath("/data/data/" + wb_help_single.getContext().getPackageName() + "/databases/");
        } else {
            wb_help_single.getSettings().setDatabaseEnabled(false);
        }

        wb_help_single.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        wb_help_single.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wb_help_single.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wb_help_single.getSettings().setLoadWithOverviewMode(true);

        wb_help_single.addJavascriptInterface(this, "jscallwindow");
        wb_help_single.setWebViewClient(new BrowseWebViewClient());
        wb_help_single.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

        });

        // setAllowUniversalAccessFromFileURLs(false) is called by reflection on API 16 and later.
        // Any failure is ignored and the page still loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = wb_help_single.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(wb_help_single.getSettings(), false);
                }
            }
        } catch (Exception e) {

        }

        // Without a login nothing is loaded here, and onActivityResult loads the page later. With
        // a login, the raw target is added unencoded as the last query parameter.
        if (!CoachState.isLoaded) {
            goLogin();
        } else {
            PreferencesStore preferences = MyApplication.initDbHelper();
            VipUser curLoginName = preferences.a(VipUser.class);
            String thirdusername = curLoginName.getClienttoken();
            url = ApiConfig.qtripHost + "thirdPartDrainageLogin?fromto=android&thirdusername=" + thirdusername + "&orgcode=gyx&path=" + url;
            wb_help_single.loadUrl(url);
            registerForContextMenu(wb_help_single);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never closes the activity directly. It clicks the page's ".back" element
            // through a jQuery-style call, and the page must call finshCurPage or gotoHome to
            // leave.
            wb_help_single.loadUrl("javascript:$('.back').click();");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到登录页面
     */
    public void goLogin() {
        // Checks the login flag again, so calling goLogin while logged in does nothing. Request
        // code 0 is used.
        if (!CoachState.isLoaded) {
            Intent i = new Intent();
            i.setClass(this, UserLoginAcitivty.class);
            //参数
            i.putExtra("loginfrom", 3);
            startActivityForResult(i, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK: the login URL is rebuilt with the token, using parameter names
        // that differ from onCreate's. 0 is RESULT_CANCELED and closes the screen. Any other code
        // leaves the screen blank.
        if (-1 == resultCode) {
            PreferencesStore preferences = MyApplication.initDbHelper();
            VipUser curLoginName = preferences.a(VipUser.class);
            String token = curLoginName.getClienttoken();
            url = ApiConfig.qtripHost + "thirdPartDrainageLogin?token=" + token + "&from=gyx&path=" + url;
            wb_help_single.loadUrl(url);
        } else if (resultCode == 0) {
            finish();
        }
    }

    /**
     * 关闭当前activity
     */
    @JavascriptInterface
    public void finshCurPage() {
        try {
            // JavaScript interface calls arrive on a WebView background thread, so finish is
            // posted to the UI thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * 获取html页面的nav
     */
    @JavascriptInterface
    public void getNav(String navstr) {
        // Only prints the value to standard output. onPageFinished calls it with the page's
        // ".back" element.
        System.out.print(navstr);
    }

    /**
     * 回到app首页
     */
    @JavascriptInterface
    public void gotoHome() {
        // Starts HomeGroupActivity and closes this screen. It is called directly on the JavaScript
        // thread.
        startActivity(new Intent(this, HomeGroupActivity.class));
        finish();
    }

    public class BrowseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to the system through ACTION_VIEW. All other links load in this same
            // WebView. Both branches return true, so the WebView never handles navigation itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every page load, the page is asked to report its ".back" element through
            // getNav.
            wb_help_single.loadUrl("javascript:window.jscallwindow.getNav($('.back'))");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    public void startNewWindow(String url) {
    }

}
