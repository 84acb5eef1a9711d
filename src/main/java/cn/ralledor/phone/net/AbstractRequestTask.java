package cn.ralledor.phone.net;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 各种网络访问的任务的抽象基类<br>
 * 所有按照 GET POST提交请求的操作
 * 
 */
public abstract class AbstractRequestTask extends BaseNetTask {

	/**
	 * GET请求方式<br>
	 * 
	 * @param nvps
	 *            表单数据
	 * @param handler
	 *            请求成功或失败所触发显示
	 */
	protected abstract void doGet(List<NameValuePair> nvps, Handler handler);

	/**
	 * POST请求方式<br>
	 * 
	 * @param nvps
	 *            表单数据
	 * @param handler
	 *            请求成功或失败所触发显示
	 */
	protected abstract void doPost(List<NameValuePair> nvps, Handler handler);

}
