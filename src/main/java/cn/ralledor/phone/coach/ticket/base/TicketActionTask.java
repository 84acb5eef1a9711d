package cn.ralledor.phone.coach.ticket.base;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

import cn.ralledor.phone.net.BaseNetTask;

/**
 * 购票相关会话类
 */
public abstract class TicketActionTask extends BaseNetTask{
	
	/**
	 * 功能：查询购票推荐路线任务
	 * @param param 请求参数
	 */
	protected abstract void requestRoutes(List<NameValuePair> param, Handler handler);
	
	/**
	 * 功能：查询购票一级城市
	 * @param param 请求参数
	 */
	protected abstract void requestCities(List<NameValuePair> param, Handler handler);
	
	/**
	 * Description: 购票任务
	 */
	protected abstract void requestTickets(List<NameValuePair> params, Handler handler);

	/**
	 * Description: 查询已选座位任务（如果选过座） 
	 */
	protected abstract void requestSeats(List<NameValuePair> params, Handler handler);
}
