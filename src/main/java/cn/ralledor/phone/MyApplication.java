/*
 * Sets up the app process and keeps static state that screens share. Startup runs in two
 * overrides. a() installs a startup crash handler, initialises the map SDK and sets up crash log
 * upload. d() opens storage and starts the other modules, records a device id and clears cached
 * tables after a version upgrade; it then syncs saved passengers for a logged-in user and, when a
 * network is up, starts location and fetches server parameters. Results are written to CoachState
 * fields, and other code posts UI work to a static Handler through showToast and postMessage,
 * which need appContext or activeContext to be set first.
 */
package cn.ralledor.phone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.bean.ClientInfo;
import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.app.util.CrashHandler;
import cn.ralledor.phone.app.util.StartupCrashHandler;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.ModuleInitializer;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.bean.NoticeBean;
import cn.ralledor.phone.coach.order.api.OftenUseService;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OftenUseChange;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.coach.ticket.bean.BusLine;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.net.UpdateChecker;
import cn.ralledor.phone.user.account.LoginService;
import cn.ralledor.phone.user.bean.VipUser;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.ta.b_2;
import com.ta.f.a.a_2;
import com.ta.f.b.c_2;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends b_2{
	private static Context appContext = null;
	private static Context activeContext = null;
	public static String macAddress="";
	private static PreferencesStore dbHelper=null;
	private static Gson gson=new Gson();
	private static Toast toast;
	private static TextView toastView;
	private static TipDialog orderDialog;
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that first loads
	 * this class. Message 200 shows a call dialog on activeContext, 0 shows its text in a custom
	 * toast, and any other code only builds the toast view ahead of time.
	 */
	private static Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
		switch (msg.what) {
            case 200:// 服务器错误，提示拨打客服电话
				// The dialog is built once and kept, so while orderDialog is non-null a later 200
				// message shows nothing new.
				if (orderDialog == null) {
					orderDialog = new TipDialog(
							activeContext,
							"",
							"服务器错误，拨打客服电话咨询！",
							new String[] { "马上拨打" },
							new View.OnClickListener[] { new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									// 指定intent的action为Intent.ACTION_CALL
									intent.setAction("android.intent.action.CALL");
									// 设置intent的data为客服电话号码
									intent.setData(Uri.parse("tel:40000-00000"));
									// 启动intent对应的activity
									activeContext.startActivity(intent);
									orderDialog.dismiss();
								}
							} });
					orderDialog.show();
				}
				break;
			case 0:
				String text = (String) msg.obj;
				// The toast and its TextView are created lazily and reused, so each message
				// replaces the text of one toast instead of stacking new ones.
				if (toast == null) {
					toast = new Toast(appContext);
					toastView = new TextView(appContext);
					toastView.setTextColor(Color.WHITE);
					toastView.setPadding(5, 5, 5, 5);
					toastView.setBackgroundResource(R.drawable.toast_bg);
					toast.setView(toastView);
				}
				// A null obj, as from showToast(null) or postMessage(0), shows the fallback
				// no-data message instead.
				if (text != null) {
					toastView.setText(text);
				} else {
					text = "服务器没有返回数据";
					toastView.setText(text);
				}

				if (text.length() > 5) {
					toast.setDuration(Toast.LENGTH_SHORT);
				} else {
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
				break;

			default:
				// 其他消息只预先创建Toast
				if (toast == null) {
					toast = new Toast(appContext);
					toastView = new TextView(appContext);
					toastView.setTextColor(Color.WHITE);
					toastView.setPadding(5, 5, 5, 5);
					toastView.setBackgroundResource(R.drawable.toast_bg);
					toast.setView(toastView);
				}
				break;
			}
		}
	};
	/*
	 * 私有函数
	 */
	private void doNothing() {
 
	}

 
 	@Override
	protected void a() {
		// Installed first so that a crash in the later startup steps is caught; initManager
		// afterwards passes a CrashHandler to a(...).
		Thread.setDefaultUncaughtExceptionHandler(new StartupCrashHandler());
		SDKInitializer.initialize(getApplicationContext());
		resetBuffer();
		initManager();	 	
	}
	public static void setActiveContext(Context context){
		activeContext=context;
	}
	private static LocationClient locationClient;
	/**
	 * 
	 * 定位参数设置
	 */
	private static void configureLocation() {
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");// 设置addtype，返回具体的位置信息
		option.setPriority(LocationClientOption.NetWorkFirst); // 设置网络优先
		option.setScanSpan(3000);// 扫描间隔
		option.disableCache(true);// 关闭缓存机制
		locationClient.setLocOption(option);
	}
	public static class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a network fix that carries both a province and a city changes state. The
			// province goes to CoachState.returnDate, the city goes to payType and lastLocation,
			// and the client is stopped, which ends the 3000 ms repeat. GPS fixes change no state
			// and leave the client running.
			if (location == null)
				return;
			StringBuffer sb = new StringBuffer(256);

			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				if (location.getProvince() != null
						&& location.getCity() != null) {
					String address = location.getProvince();
					String city = location.getCity();
					CoachState.returnDate = address;
					CoachState.payType = city;
					Log.v("mSystem", "定位后获取到的城市：" + city);
					CoachState.lastLocation = city;
					locationClient.stop();
				}
			}
		}
	}
	public void openDatabase() {
		c_2 db = c_2.a(this, "bus365_jx.db", 1, true);
		db.a();
		a(db);
	}
    
    public void initManager(){
    	// Sent in pipe-separated form, such as the list d() passes. Each returned entry's value is
    	// copied into the CoachState field for its code. Entries with other codes are skipped, and
    	// when a code repeats the last value wins.
    	appContext = getApplicationContext(); // the upload's requests read the preferences store
    	CrashHandler crashHandler = CrashHandler.getInstance(getApplicationContext());
    	a(crashHandler);
    	crashHandler.uploadPendingLogs();
    }
	/**
	 * Sends the pipe-separated codes to the server and, in the callback, copies each returned
	 * entry's value into the CoachState field that matches its code.
	 */
	public static void loadSystemConfig(String codes){
		LoginService login = new LoginService();
		login.getParameters(codes, new TypedHandler<ArrayList<HashMap<String,String>>>() {

			@Override
			protected void onResult(
					ArrayList<HashMap<String, String>> parameterList) {
				// A null or empty list only sets maxDays to 7, and every other field keeps its
				// earlier value.
				if (parameterList != null && parameterList.size() > 0) {
					for (int i = 0; i < parameterList.size(); i++) {
						// 008:可预订时间周期
						if ("008".equals(parameterList.get(i).get("code"))) {
							// Numeric codes go through Integer.valueOf or parseInt, so a
							// non-numeric value throws inside the callback and the remaining
							// entries are not read.
							CoachState.maxDays = Integer
									.valueOf(parameterList.get(i).get("value"));
						}  // 012:是否可以选择座位
						else if ("012".equals(parameterList.get(i).get(
								"code"))) {
							CoachState.seatType = Integer
									.valueOf(parameterList.get(i).get("value"));
						}// 007 每次查询最新的车票数目
						else if ("007".equals(parameterList.get(i).get("code"))) {
							CoachState.ticketCount = Integer.valueOf(parameterList.get(i).get("value"));
						}    // 015：查询车次，每页显示的数目
						else if ("015".equals(parameterList.get(i).get("code"))) {
							CoachState.pageSizeDefault =  Integer.valueOf(parameterList.get(i).get("value"));
						}    // 016:增加联系人，显示的行数
						else if ("016".equals(parameterList.get(i).get("code"))) {
							CoachState.seatCount =  Integer.valueOf(parameterList.get(i).get("value"));
						}    // 018:关于城市标记
						else if ("018".equals(parameterList.get(i).get("code"))) {
							CoachState.cityType =  Integer.valueOf(parameterList.get(i).get("value"));
						}
						// 020 查询方式：
						else if ("020".equals(parameterList.get(i).get("code"))) {
							CoachState.queryType =  Integer.parseInt(parameterList.get(i).get("value"));
						}
						// 031 出行日期：
						else if ("031".equals(parameterList.get(i).get("code"))) {
							CoachState.departDate = parameterList.get(i).get("value");
							// endDate is departDate with its hyphens removed, e.g. "12-34" gives
							// "1234".
							CoachState.endDate = CoachState.departDate.replace("-", "");
						}
						// 032 -:门票模糊查询
						else if ("032".equals(parameterList.get(i).get("code"))) {
							CoachState.filterText = parameterList.get(i).get("value");;
						}
						// 037 -票类型和语种查询
						else if ("037".equals(parameterList.get(i).get("code"))) {
							// Code 037 is the only entry that also reads the remark field, which
							// goes into CoachState.zone.
							CoachState.ticketStatus = Integer.valueOf(parameterList.get(i).get("value"));
							CoachState.zone = parameterList.get(i).get("remark");;
						}
						
					}
				}else{
					CoachState.maxDays = 7;
				}
				
			}

			@Override
			protected void onStringResult(String text) {

			}

			@Override
			protected void onOtherMessage(Message msg) {

			}

			@Override
			protected void onDataMessage(String data) {

			}

			@Override
			protected void onStatusMessage(String statusMessage) {

			}
		});	
	}
	/**
	 * 同步常用旅客
	 * 
	 */
	public static void syncOftenUses(final a_2 config) {
		OftenUseService oftenuse = new OftenUseService();
		oftenuse.loadOftenUses(
				config.a(VipUser.class).getUserid(),
				"1", "100", new TypedHandler<OftenUseChange>() {

					@Override
					protected void onOtherMessage(Message msg) {

					}

					@Override
					protected void onStatusMessage(String statusMessage) {

					}

					@Override
					protected void onResult(OftenUseChange t) {
						ArrayList<OftenUse> oftenuses = t.getOftenUses();
						// A null list leaves the stored rows untouched, while an empty list still
						// deletes them and inserts none.
						if (oftenuses != null) {
							EntityDao<OftenUse> dao = new EntityDao<OftenUse>(
									OftenUse.class);
							String uid = config.a(VipUser.class)
									.getUserid();
							// The card type list is saved as JSON under cardTypeListKey before the
							// rows are rewritten.
							config.a(
									CoachParamKeys.cardTypeListKey,
									new Gson().toJson(t
											.getCardTypeLists()));
							// Rows are deleted by vipid and each new row is stamped with the same
							// uid. Other users' rows stay, and repeated syncs don't pile up old
							// rows for this user.
							dao.delete("vipid=" + uid);
							for (OftenUse oftenUse : oftenuses) {
								oftenUse.setVipid(uid);
								dao.insert(oftenUse);
							}
							dao.initTable();
						}

					}

					@Override
					protected void onDataMessage(String data) {

					}

					@Override
					protected void onStringResult(String text) {
						Logger.error("findPassenger", text);
					}

				});

	}
	@Override
	protected void d() {
		// Must be set before initModules, initDbHelper and checkVersionUpgrade, since each of them
		// reads appContext.
		appContext = getApplicationContext();		
		doNothing();
		openDatabase();
		dbHelper = PreferencesStore.getInstance(appContext);
		// The store is opened only when it isn't ready yet, the same check initDbHelper makes.
		if (!dbHelper.isReady()) {
			dbHelper.open();
		}
		initModules();
		macAddress = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// When the MAC address is null or blank, the current time in milliseconds is used as the
		// device id string instead.
		if (macAddress == null || macAddress.trim().length() == 0) {
			macAddress = String.valueOf(System.currentTimeMillis());
		}
		//查询版本信息，版本升级后需要清空数据
		MyApplication.checkVersionUpgrade();
		
		VipUser vip=dbHelper.a(VipUser.class);
		// A user counts as logged in only when the stored userid is non-empty and not "0"; only
		// then are saved passengers synced.
		CoachState.isLoaded=(TextUtils.isEmpty(vip.getUserid())||"0".equals(vip.getUserid()))?false:true;
		if(CoachState.isLoaded){
			syncOftenUses(dbHelper);
		}
		
		//如果网络不好，则不进行定位获取城市
		ConnectivityManager conn =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both checks allow for getNetworkInfo returning null when an interface is absent.
		// Location and parameter loading run only if wifi or mobile data is connected or
		// connecting.
		boolean isWIfi =conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		boolean isGPRS=conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		if (isWIfi || isGPRS) {
			startLocation();//定位
			// 系统配置
			loadSystemConfig("007|008|012|015|016|018|020|031|032|037");			
		}
	}
	/**
	 * 开始定位
	 */
	public void startLocation(){
		// A new client is created on each call and stored in the static field, because the
		// listener and configureLocation both reach it through that field.
		locationClient = new LocationClient(getApplicationContext());
		// 设置监听器
		locationClient.registerLocationListener(new LocationListener());
		// 配置定位参数
		MyApplication.configureLocation();
		// 开始定位请求
		locationClient.start();
	}
	/**
	 * Posts only when activeContext is set, because message 200 builds its dialog on that context.
	 */
	public static void postMessage(int msg){
		if(activeContext!=null){
			Message message = Message.obtain();
			message.what=msg;
			messageHandler.sendMessage(message);			
		}
	}
	/**
	 * 取得设备等信息
	 * @return
	 */
	public static String getClientInfoJson(){
		// Builds JSON in which osinfo is "android " plus the release, computerinfo is the
		// manufacturer and model joined by a space, and clienttype is fixed to "1".
		String version=Build.VERSION.RELEASE;
     	String model = Build.MODEL;

     	String manufacturer = Build.MANUFACTURER;

     	String computerInfo=manufacturer + " " + model;
     	
     	ClientInfo info=new ClientInfo();
     	info.setOsinfo("android " +version);
     	info.setComputerinfo(computerInfo);
     	info.setClienttype("1");
		return gson.toJson(info);
	}
	private static void resetBuffer(){
		final char [] array = new char []{'\0'};
		for(int i=0;i<array.length;i++){
			array[array.length-i-1] = 0;
		}
	}
	/**
	 * Reassigns the shared static dbHelper from appContext, so appContext must be set first. The
	 * store is opened only when not ready, so repeated calls reuse an open store.
	 */
	public static PreferencesStore initDbHelper(){
		dbHelper=PreferencesStore.getInstance(appContext);
		if (!dbHelper.isReady()) {
			dbHelper.open();
		}
		return dbHelper;
	}
	public static void setAppContext(Context context){
		appContext=context;
	}
	public static void setOrderStatusText(String orderStatus,TextView tv){
		// Status 2 and 7 share one text, as do 3 and 5; any other value, including null, leaves tv
		// unchanged.
		if("1".equals(orderStatus)){
			tv.setText(R.string.order_status_wancheng);
		}else if("2".equals(orderStatus)||"7".equals(orderStatus)){
			tv.setText(R.string.order_status_shibai);
		}else if("3".equals(orderStatus)||"5".equals(orderStatus)){
			tv.setText(R.string.order_status_chaoshi);
		}else if("4".equals(orderStatus)){
			tv.setText(R.string.order_status_quxiao);
		}else if("6".equals(orderStatus)){
			tv.setText(R.string.order_status_chuli);
		}else if("0".equals(orderStatus)){
			tv.setText(R.string.order_status_jianli);
		}
	}
	public static void initModules() {
		// Every initializer reads appContext, so this must run after it is set.
		ModuleInitializer.initAnalytics(appContext);
		ModuleInitializer.initImageLoader(appContext);
		ModuleInitializer.initPush(appContext);
		ModuleInitializer.initUpdater(appContext);
		ModuleInitializer.initShare(appContext);
	}
	//获取当前的客户端的版本号
	public static String getVersionName(Context appContext){
		// Stays null when the package lookup fails; the stack trace is printed and null is
		// returned.
		String version=null;
        try {  
            PackageInfo pi=appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);  
            version = pi.versionName;    
         } catch(PackageManager.NameNotFoundException e) { e.printStackTrace(); }     
		return version;
		
	}
	//在preferences里面保存有一个属性：lastCleasrVersion，保存上次清理时的版本号
	//客户端版本号比上次的版本号高时，清除本地表格
	public static void checkVersionUpgrade() {
		// Goes through initDbHelper so the store is open even when this is called outside d().
		PreferencesStore dbHelper=MyApplication.initDbHelper();
		String lastVersion= dbHelper.getString("lastCleasrVersion", "1.0");
		Log.i("NEW", "输出上一次版本号:"+lastVersion);
		//---------------获取当前的版本号----------------
		String currentVersion = MyApplication.getVersionName(appContext);
		Log.i("NEW", "输出当前版本号:"+currentVersion);
		//定义清空大表可以采用的策略，"1" 清除
		String []clearStrategy={"1","1","1","1"};
		String newVersion=StringUtils.formatVersion(currentVersion);
		// Compared part by part as numbers, as the update check does: "1.10" beats "1.9".
		// When nothing is stored yet, "1.0" is used, so the first run of any higher version clears
		// the tables.
		if(UpdateChecker.compareVersions(newVersion, lastVersion)>0){
			clearTables(clearStrategy);
			// The version is stored only after the tables are cleared, so the clear runs once per
			// upgrade; the unformatted currentVersion is what gets saved.
			dbHelper.a("lastCleasrVersion", currentVersion);
		}
	}

	/**
	 * Each index of strategy selects one table: 0 bus lines, 1 saved passengers, 2 notices, 4 push
	 * messages, while 3 clears nothing. A table is reset and reinitialised only when its entry is
	 * "1".
	 */
	public static void clearTables(String[] strategy){                                                    
		for(int i=0;i<strategy.length;i++){
			String s=strategy[i];
			switch(i){
			case 0:
				if("1".equals(s)){
					EntityDao<BusLine> busLineDao = new EntityDao<BusLine>(BusLine.class);
					busLineDao.resetTable();
					busLineDao.initTable();
				}
				break;
			case 1:
				if("1".equals(s)){
					EntityDao<OftenUse> oftenUseDao = new EntityDao<OftenUse>(OftenUse.class);
					oftenUseDao.resetTable();
					oftenUseDao.initTable();
				}
				break;
			case 2:
				if("1".equals(s)){
					EntityDao<NoticeBean> noticeDao = new EntityDao<NoticeBean>(NoticeBean.class);
					noticeDao.resetTable();
					noticeDao.initTable();
				}
				break;
			case 3:
				break;
			case 4:
				if("1".equals(s)){
					EntityDao<PushMessage> pushMsgDao = new EntityDao<PushMessage>(PushMessage.class);
					pushMsgDao.resetTable();
					pushMsgDao.initTable();
				}
				break;
			}
		}
	}
	public static void showToast(String text) {
		// Posts only once appContext is set, since the handler builds the toast from it.
		if(appContext!=null){
			Message message = Message.obtain();
			message.what=0;
			message.obj=text;
			messageHandler.sendMessage(message);			
		}
	}
}
