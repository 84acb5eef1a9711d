package cn.ralledor.phone.coach.ticket.base;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

import cn.ralledor.phone.net.BaseNetTask;

/**
 * 功能：购票查询任务
 */
public abstract class TicketQueryTask extends BaseNetTask{
	
	/**
	 * Description: 查询班次信息任务
	 *
	 * @param param 请求参数
	 * @param handler 回调handler
	 */
	protected abstract void requestSchedules(List<NameValuePair> param, Handler handler);
	/**
	 * Description:查询客运站任务
	 * @param param 请求参数
	 * @param handler 回调handler
	 */
	protected abstract void requestStations(List<NameValuePair> param, Handler handler);
	/**
	 * Description:查询已售订单任务
	 * @param param 请求参数
	 * @param handler 回调handler
	 */
	protected abstract void requestOrders(List<NameValuePair> param, Handler handler);
	/**
	 * Description:查询票价任务
	 * @param param 请求参数
	 * @param handler 回调handler
	 */
	protected abstract void requestPrices(List<NameValuePair> param, Handler handler);
}
