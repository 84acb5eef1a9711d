package cn.ralledor.phone.coach.festicity.request;

import android.os.Handler;

import cn.ralledor.phone.net.BaseNetTask;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 *与活动相关的服务器访问抽象
 * 
 */
public abstract class FestivityRequestBase extends BaseNetTask {

	/**
	 * 抽奖
	 */
	protected abstract void requestDraw(List<NameValuePair> list,final Handler handler);



	/**
	 * 获取活动分享信息
	 * 
	 * @param list
	 */
	protected abstract void requestShareInfo(List<NameValuePair> list, final Handler handler);

	/**
	 * 获取中奖信息
	 * 
	 * @param list
	 */
	protected abstract void requestLaureates(List<NameValuePair> list, final Handler handler);

	/**
	 * 获取红包
	 * 
	 * @param list
	 */
	protected abstract void requestRedPacket(List<NameValuePair> list, final Handler handler);

	/**
	 * 获取我的优惠券
	 * 
	 * @param list
	 */
	protected abstract void requestCoupons(List<NameValuePair> list, final Handler handler);

}
