/*
 * Turns version-check messages into three callbacks on the handler's thread. Codes 11 and 12 carry
 * an UpdataInfo in obj, and any other code is ignored.
 */
package cn.ralledor.phone.app.util;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.bean.UpdataInfo;

/**
 * 版本检查结果的Handler：10 检查失败，11 有新版本，12 已是最新版本（obj为UpdataInfo）
 */
public abstract class UpdateCheckHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			onCheckFailed();
			break;
		case 11:
			onNewVersion((UpdataInfo) msg.obj);
			break;
		case 12:
			onLatestVersion((UpdataInfo) msg.obj);
			break;
		}
	}

	public abstract void onNewVersion(UpdataInfo updateInfo);

	public abstract void onLatestVersion(UpdataInfo updateInfo);

	public abstract void onCheckFailed();
}
