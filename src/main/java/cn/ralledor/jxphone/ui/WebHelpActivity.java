/*
 * Shows one help page in a web view, chosen by the integer "helptag" extra of the launching
 * intent. initViews maps the tag to a title, a page anchor under AppPaths.baseUrl and a list of
 * config values. It then empties the cache folder and loads the page with JavaScript on. Back
 * presses walk the web history first. The web view is a static field, so every instance of this
 * screen shares it, and it must be set before initViews runs.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.config.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebHelpActivity extends BaseActivity {
	/**
	 * Set true for tags 1 to 4; tag 5 and unknown tags leave it false.
	 */
	boolean isNeedJS=false;
	private String url_str;
	ProgressBar index_progressBar;
	static WebView wb_help_single;
	/**
	 * Values for the page, filled by initViews in a fixed order per tag; ticketHelpText and
	 * cnsHelpText are wrapped in single quotes, the other entries are added as plain text.
	 */
	List<String> helpList=new ArrayList<String>();

	/**
	 * 函数说明：删除过期缓存文件
	 * @param file 缓存文件所在文件夹
	 * @param time 过期时间
	 */
	private int deleteExpiredFiles(final File file, long time) {
		// Walks the folder depth first and deletes each entry last modified before time, returning
		// how many deletes succeeded. A folder is recursed into before its own delete is tried, so
		// it can go once its children are gone. Any exception is printed, and that call returns
		// the count it had so far.
		int result = 0;
		try {
			if (file != null && file.isDirectory()) {
				File[] children = file.listFiles();
				for (File child : children) {
					if (child.isDirectory()) {
						result += deleteExpiredFiles(child, time);
					}
					if (child.lastModified() < time) {
						if (child.delete()) {
							result++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void showTitle(String positionTitle, int i) {
		// Only 0 and 1 set a title; both give the same back and order buttons.
		if(i==1||i==0){
			setTitleWithButtons(positionTitle,R.drawable.head_back_btn_select,R.drawable.head_right_my_order);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initViews() {
		Intent intent=getIntent();
		int helptag=intent.getIntExtra("helptag", 0);
		intent.getIntExtra("positon",0);
		wb_help_single.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //以不使用cache方式 
		String positionTitle = null;
		switch (helptag) {
		case 1:
			positionTitle=getString(R.string.gai_info);
			url_str=AppPaths.baseUrl+"public/www/help1.html#help_FAQ"; 
			isNeedJS=true;
			helpList.add(""+AppConfig.refundHelpValue);
			helpList.add(""+AppConfig.refundHelpExtraValue);
			helpList.add(""+AppConfig.saleHelpValue);
			helpList.add("'"+AppConfig.ticketHelpText+"'");
			helpList.add(AppConfig.ticketHelpValue);
			showTitle(positionTitle,1);
			break;
		case 2:
			positionTitle=getString(R.string.qk_info);
			url_str=AppPaths.baseUrl+"public/www/help1.html#help_sellTicketToKnow"; 
			isNeedJS=true;
			helpList.add(""+AppConfig.saleHelpValue);
			helpList.add("'"+AppConfig.ticketHelpText+"'");
			helpList.add(AppConfig.ticketHelpValue);
			showTitle(positionTitle,0);
			break;
		case 3:
			positionTitle=getString(R.string.xlbg_info);
			url_str=AppPaths.baseUrl+"public/www/help1.html#help_refindTicketToKnow"; 
			isNeedJS=true;
			helpList.add(""+AppConfig.refundHelpExtraValue);
			helpList.add(""+AppConfig.refundHelpValue);
			showTitle(positionTitle,0);
			break;
		case 4:
			positionTitle=getString(R.string.zwsm_info);
			url_str=AppPaths.baseUrl+"public/www/help1.html#help_CNS";
			isNeedJS=true;
			helpList.add("'"+AppConfig.ticketHelpText+"'");
			helpList.add(AppConfig.ticketHelpValue);
			helpList.add("'"+AppConfig.cnsHelpText+"'");
			showTitle(positionTitle,0);
			break;
		case 5://取票注意事项
			positionTitle=getString(R.string.qpzysx_info);
			url_str=AppPaths.baseUrl+"public/www/help1.html#help_getTicketToKnow";
			showTitle(positionTitle,0);
			break;
		default:
			break;
		}

		if (!TextUtils.isEmpty(url_str)) {  
			wb_help_single.getSettings().setJavaScriptEnabled(true); 
			// Passing the current time makes every cached file older than now expire, so this
			// empties the cache folder on each load.
			deleteExpiredFiles(this.getCacheDir(), System.currentTimeMillis());
			wb_help_single.setWebChromeClient(new WebHelpChromeClient(this));
			wb_help_single.loadUrl(url_str);
		}
	}

	@Override
	public void setListenerAction(View currentView) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history when there is any, otherwise it closes the screen. Every
		// key other than back with web history is also passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb_help_single.canGoBack()){ 
			wb_help_single.goBack();
			return true; 
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
