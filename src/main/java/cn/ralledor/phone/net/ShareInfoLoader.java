package cn.ralledor.phone.net;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.festicity.bean.Description;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分享内容及参数信息
 * 
 */
public class ShareInfoLoader extends AbstractRequestTask{
	
	/**
	 * One client is shared by every request this loader makes, and doGet checks its cancelled
	 * flag, so cancelling it drops the results of later share-info requests too.
	 */
	HttpRequestTask client=new HttpRequestTask();
	
	/**
	 * 根据urlcode来获取分享信息
	 * @param urlcode
	 */
	public void requestShareInfo(String urlcode,final TypedHandler<String> handler){
		// The result arrives on the handler. Each "102" entry sends what=3 with the update time in
		// obj, and failure sends what=4. "104" entries only update CoachState.shareBean and send
		// nothing.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", urlcode));
		this.doGet(params,handler);
	};
	
	@Override
	protected void doGet(List<NameValuePair> params, final Handler handler) {
		ResultCallback tk=new ResultCallback() {
			
			@Override
			public void onCancel() {
				Message msg=Message.obtain();
				msg.what=4;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String result) {
				// When cancelled, no message is sent at all, so the handler gets neither 3 nor 4.
				if(client.isCancelled())
				{ return;}
				try {
					// 解析json结果
					JSONArray ja = new JSONArray(result);
					// Entries are handled in order and codes other than "104" and "102" are
					// ignored. For a "102" entry the handler gets 222 before 3.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						String code = jo.getString("code");
						if ("104".equals(code)) {
							String share_result_json = jo.getString("description");
							JSONObject shareObject = new JSONObject(share_result_json);
							//分享结果，重新设置分享信息
							CoachState.shareBean.setTitle(shareObject.getString("title"));
							// The link is appended directly to the text, so des "Go" with href "x"
							// gives content "Gox".
							CoachState.shareBean.setContent(shareObject.getString("des")+shareObject.getString("href"));
								CoachState.shareBean.setShareurl(shareObject.getString("href"));
						}else if("102".equals(code)){
							//地图信息  update_time:更新时间 description:json串
							String update_time=  parseDescriptionList(jo.toString(), handler);
							//通知地图刷新
							Message msg=Message.obtain();
							msg.obj=update_time;
							msg.what=3;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					// Entries handled before the failing one keep their updates to CoachState.
					handleJsonList(handler, result,4);
				}
			}
			
			@Override
			public void onSuccess() {
			}
		};
		client.execute(0, CoachUrls.apiHost + CoachUrls.phoneParamUrl,params, tk);
	};

	/**
	 * json串 地图信息 解析
	 * @param str
	 * @return 返回 updatetime
	 * @throws JSONException
	 */
	private String parseDescriptionList(String str, Handler handler)
			throws JSONException {
		String update_time="";
		// The list is cleared before parsing, so a parse error leaves it empty or only partly
		// filled.
		CoachState.descriptionList.clear();
		JSONObject jsonObject = new JSONObject(str);
		// Single quotes become double quotes so the description parses as JSON. An apostrophe
		// inside a value changes too.
		String description=jsonObject.getString("description").replace("'", "\"");
		JSONArray ja = new JSONArray(description);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Description des=new Description();
			String img=jo.getString("img");
			// An img of "a1" becomes imageBaseUrl + "a1.png".
			des.setImage(CoachUrls.imageBaseUrl+img+".png");
			des.setTitle(jo.getString("title"));
			des.setUrl(jo.getString("url"));
			// These keys are optional and are left unset when absent. A missing img, title or url
			// throws.
			if(jo.has("des")) des.setDes(jo.getString("des"));
			if(jo.has("show")) des.setShow(jo.getString("show"));
			if(jo.has("sharetitle")) des.setSharetitle(jo.getString("sharetitle"));
			if(jo.has("shareshow")) des.setShareShow(jo.getString("shareshow"));
			CoachState.descriptionList.add(des);
		}
		// This is read after the list is filled, so a missing updatetime throws with the list
		// already replaced.
		update_time=jsonObject.getString("updatetime");
		//将paramvalue存入CoachState中
		CoachState.endStation=jsonObject.getString("paramvalue");
		//通知刷新小站点
		handler.sendEmptyMessage(222);
		return update_time;
	}

	/**
	 * 根据code 组装请求参数，不发送请求
	 * @param paramcode
	 * @param handler
	 */
	public void requestParamsByCode(String paramcode,final TypedHandler<String[]> handler)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", paramcode));
	}
	
	/**
	 * 根据code 取出code下第一条 description::进行解析返回信息
	 * @param code
	 * @param handler
	 */
	public void requestDescriptionByCode(String code,final TypedHandler<String> handler)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		this.doPost(params, handler);
	}
	/**
	 * 根据code 取出code下第一条 description::进行解析返回信息
	 * @param params
	 * @param handler
	 */
	@Override
	protected void doPost(List<NameValuePair> params,final Handler handler) {
		// Only the first array element's description is used. An empty array or a missing key
		// sends what=4 with obj "".
		ResultCallback htk=new ResultCallback() {
			
			@Override
			public void onCancel() {
				//网络加载异常
				Message msg=Message.obtain();
				msg.obj="";
				msg.what=4;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String result) {
				try {
					// 解析json结果 
					JSONArray ja = new JSONArray(result);
					//取出第一条数据中的解析值即可
					String result_value=((JSONObject) ja.get(0)).getString("description");
					Message msg=Message.obtain();
					msg.obj=result_value;
					msg.what=3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					//参数有误
					Message msg=Message.obtain();
					msg.obj="";
					msg.what=4;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onSuccess() {
			}
		};
		client.execute(0, CoachUrls.apiHost + CoachUrls.phoneParamUrl,params, htk);
	}

	/**
	 * 根据code 取出code下第一条 description::进行解析返回信息 静默处理，无异常提醒
	 * @param code
	 * @param handler 返回msg.obj 为string
	 */
	public void requestFirstDescriptionQuietly(String code,final TypedHandler<String> handler)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		// Failures and parse errors are only logged, so the handler hears only of success, as
		// what=3.
		ResultCallback htk=new ResultCallback() {
			@Override
			public void onSuccess() {	}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFailure(String result) {
				try {
					// 解析json结果 
					JSONArray ja = new JSONArray(result);
					//取出第一条数据中的解析值即可
					String result_value=((JSONObject) ja.get(0)).getString("description");
					Message msg=Message.obtain();
					msg.obj=result_value;
					msg.what=3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Logger.error("getOneParams",e.getMessage());
				}
			}
		};
		client.execute(0, CoachUrls.apiHost + CoachUrls.phoneParamUrl,params, htk);
	}
	
}
