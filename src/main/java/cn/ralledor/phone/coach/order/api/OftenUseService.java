/*
 * Manages a user's saved passengers over HTTP. Public methods pack form pairs and hand them to the
 * inherited createOrder, notifyOrder, checkOrder and submitPayment hooks, each of which sends one
 * request to a passenger URL through the single shared requester. The response body arrives in
 * each callback's onFailure(content). There it is parsed into beans and sent to the caller's
 * handler as what 3, or passed to handleJsonList or handleJsonObject with code 4 when it doesn't
 * parse. Cancelling goes through cancelTask to the same requester, and notifyOrder checks that
 * requester's cancelled state so a late list response is dropped.
 */
package cn.ralledor.phone.coach.order.api;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.bean.CardTypeList;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OftenUseChange;
import cn.ralledor.phone.coach.order.callback.OrderTaskBase;
import cn.ralledor.phone.net.HttpRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OftenUseService extends OrderTaskBase {
	/**
	 * One requester serves every call on this instance, so cancelTask stops whichever request it
	 * is running and isCancelled reflects the last cancel for all of them.
	 */
	HttpRequestTask requester = new HttpRequestTask();
	/**
	 * 删除常用乘机人
	 * @param userId
	 * @param piIds 要删除的 id
	 * @param typedHandler
	 */
	public void deleteOftenUse( String userId, String piIds,
			TypedHandler<String> typedHandler) {
		// The ids go as one piIds value, unchanged; checkOrder's ProgressCallback reports the
		// outcome through handleJsonObject with codes 3 and 4.
		ArrayList<NameValuePair> pairs=new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("piIds", piIds));
		pairs.add(new BasicNameValuePair("userId", userId));
		checkOrder(pairs, typedHandler);
	}
	/**
	 * 更新
	 * @param oftenUse
	 * @param typedHandler
	 */
	public void updateOftenUse(OftenUse oftenUse,
			final TypedHandler<String> typedHandler) {
		ArrayList<NameValuePair> pairs=new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("passengerInfo.idnum", oftenUse.getCardid()));
		// An empty card type is sent as "1" so the update always carries a value; saveOftenUse has
		// no such default and sends whatever the bean holds.
		pairs.add(new BasicNameValuePair("passengerInfo.cardtype", StringUtils.isEmpty(oftenUse.getCardtype())?"1":oftenUse.getCardtype()));
		pairs.add(new BasicNameValuePair("passengerInfo.phonenum", oftenUse.getMobile()));
		pairs.add(new BasicNameValuePair("passengerInfo.name", oftenUse.getName()));
		pairs.add(new BasicNameValuePair("passengerInfo.userid", oftenUse.getVipid()));
		// Unlike saveOftenUse, the update also sends the passenger id, which identifies the record
		// to change.
		pairs.add(new BasicNameValuePair("passengerInfo.id", oftenUse.getId()));
		submitPayment(pairs, typedHandler);
	}
	/**
	 * 保存常用乘机人
	 * @param oftenUse
	 * @param typedHandler
	 */
	public void saveOftenUse(final OftenUse oftenUse,
			final TypedHandler<OftenUse> typedHandler) {
		ArrayList<NameValuePair> pairs=new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("passengerInfo.idnum", oftenUse.getCardid()));
		pairs.add(new BasicNameValuePair("passengerInfo.cardtype", oftenUse.getCardtype()));
		pairs.add(new BasicNameValuePair("passengerInfo.phonenum", oftenUse.getMobile()));
		pairs.add(new BasicNameValuePair("passengerInfo.name", oftenUse.getName()));
		pairs.add(new BasicNameValuePair("passengerInfo.userid", oftenUse.getVipid()));
		// The saved passenger comes back as an OftenUse in what 3, parsed by createOrder's
		// callback.
		createOrder(pairs, typedHandler);
	}
	
	/**
	 * 加载我的常用乘车人列表
	 * 
	 * @param userId
	 *            用户ID
	 * @param page
	 *            页码
	 * @param size
	 *            每页个数
	 * @param typedHandler
	 *            处理类
	 */
	public void loadOftenUses( String userId,String page, String size,final TypedHandler<OftenUseChange> typedHandler){
		ArrayList<NameValuePair> pairs=new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("page", page));
		pairs.add(new BasicNameValuePair("size", size));
		pairs.add(new BasicNameValuePair("userId", userId));
		// page and size pass through as strings; the parsed OftenUseChange arrives as what 3, or
		// code 4 when the body doesn't parse.
		notifyOrder(pairs, typedHandler);
	}
	
	/**
	 * Every key is read with getString, so a body missing any of the eight fields throws
	 * JSONException, and createOrder then falls back to code 4.
	 */
	private OftenUse parseOftenUse(String resultJson,Handler handler) throws JSONException {
		OftenUse oftenUse =new OftenUse();
		JSONObject json=new JSONObject(resultJson);
		oftenUse.setCardid(json.getString("idnum"));
		oftenUse.setCardtypeval(json.getString("cardtypeval"));
		oftenUse.setCardtype(json.getString("cardtype"));
		oftenUse.setEmail(json.getString("email"));
		oftenUse.setId(json.getString("id"));
		oftenUse.setMobile(json.getString("phonenum"));
		oftenUse.setName(json.getString("name"));
		oftenUse.setVipid(json.getString("userid"));
		return oftenUse;
	}
	
	/**
	 * 解析我的常用乘机人列表
	 * 
	 * @param resultJson
	 * @param handler
	 * @return
	 * @throws JSONException 
	 */
	private OftenUseChange parseOftenUseChange(String resultJson, Handler handler) throws JSONException    {
		OftenUseChange resultObj=new OftenUseChange();
		JSONObject json=new JSONObject(resultJson);
		// pagecount, pis and cardtypelist are all required; if any is missing, the JSONException
		// reaches notifyOrder, which reports code 4.
		int sumPage=json.getInt("pagecount");
		JSONArray pisArray=json.getJSONArray("pis");
		JSONArray cardArray=json.getJSONArray("cardtypelist");
		ArrayList<OftenUse> oftenUses = new ArrayList<OftenUse>();
		ArrayList<CardTypeList> cardTypes=new ArrayList<CardTypeList>();
		
		if(pisArray.length()!=0){
			for(int i=0;i<pisArray.length();i++){
				JSONObject o=pisArray.getJSONObject(i);
				OftenUse use=new OftenUse();
				// A literal "null" string for idnum leaves the card id unset instead of storing
				// the word.
				if (!"null".equals(o.getString("idnum"))) {
					use.setCardid(o.getString("idnum"));// 证件号码(票)
				}
				use.setId(o.getString("id"));// ID
				use.setName(o.getString("name"));// 姓名
				use.setCardtype(o.getString("cardtype"));// 证件类型(票)
				// optString lets cardtypeval be absent, yielding an empty string rather than
				// failing the whole list.
				use.setCardtypeval(o.optString("cardtypeval"));//证件值名
				use.setEmail(o.getString("email"));// 电子邮箱
				use.setMobile(o.getString("phonenum"));// 手机号码(票)
				// Every listed passenger starts with a premium count of "1".
				use.setPremiumcount("1");
				oftenUses.add(use);
			}
			return buildOftenUseChange(cardArray, cardTypes, sumPage, oftenUses);
		}else {
			// With an empty pis array the result's passenger list is null, not an empty list, so
			// receivers must check for null; card types and page count are still filled.
			return buildOftenUseChange(cardArray, cardTypes, sumPage, null);
		}
	}
	 
	/**
	 * Fills the caller's cardTypes list from cardArray, then sets it, the passengers and the page
	 * count on a new OftenUseChange; an empty cardArray gives an empty card-type list.
	 */
	private OftenUseChange buildOftenUseChange(JSONArray cardArray,ArrayList<CardTypeList> cardTypes,int sumPage,ArrayList<OftenUse> oftenUses) throws JSONException {
		OftenUseChange resultObj=new OftenUseChange();
		for(int i=0;i<cardArray.length();i++){
			JSONObject c=cardArray.getJSONObject(i);
			CardTypeList typeList=new CardTypeList();
			typeList.setCardtypeid(c.optString("cardtypeid"));
			typeList.setCardtypeval(c.optString("cardtypeval"));
			cardTypes.add(typeList);
		}
		resultObj.setCardTypeLists(cardTypes);
		resultObj.setOftenUses(oftenUses);
		resultObj.setCount(sumPage);
		return resultObj;
	}

	@Override
	protected void createOrder(List<NameValuePair> pairs, Handler handler) {
		// On the body callback the error message for the loading text is sent first, then the body
		// is parsed.
		future=requester.execute(1, CoachUrls.addPassengerUrl, pairs, new ResultCallback() {
					final String loadingText = "保存中";
					@Override
					public void onCancel() {
						sendErrorMessage(handler, loadingText);
						showNetworkBusy();
					}

					@Override
					public void onFailure(String content) {
						sendErrorMessage(handler, loadingText);
						try {
							// The catch takes any Exception, not just JSONException, so every
							// parse failure ends as code 4 through handleJsonList.
							OftenUse oftenUse=parseOftenUse(content, handler);
							Message message = Message.obtain();
							message.obj = oftenUse;
							message.what = 3;
							handler.sendMessage(message);
						} catch (Exception e) {
							handleJsonList(handler, content,4);
						}
					}

					@Override
					public void onSuccess() {
						sendSuccessMessage(handler, loadingText);
					}
				});
	}
	@Override
	protected void notifyOrder(List<NameValuePair> pairs, Handler handler) {
		future=requester.execute(0, CoachUrls.passengerListUrl, pairs, new ResultCallback() {
						final String loadingText = "刷新数据中";

						@Override
						public void onCancel() {
							sendErrorMessage(handler, loadingText);
							showNetworkBusy();
						}

						@Override
						public void onFailure(String content) {
							sendErrorMessage(handler, loadingText);
							// The error message for the loading text goes out before this check,
							// so a cancelled load still sends it but no list.
							if (requester.isCancelled()) {
								return;
							}
							try {
								OftenUseChange oftenUseChange = parseOftenUseChange(content, handler);
								Message message = Message.obtain();
								message.obj = oftenUseChange;
								message.what = 3;
								handler.sendMessage(message);
							} catch (JSONException e) {
								handleJsonList(handler, content,4);
							} 
						}

						@Override
						public void onSuccess() {
							sendSuccessMessage(handler, loadingText);
						}
					});
	}
	@Override
	protected void checkOrder(List<NameValuePair> pairs, Handler handler) {
		// Uses ProgressCallback rather than an inline callback, so a null handler is tolerated on
		// this path.
		future=requester.execute(1, CoachUrls.deletePassengerUrl, pairs,
				new ProgressCallback("删除中",handler));
	}
	@Override
	protected void submitPayment(List<NameValuePair> pairs, Handler handler) {
		future=requester.execute(1, CoachUrls.updatePassengerUrl, pairs, new ResultCallback() {

			@Override
			public void onCancel() {
				sendErrorMessage(handler, "保存中");
				showNetworkBusy();
			}

			@Override
			public void onFailure(String content) {
				sendErrorMessage(handler, "保存中");
				// The update outcome goes through handleJsonObject with 3 as the result code and 4
				// as the fallback.
				handleJsonObject(handler, content, 3,4);
			}

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, "保存中");
			}
		});
	}
	@Override
	public void cancelTask(boolean mayInterruptIfRunning) {
		requester.cancelTask(mayInterruptIfRunning);
	}
	
	/**
	 * Reusable callback that tolerates a null handler: every handler message is skipped when
	 * handler is null.
	 */
	class ProgressCallback implements ResultCallback {

		private String loadingText;
		private Handler handler;

		public ProgressCallback(String loadingText, Handler handler) {
			this.handler = handler;
			this.loadingText = loadingText;
		}

		@Override
		public void onCancel() {
			
			if (handler != null) {
				sendErrorMessage(handler, loadingText);
			}
			// Sits outside the null check, so the busy notice shows even when no handler listens.
			showNetworkBusy();
		}

		@Override
		public void onFailure(String content) {
			if (handler != null) {
				sendErrorMessage(handler, loadingText);
				handleJsonObject(handler, content,3,4);
			}
				
		}

		@Override
		public void onSuccess() {
			if (handler != null) {
				sendSuccessMessage(handler, loadingText);
			}
		}
	}

}
