package cn.ralledor.phone.app.util;

/**
 * @Description: 自定义结果回调
 */
public interface ResultCallback {
	/**
	 * onFailure carries a message; success and cancel carry none.
	 */
	void onSuccess();

	/**
	 * 发现异常结果
	 * 
	 * @param msg
	 */
	void onFailure(String msg);

	void onCancel();

}
