/*
 * Sends two message codes to abstract callbacks: what 1 goes to onStatusMessage and what 2 to
 * onDataMessage. Any other code is ignored, and super is not called.
 */
package cn.ralledor.phone.app.util;

import android.os.Handler;
import android.os.Message;

/**
 * @Description: 从子线程进行UI操作时使用的Handler
 * 
 *               <li>包含了两种预定义消息,其他消息{@link #handleMessage(Message)}不进行处理
 */
public abstract class TextMessageHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// msg.obj is cast to String, so any other object type throws ClassCastException.
			onStatusMessage((String) msg.obj);
			break;
		case 2:
			onDataMessage((String) msg.obj);
			break;
		}
	}

	abstract protected void onStatusMessage(String statusInfo);

	abstract protected void onDataMessage(String data);
}
