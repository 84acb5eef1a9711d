package cn.ralledor.phone.user.account;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.user.bean.ResetPasswordUse;
import cn.ralledor.phone.user.bean.VipUser;

/**
 * Maps msg.what codes to abstract callbacks, which run on this Handler's Looper thread. Subclasses
 * must implement every callback, even unused ones.
 */
public abstract class ResultHandler2 extends Handler {
	/**
	 * 开始
	 */
	protected abstract void onStart();
	
	/**
	 * 错误
	 * 
	 * @param errorMsg
	 *            错误信息
	 */
	protected abstract void onError(String errorMsg);
	
	/**
	 * 没网了
	 */
	protected abstract void onFailure();

	/**
	 * 信息没有存储
	 * @param errorMsg 错误信息
	 */
	protected abstract void onSaved(String errorMsg);

	/**
	 * Called for what 2 (request end), with msg.obj cast to String.
	 */
	protected abstract void onCodeSent(String info);

	/**
	 * 超过最大时间
	 */
	protected abstract void onTimeout();

	/**
	 * 用户信息已经提交
	 * @param userInfo 用户信息
	 */
	protected abstract void onUserSaved(VipUser userInfo);

	/**
	 * Called for what 1 (request start), with msg.obj cast to String.
	 */
	protected abstract void onPasswordChanged(String info);

	/**
	 * 发送消息到接收发
	 * @param errorMsg 错误信息
	 */
	protected abstract void onMessageReceived(String errorMsg);
	
	/**
	 * 获取忘记密码对象验证响应
	 * @param resetPasswordUse ResetPasswordUse
	 */
	protected abstract void onResetPasswordResult(ResetPasswordUse resetPasswordUse);

	@Override
	public void handleMessage(Message msg) {
		// The casts below throw ClassCastException if obj has another type. A null obj is passed
		// through as null.
		switch (msg.what) {
			case 1:
				onPasswordChanged((String) msg.obj);
				break;
			case 2:
				onCodeSent((String) msg.obj);
				break;
			case 6:
				onTimeout();
				// 无 break，继续执行下一分支
			case 7:
				// Reached by both 6 and 7, so what 6 calls onTimeout and then onSaved.
				onSaved((String)msg.obj);
				break;
			case 8:
				onStart();
				break;
			case 4:
				onError((String) msg.obj);
				break;
			case 9:
				onFailure();
				break;
             case 10:
            	 if(msg.obj!=null){
            		 onWarning((String) msg.obj);
            	 }else{
            		 onWarning(null);
            	 }
            	 break;
			case 3:
				// obj must be a VipUser or null.
				onUserSaved((VipUser) msg.obj);
				break;
			case 5:
				// Any other obj, including null, gives onResetPasswordResult(null), so
				// implementations must accept null.
				if(msg.obj instanceof ResetPasswordUse) {
                    onResetPasswordResult((ResetPasswordUse) msg.obj);
                }else{
                    onResetPasswordResult(null);
                }
				break;
			case 11:
				onMessageReceived((String) msg.obj);
				// 无 break，继续执行 default 分支
			default:
				// Receives every unlisted code, such as 22, and also each what 11 after
				// onMessageReceived.
				onUnhandled(msg);
				break;

		}
	}

	protected abstract void onWarning(String obj);

	protected abstract void onUnhandled(Message msg);

}
