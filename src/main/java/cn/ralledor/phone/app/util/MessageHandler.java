/*
 * Sends Handler messages to abstract callbacks based on msg.what.
 */
package cn.ralledor.phone.app.util;

import android.os.Handler;
import android.os.Message;

/**
 * @Description: 组件与Handler的自动消息分发处理器,需实现消息处理方法
 */
public abstract class MessageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 11:
			onReset();
			break;
		// 22 calls onRefresh and then falls into case 1, so it also needs a non-null obj. Cases 1,
		// 2 and 22 all call toString on msg.obj.
		case 22:
			onRefresh();
			// falls through: a refresh also delivers its data
		case 1:
			onDataReceived(msg.obj.toString());
			break;
		case 2:
			onTextReceived(msg.obj.toString());
			break;
		default:
			onUnknownMessage(msg);
			break;
		}
	}

	abstract protected void onReset();

	abstract protected void onUnknownMessage(Message msg);

	abstract protected void onTextReceived(String text);

	abstract protected void onRefresh();

	abstract protected void onDataReceived(String data);
}
