package cn.ralledor.phone.app.util;

import android.os.Message;

/**
 * @Description: 网络请求结果的Handler
 * 
 *               <li>1 开始加载, 2 结束加载 (由{@link TextMessageHandler}处理)
 *               <li>3 结果对象, 4 错误文字, 其他消息交给{@link #onOtherMessage(Message)}
 */
public abstract class TypedHandler<T> extends TextMessageHandler {

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// The parent runs first for every message, so it sees the load-start and load-end codes
		// before dispatch here.
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
		case 2:
			// The parent already handled these, and breaking here keeps them out of
			// onOtherMessage.
			break;
		case 3:
			// This cast is unchecked: the sender must put a T in obj for code 3, or a
			// ClassCastException arises when onResult runs.
			onResult((T) msg.obj);
			break;
		case 4:
			onStringResult((String) msg.obj);
			break;
		default:
			onOtherMessage(msg);
		}
	}

	abstract protected void onResult(T result);

	abstract protected void onStringResult(String text);

	abstract protected void onOtherMessage(Message msg);
}
