/*
 * Turns the registration flow's numbered messages into calls on abstract hooks that a screen
 * implements; anything outside 1 to 8 goes to onOtherMessage.
 */
package cn.ralledor.phone.user.server;

import android.os.Message;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.user.bean.VipUser;

/**
 * 注册页面的数据回调（{@link cn.ralledor.phone.user.account.RegisterPresenter}发来的消息）
 * 
 * <li>1 开始加载, 2 结束加载
 * <li>3 注册成功(VipUser), 4 注册失败
 * <li>5 校验码已发送, 6 校验码发送失败
 * <li>7 激活成功(返回内容), 8 激活失败(服务器的提示)
 * <li>其他消息（如倒计时100）交给{@link #onOtherMessage(Message)}
 */
public abstract class RegisterCallback extends UiHandler {

	@Override
	public void handleMessage(Message msg) {
		// The base handler sees every message first; cases 1 and 2 need nothing more here.
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
		case 2:
			break;
		case 3:
			// obj must be a VipUser for 3 and a String for 7 and 8, or the cast throws.
			onResult((VipUser) msg.obj);
			break;
		case 4:
			onIdle();
			break;
		case 5:
			onCountdownStart();
			break;
		case 6:
			onCountdownEnd();
			break;
		case 7:
			onStringResult((String) msg.obj);
			break;
		case 8:
			MyApplication.showToast((String) msg.obj);
			clearCheckCode();
			break;
		default:
			onOtherMessage(msg);
		}
	}

	protected abstract void onResult(VipUser user);

	protected abstract void onIdle();

	protected abstract void onCountdownStart();

	protected abstract void onCountdownEnd();

	protected abstract void onStringResult(String result);

	protected abstract void clearCheckCode();

	protected abstract void onOtherMessage(Message msg);
}
