/*
 * Handles callbacks from the Frontia push receiver base class. Successful bind and unbind results
 * are saved as an onBind flag in a PreferencesStore that is fetched from MyApplication when first
 * needed. A clicked notification is turned into a PushMessage row and announced by a broadcast
 * that raises the message count. The tag, list and message callbacks do nothing or only log.
 */
package cn.ralledor.phone.app.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.net.PreferencesStore;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onNotificationClicked在此处理通知栏消息点击后的动作
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver{
	/**
	 * Fetched on the first successful bind or unbind result and reused afterwards by this receiver
	 * instance.
	 */
	private PreferencesStore bindCallback;
	/**
	 * 保存推送消息
	 * 
	 */
	public void savePushMessage(Context context,String desc, String title,String customContent){
		String pushTime = null;
		PushMessage pushMessage = new PushMessage();
		//解析服务器推送时间
		try {
			// The server time is read only when custom content is present; otherwise pushTime
			// stays unset on the message.
			if(!TextUtils.isEmpty(customContent)){
			JSONObject json = new JSONObject(customContent);
			pushTime = json.getString("createtime");
			Log.v("xxxxx", "服务器时间："+pushTime);
			pushMessage.setPushTime(pushTime);
			}
		} catch (JSONException e) {
			// Custom content that is not JSON or lacks createtime aborts the save with a
			// RuntimeException, so nothing is stored or broadcast.
			throw  new RuntimeException("推送时间格式异常");
		}
		pushMessage.setPushMsg(desc);			//推送消息
		// Delete and detail times both come from the clock at save time, one formatted as text and
		// one as epoch milliseconds.
		pushMessage.setDeleteTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));		//消息删除时间
		pushMessage.setDetailTime(System.currentTimeMillis() + "");	//消息详情保存时间
		pushMessage.setTitle(title);
		pushMessage.setFirst(1);				//设置消息为第一个查看状态
		EntityDao<PushMessage> dao=new EntityDao<PushMessage>(PushMessage.class);
		dao.insert(pushMessage);
		dao.initTable();
		//通知消息数加一
		context.sendBroadcast(new Intent("cn.ralledor.phone.count"));
}
	/**
	 * 绑定请求的结果通过onBind返回。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		Log.v("mSystem", "绑定百度推送服务");
		// Error code 0 means success; failed binds leave the stored flag untouched.
		if (errorCode==0) {
			if (bindCallback==null) {
				bindCallback=MyApplication.initDbHelper();
			}
			bindCallback.putBoolean("onBind", true);
		}
		
	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2,
			String arg3) {
		Logger.info("push", "onDelTags+++++++++++执行");
	}

	@Override
	public void onMessage(Context arg0, String arg1, String arg2) {

	}

	/**
	 * 通知点击后的处理函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param desc
	 *            推送的通知的描述
	 * @param customContent
	 *            自定义内容
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String desc, String customContent) {
		Log.v("xxxxx", "自定义内容格式:++++++++"+customContent);
		//将收到的每条通知保存数据库
		savePushMessage(context,desc,title,customContent);
	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		Logger.info("push", "onSetTags+++++++++++执行");
	}

	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {
		Logger.info("push", "onDelTags+++++++++++执行");
		// The second argument is the result code; only 0 clears the flag.
		if (arg1==0) {
			if (bindCallback==null) {
				bindCallback=MyApplication.initDbHelper();
			}
			bindCallback.putBoolean("onBind", false);
		}
	}
}
