/*
 * Sets up the app at startup: it initializes third-party SDKs, opens the local stores, sets a
 * login flag from the stored VipUser, and starts location updates and a server parameter request
 * when a network is up. Static fields hold the contexts, the store helper, the location client and
 * one shared Handler. Other classes reach this state through static methods. setContext and
 * setAppContext must run before sendMessage and sendObjMessage, or those calls do nothing.
 */
package cn.ralledor.jxphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralledor.jxphone.prefs.ConfigStore;
import cn.ralledor.jxphone.bean.ClientInfo;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.server.LoginServer;
import cn.ralledor.jxphone.server.OftenUseServer;
import cn.ralledor.jxphone.util.StartupHelper;
import cn.ralledor.jxphone.view.TipDialog;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.ta.f.a.a;
import com.ta.f.b.e;

public class MyApplication extends com.ta.b_2
{
  static Context context;
  /**
   * Set in d(). If Wi-Fi reports no address, it holds the current time in milliseconds as a
   * string, so it is not left blank.
   */
  public static String macAddress = "";
  private static ConfigStore dbHelper;
  static Context appContext;
  static TipDialog loadingDialogA;
  static TipDialog loadingDialogB;
  static TextView statusText;
  static Toast toast;
  static LocationClient locationClient;
  /**
   * Receives the messages from both sendMessage and sendObjMessage. sendObjMessage always uses
   * what 0 and puts a String in obj.
   */
  private static Handler messageHandler = new AppMessageHandler();

  private static void clearBuffer() {
    char[] arrs = new char[1];
    for (int i = 0; i < 1; i++)
    	arrs[0 - i] = '\0';
  }

  /**
   * Returns without posting while context is null.
   */
  public static void sendMessage(int id) {
    if (context == null) {
      return;
    }
    Message msg = Message.obtain();
    msg.what = id;
    messageHandler.sendMessage(msg);
  }

  public static void setContext(Context con) {
    context = con;
  }

  /**
   * Sends the stored VipUser's id to OftenUseServer.queryList with fixed arguments. The callback
   * gets the same store it was read from.
   */
  public static void loadVipUserInfo(a db) {
    new OftenUseServer().queryList(db.a(VipUser.class).getUserid(), "1", "100", new VipUserCallback(db));
  }

  /**
   * codes is a pipe-separated list, as in the call from d().
   */
  public static void fetchServerData(String codes)
  {
    new LoginServer().queryParams(codes, new ParamCallback());
  }

  /**
   * Two pairs of statuses share a string resource: 2 with 7, and 3 with 5. Any status not listed,
   * null included, leaves tv unchanged.
   */
  public static void setStatusText(String status, TextView tv){
    if ("1".equals(status)) {
      tv.setText(2131165254);
    }else if (("2".equals(status)) || ("7".equals(status))) {
      tv.setText(2131165257);
    }else if (("3".equals(status)) || ("5".equals(status))){
      tv.setText(2131165255);
    }else if ("4".equals(status)) {
      tv.setText(2131165256);
    }else if ("6".equals(status)) {
      tv.setText(2131165258);
    }else if ("0".equals(status))
      tv.setText(2131165259);
  }

  public static void setAppContext(Context con) {
    appContext = con;
  }

  public static void sendObjMessage(String ob) {
    if (appContext == null) {
      return;
    }
    Message msg = Message.obtain();
    msg.what = 0;
    msg.obj = ob;
    messageHandler.sendMessage(msg);
  }

  /**
   * For example, RELEASE "4.4" gives osinfo "android 4.4". String.valueOf turns a null
   * manufacturer into "null" and does not throw.
   */
  public static String buildClientInfoJson()
  {
    String osVersion = Build.VERSION.RELEASE;
    String osModel = Build.MODEL;
    String manufacturerFactory = Build.MANUFACTURER;
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.setOsinfo(new StringBuilder("android ").append(osVersion).toString());
    String computerinfo = new StringBuilder(String.valueOf(manufacturerFactory)).append(" ").append(osModel).toString();
    clientInfo.setComputerinfo(computerinfo);
    clientInfo.setClienttype("1");
    return com.a.a.a_2.a(clientInfo);
  }

  public static ConfigStore getDbHelper()
  {
    // Replaces the static field on every call. It depends on appContext, which d() sets first.
    dbHelper = ConfigStore.getInstance(appContext);
    if (!dbHelper.b())
      dbHelper.a();
    return dbHelper;
  }

  public static void initUtilHelpers()
  {
    StartupHelper.initCore(appContext);
    StartupHelper.initData(appContext);
    StartupHelper.initCache(appContext);
    StartupHelper.initFiles(appContext);
    StartupHelper.initSettings(appContext);
  }

  /**
   * Expects locationClient to exist already; startLocation creates it before calling this. Options
   * set: GPS on, bd09ll coordinates, a 3000 ms scan span, cache disabled.
   */
  private static void configureLocation()
  {
    LocationClientOption locationOption = new LocationClientOption();
    locationOption.setOpenGps(true);
    locationOption.setCoorType("bd09ll");
    locationOption.setServiceName("com.baidu.location.service_v2.9");
    locationOption.setAddrType("all");
    locationOption.setPriority(1);
    locationOption.setScanSpan(3000);
    locationOption.setPoiNumber(10);
    locationOption.disableCache(true);
    locationClient.setLocOption(locationOption);
  }

  @Override
  protected void a() {
    FrontiaApplication.initFrontiaApplication(this);
    clearBuffer();
    initCache();
    SDKInitializer.initialize(this);
  }

  public void initDatabase()
  {
    e db = e.a(this, "bus365.db", 1, Boolean.valueOf(true));
    db.a();
    loadVipUserInfo(db);
  }

  public void initCache()
  {
    LocalConfig db = LocalConfig.getInstance(getApplicationContext());
    db.a();
    loadVipUserInfo(db);
  }

  @Override
  protected void d()
  {
    appContext = getApplicationContext();
    // Looks up the Wi-Fi service by the literal name "wifi".
    macAddress = ((WifiManager)appContext.getSystemService("wifi")).getConnectionInfo().getMacAddress();
    if ((macAddress == null) || (macAddress.trim().length() == 0)) {
      macAddress = String.valueOf(System.currentTimeMillis());
    }
    initDatabase();
    dbHelper = getDbHelper();
    VipUser vipUser = dbHelper.a(VipUser.class);
    // A user id of "0" counts as logged out, the same as an empty one.
    AppConfig.loggedIn = ((!TextUtils.isEmpty(vipUser.getUserid())) && (!"0".equals(vipUser.getUserid())));
    if (AppConfig.loggedIn) {
      loadVipUserInfo(dbHelper);
    }
    ConnectivityManager connectivity = (ConnectivityManager)getSystemService("connectivity");
    // Types 1 and 0 are Wi-Fi and mobile.
    NetworkInfo wifiInfo = connectivity.getNetworkInfo(1);
    NetworkInfo mobileInfo = connectivity.getNetworkInfo(0);
    // Devices without a mobile radio report no mobile network info
    boolean wifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    boolean mobileConnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();

    // Connected or still connecting is enough. With no network, both location and the server fetch
    // are skipped, and nothing here retries them.
    if (wifiConnected || mobileConnected) {
      startLocation();
      fetchServerData("007|008|012|016|018|020|031|032");
    }
  }

  public void startLocation()
  {
    // Each call replaces the shared client.
    locationClient = new LocationClient(getApplicationContext());
    locationClient.registerLocationListener(new AppLocationListener());
    configureLocation();
    // Started only after its options are set, so the first fixes use them.
    locationClient.start();
  }
}
