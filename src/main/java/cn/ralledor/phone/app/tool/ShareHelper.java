/*
 * Starts a plain-text ACTION_SEND limited to one app package, or an SMS compose screen. It first
 * checks that some activity can handle the intent, and otherwise shows a toast naming what is
 * missing. All share targets go through shareTo and differ only in package name and display name.
 */
package cn.ralledor.phone.app.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.ralledor.phone.MyApplication;

/**
 * 把一段文字分享出去：交给对应客户端的分享界面，客户端没有安装时提示安装；发给好友用短信
 */
public class ShareHelper {

	public static void shareToQq(Activity activity, String text) {
		shareTo(activity, text, "com.tencent.mobileqq", "QQ");
	}

	public static void shareToQzone(Activity activity, String text) {
		shareTo(activity, text, "com.qzone", "QQ空间");
	}

	public static void shareToWeibo(Activity activity, String text) {
		shareTo(activity, text, "com.sina.weibo", "新浪微博");
	}

	public static void shareToTencentWeibo(Activity activity, String text) {
		shareTo(activity, text, "com.tencent.WBlog", "腾讯微博");
	}

	public static void shareToWechatMoments(Activity activity, String text) {
		shareTo(activity, text, "com.tencent.mm", "微信");
	}

	public static void shareToFriend(Activity activity, String text) {
		// The empty smsto: address leaves the recipient to the user, and the text goes in the
		// sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			MyApplication.showToast("该手机不能发送短信");
		}
	}

	private static void shareTo(Activity activity, String text, String packageName, String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Limiting the intent to one package makes resolveActivity return null when that app is
		// absent, which leads to the install prompt.
		intent.setPackage(packageName);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			MyApplication.showToast("请先安装" + appName + "客户端");
		}
	}
}
