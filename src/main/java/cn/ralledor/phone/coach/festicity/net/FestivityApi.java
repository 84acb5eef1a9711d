/*
 * Runs the festivity server calls: the lottery draw, share info, the winners list, the red packet
 * and the user's coupons. Each public fetch method packs its arguments into name-value pairs and
 * passes them to the matching protected request method. That method makes one call on the shared
 * HttpRequestTask and handles the response body in the callback's onFailure(result). There the
 * body is parsed and a Message goes to the handler: what 3 carries the parsed value and what 4
 * carries the server's message text. When parsing fails, the raw body goes to handleJsonList
 * instead. onSuccess and onCancel only send the inherited status messages for the loading text,
 * and onCancel also reports the network as busy.
 */
package cn.ralledor.phone.coach.festicity.net;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.Laureates;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.festicity.request.FestivityRequestBase;
import cn.ralledor.phone.net.HttpRequestTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和活动相关的服务器访问实现
 */
public class FestivityApi extends FestivityRequestBase {
	/**
	 * One task instance serves every request made through this object; the callbacks that check
	 * its isCancelled flag stop before parsing once it has been cancelled.
	 */
	private HttpRequestTask http = new HttpRequestTask();

	/**
	 * 抽奖
	 */
	public void draw(String orderno,String userid,String deviceid,final TypedHandler<String> handler) {
		// Parameters are sent as orderno, userid and deviceid; the TypedHandler is passed on as
		// the plain Handler that receives the result messages.
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("orderno", orderno));
		list.add(new BasicNameValuePair("userid", userid));
		list.add(new BasicNameValuePair("deviceid", deviceid));
		requestDraw(list,handler);
		
	}
		
	/**
	 * POSTs to apiHost + lotteryUrl and posts the body's strategylottery value with what 3; if the
	 * body is not a JSON object or lacks that key, handleJsonList gets the body with code 3.
	 */
	@Override
	protected void requestDraw(List<NameValuePair> list,final Handler handler) {
		// 1 = POST
		http.execute(1, CoachUrls.apiHost + CoachUrls.lotteryUrl, list, new ResultCallback() {
			
			@Override
			public void onCancel() {
				// Cancellation sends the error message for this loading text and then shows the
				// network-busy notice.
				sendErrorMessage(handler, "更新数据中");
				showNetworkBusy();
			}
			
			@Override
			public void onFailure(String result) {
				System.out.println("抽奖结果"+result);
				sendErrorMessage(handler, "更新数据中");

				// A cancelled task returns here, after the error message has already been sent, so
				// the handler gets no parsed value.
				if (http.isCancelled())
					return;
				try{
					String strategylottery=parseStrategyLottery(result);
					Message msg = Message.obtain();
					msg.obj = strategylottery;
					msg.what = 3;
					handler.sendMessage(msg);
				}catch(Exception e){
					e.printStackTrace();
					handleJsonList(handler, result, 3);
					
				}	
			}
			
			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, "更新数据中");
			}
		});
		
	}

	/**
	 * 获取活动分享信息
	 * 
	 * @param userid
	 * @param orderno
	 */
	public void fetchShareInfo(String userid, String orderno, TypedHandler<ShareBean> handler) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userid", userid));
		list.add(new BasicNameValuePair("orderno", orderno));
		requestShareInfo(list, handler);
	}

	/**
	 * GETs apiHost + findShareUrl; status "0000" yields a ShareBean posted with what 3, and any
	 * other status posts the server's message text with what 4.
	 */
	@Override
	protected void requestShareInfo(List<NameValuePair> list, final Handler handler) {
		// 0 = GET
		http.execute(0, CoachUrls.apiHost + CoachUrls.findShareUrl, list, new ResultCallback() {

			@Override
			public void onCancel() {
				sendErrorMessage(handler, "获取分享链接中...");
				showNetworkBusy();
			}

			@Override
			public void onFailure(String result) {
				sendErrorMessage(handler, "获取分享链接中...");
				if (http.isCancelled())
					return;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("0000".equals(jsonObject.getString("status"))) {
						ShareBean shareBean = new ShareBean();
						shareBean.setActivename(jsonObject.getString("activename"));
						shareBean.setShareurl(jsonObject.getString("shareurl"));
						// activedescription holds a JSON object encoded as a string, so it is
						// parsed a second time to read title and content; a missing key throws
						// into the catch.
						String activedescription = jsonObject.getString("activedescription");
						JSONObject jsonObjectDescription = new JSONObject(activedescription);
						shareBean.setTitle(jsonObjectDescription.getString("title"));
						shareBean.setContent(jsonObjectDescription.getString("content"));

						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = shareBean;
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 4;
						msg.obj = jsonObject.getString("message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.getMessage();
					// Any parse failure, including a missing status or message key, hands the raw
					// body to handleJsonList with code 4.
					handleJsonList(handler, result, 4);

				}
			}

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, "获取分享链接中...");
			}
		});
	}

	/**
	 * 获取中奖信息
	 * 
	 * @param userid
	 */
	public void fetchLaureates(String userid, TypedHandler<List<Laureates>> handler) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userid", userid));
		requestLaureates(list, handler);
	}

	/**
	 * The winners list is read from imageHost, not apiHost; the whole body must be a JSON array,
	 * which is mapped to Laureates objects and posted with what 3.
	 */
	@Override
	protected void requestLaureates(List<NameValuePair> list, final Handler handler) {
		http.execute(0, CoachUrls.imageHost + CoachUrls.lotteryDynamicUrl, list, new ResultCallback() {

			@Override
			public void onCancel() {
				sendErrorMessage(handler, "获取中奖名单中");
				showNetworkBusy();
			}

			@Override
			public void onFailure(String result) {
				sendErrorMessage(handler, "获取中奖名单中");
				if (http.isCancelled())
					return;
				try {
					List<Laureates> list = parseLaureates(result);

					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.getMessage();
					handleJsonList(handler, result, 4);

				}
			}

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, "获取中奖名单中");
			}
		});
	}

	/**
	 * The anonymous TypeToken subclass carries the generic List<Laureates> type to Gson, which
	 * List.class alone cannot express; malformed JSON throws and is caught by the caller.
	 */
	private List<Laureates> parseLaureates(String result) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Laureates>>() {
		}.getType();
		return gson.fromJson(result, type);
	}

	/**
	 * Throws JSONException when the body is not a JSON object or has no strategylottery key, which
	 * sends requestDraw into its handleJsonList fallback.
	 */
	private String parseStrategyLottery(String result) throws JSONException  {
		JSONObject  jsonObject = new JSONObject(result);
		return jsonObject.getString("strategylottery");
	}

	/**
	 * 获取红包
	 * 
	 * @param shareurl
	 */
	public void fetchRedPacket(String shareurl, TypedHandler<String> handler) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("shareurl", shareurl));
		requestRedPacket(list, handler);
	}

	/**
	 * Sends the share url to apiHost + shareSuccessUrl; on status "0000" the coupon amount is
	 * posted as a whole-number string with what 3.
	 */
	@Override
	protected void requestRedPacket(List<NameValuePair> list, final Handler handler) {
		http.execute(0, CoachUrls.apiHost + CoachUrls.shareSuccessUrl, list, new ResultCallback() {

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, "获取红包中...");
			}

			@Override
			public void onFailure(String result) {
				sendErrorMessage(handler, "获取红包中...");
				Logger.info("shareSuccess", "shareSuccess:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("0000".equals(jsonObject.getString("status"))) {
						double couponamount = jsonObject.getDouble("couponamount");
						// intValue truncates toward zero, so a couponamount of 5.8 is posted as
						// "5".
						int cp = (new Double(couponamount)).intValue();
						Message msg = Message.obtain();
						msg.what = 3;
						msg.obj = "" + cp;
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 4;
						msg.obj = jsonObject.getString("message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handleJsonList(handler, result, 4);
				}
			}

			@Override
			public void onCancel() {
				sendErrorMessage(handler, "获取红包中...");
				showNetworkBusy();
			}

		});
	}

	/**
	 * 获取我的优惠券
	 * 
	 * @param userid
	 */
	public void fetchCoupons(String userid, TypedHandler<String> handler) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userid", userid));
		requestCoupons(list, handler);
	}

	@Override
	protected void requestCoupons(List<NameValuePair> list, final Handler handler) {
		http.execute(0, CoachUrls.apiHost + CoachUrls.myCouponsUrl, list, new ResultCallback() {

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, "获取优惠券中...");
			}

			@Override
			public void onFailure(String result) {
				sendErrorMessage(handler, "获取优惠券中...");
				if (http.isCancelled())
					return;
				try {
					// The body is the JSON array of the user's coupons (Coupon), handed on as it
					// is: MyCouponActivity parses it from its extras.
					new JSONArray(result);
					// Parsing as a JSON array succeeded, so the unchanged body string is posted
					// with what 3; a body that is not an array goes to handleJsonList with code 4.
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handleJsonList(handler, result, 4);
				}
			}

			@Override
			public void onCancel() {
				sendErrorMessage(handler, "获取优惠券中...");
				showNetworkBusy();
			}

		});
	}
}
