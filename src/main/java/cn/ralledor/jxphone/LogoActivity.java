/*
 * Runs the splash screen: it shows the installed version, registers push notifications, asks the
 * server whether a newer version exists and, if one does, shows an update dialog that may or may
 * not be postponed. Results arrive asynchronously through three handler objects (version response,
 * APK download, general messages) that call back into this activity's package-private fields and
 * methods. The server settings step saves the returned code/value pairs into the shared
 * ConfigStore and then fetches the logo image on the task executor. goToSearch ends the splash by
 * opening the search screen and finishing this activity.
 */
package cn.ralledor.jxphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralledor.jxphone.prefs.ConfigStore;
import cn.ralledor.jxphone.bean.UpdataInfo;
import cn.ralledor.jxphone.download.Downloader;
import cn.ralledor.jxphone.config.AppPaths;
import cn.ralledor.jxphone.server.CityServer;
import cn.ralledor.jxphone.server.VersionServer;
import cn.ralledor.jxphone.ui.PhoneScheduleSearchActivity;
import cn.ralledor.jxphone.ui.handler.ResponseHandler;
import cn.ralledor.jxphone.util.LogUtil;
import cn.ralledor.jxphone.util.TaskExecutor;
import cn.ralledor.jxphone.util.ValidateUtils;
import cn.ralledor.jxphone.util.MetaDataUtil;

import com.b.a.c.b.d;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import java.io.File;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoActivity extends Activity
{
  TextView update_tex;
  private SharedPreferences spn;
  ProgressBar mProgress;
  /**
   * Reset in onResume, so it marks the most recent time the screen became visible rather than when
   * it was created.
   */
  long startTime = System.currentTimeMillis();
  boolean isUpdate = false;
  /**
   * Set once the update dialog is shown; onResume checks it so returning to the screen does not
   * start another version check and stack a second dialog.
   */
  boolean showDialog = false;
  Dialog dialog;
  private String description;
  private VersionServer appUpdateServer;
  TextView update_total;
  Downloader downloader;
  private boolean first;
  /**
   * Built once when the class loads, from AppPaths.baseUrl plus a fixed relative APK path.
   */
  public static String apkDownloadPath = new StringBuilder(String.valueOf(AppPaths.baseUrl)).append("public/phoneClient/JXLWSP.apk").toString();
  private CityServer cityIndexServer;
  private int versionCode;
  private ConfigStore preferenceHandle;
  private String appName;
  private Notification notification;
  private void setupPush()
  {
	// Push work is started again when the stored "onBind" flag is false or the push service
	// reports itself disabled.
	boolean flag = MyApplication.q().b(0).b("onBind", false);	
	if(!flag || !PushManager.isPushEnabled(getApplicationContext()))
	{
	  PushManager.startWork(getApplicationContext(), 0, MetaDataUtil.getMetaValue(this, "api_key"));
	}
	CustomPushNotificationBuilder cbuilder =  new CustomPushNotificationBuilder(this,2130903071, 2131296436, 2131296437, 2131296438);
	cbuilder.setNotificationFlags(16);
	cbuilder.setNotificationDefaults(3);	
	cbuilder.setStatusbarIcon(getApplicationInfo().icon);
	cbuilder.setLayoutDrawable(2130837569);	
	// Registers the custom layout builder under id 1, after startWork, on every splash launch.
	PushManager.setNotificationBuilder(this, 1,cbuilder);
  }

  private void showUpdateDialog(UpdataInfo info) {
    // Stays 16 when the server's important-tip value is not an integer, because the parse failure
    // is swallowed.
    int flag = 16;
    // downloadHandler is assigned in its field initializer, so it is already non-null when this
    // runs.
    downloader = new Downloader(apkDownloadPath, downloadHandler);
    TaskExecutor.getInstance().execute(new UpdatePrepareTask(this));
    // The downloaded APK goes to the external storage root, named after the app_name string
    // resource, e.g. "<root>/<appname>.apk".
    String path = Environment.getExternalStorageDirectory() + "/" + getString(2131165184) + ".apk";
    // Turns literal backslash-n sequences from the server text into real line breaks, so "a\nb"
    // shows as two lines.
    description = info.getDescription().replace("\\n", "\n");
    String importantTip = info.getImportanttip();
    try{
    	flag = Integer.valueOf(importantTip);
    }catch(Exception e){}  
    dialog = new Dialog(LogoActivity.this, 2131230731);
    
    View view =  LayoutInflater.from(this).inflate(2130903111, null);
    dialog.setContentView(view);
    // The dialog cannot be closed with the back key or an outside touch; only the buttons end it.
    dialog.setCancelable(false);
    
    TextView tvTitle = (TextView)dialog.findViewById(2131296289);
    TextView tvDescription = (TextView)dialog.findViewById(2131296609);
    mProgress = (ProgressBar)dialog.findViewById(2131296576);
    update_tex = (TextView)dialog.findViewById(2131296578);
    View bottom = dialog.findViewById(2131296612);
    update_total = (TextView)dialog.findViewById(2131296577);
    Button cancel = (Button)dialog.findViewById(2131296610);
    Button confirm = (Button)dialog.findViewById(2131296613);
    tvDescription.setText(description);
    tvTitle.setText("升级提醒");
    cancel.setText("以后再说");
    confirm.setText("现在升级");
    confirm.setOnClickListener(new UpdateConfirmListener(this,path));
    cancel.setOnClickListener(new UpdateCancelListener(this));
    // The installed version is below the required one: the update cannot be postponed
    if(flag >versionCode){
    	cancel.setVisibility(View.GONE);
    	bottom.setVisibility(View.GONE);
    }
    dialog.show();
    showDialog = true;
  }
  private void installApk(File file) {
    Intent i = new Intent("android.intent.action.VIEW");
    i.setFlags(268435456);
    i.setAction("android.intent.action.VIEW");
    i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    startActivity(i);
  }

  /**
   * Each array element is expected to carry "code" and "value"; unknown codes are ignored, and any
   * JSON or URL error ends the whole method silently.
   */
  private void saveServerConfig(String jsonInfos)
  {
    try
    {
      JSONArray arrs = new JSONArray(jsonInfos);
      JSONObject obj = new JSONObject();
      for (int i = 0; i < arrs.length(); i++) {
        obj = arrs.getJSONObject(i);
        if ("appname".equals(obj.getString("code")))
          preferenceHandle.a("appname", obj.getString("value"));
        else if ("servicephone".equals(obj.getString("code")))
          preferenceHandle.a("servicephone", obj.getString("value"));
        else if ("serviceemail".equals(obj.getString("code")))
          preferenceHandle.a("serviceemail", obj.getString("value"));
        else if ("userservice".equals(obj.getString("code")))
          preferenceHandle.a("userservice", obj.getString("value"));
        else if ("website".equals(obj.getString("code")))
          preferenceHandle.a("website", obj.getString("value"));
        else if ("adminlogo".equals(obj.getString("code"))) {
          String realPic = obj.getString("value");
          // Drops the first character before joining to baseUrl, e.g. "/img/a.png" becomes baseUrl
          // + "img/a.png"; an empty value makes substring throw, which ends the loop and skips the
          // logo download.
          String logo = realPic.substring(1, realPic.length());
          LogUtil.log("zyq", new StringBuilder(String.valueOf(AppPaths.baseUrl)).append(logo).toString());
          preferenceHandle.a("adminlogo", new StringBuilder(String.valueOf(AppPaths.baseUrl)).append(logo).toString());
        }
        else if ("stationname".equals(obj.getString("code")))
          preferenceHandle.a("stationname", obj.getString("value"));
      }
      // Falls back to the default logo under baseUrl when no "adminlogo" entry has been stored.
      String imgurl = preferenceHandle.b("adminlogo", 
        new StringBuilder(String.valueOf(AppPaths.baseUrl)).append("public/images/logo.png").toString());
      downloadLogo(new URL(imgurl));
    } catch (Exception e) {
    }
  }

  private void downloadLogo(URL url) {
    TaskExecutor.getInstance().execute(new LogoDownloadTask(this,url));
  }

  // Requests the server settings unless they are to be skipped; otherwise continues directly
  final void checkUpdate() {
    if (!ValidateUtils.skipConfigRequest(getApplicationContext())) {
      // The response goes to ConfigRequestCallback; in the skip branch message 1000 is sent to
      // msgHandler so the flow carries on without a network call.
      new com.b.a.a_2().a(d.GET, AppPaths.configUrl, new ConfigRequestCallback(this));
    }
    else msgHandler.sendEmptyMessage(1000);
  }

  final void goToSearch()
  {
    Intent intent = new Intent(LogoActivity.this, PhoneScheduleSearchActivity.class);
    intent.putExtra("stationplace", "start");
    startActivity(intent);
    // Applies the custom transition animations before finish so they take effect for this switch.
    overridePendingTransition(2130968584, 2130968585);
    finish();
  }

  Handler downloadHandler = new ApkDownloadHandler(this);

  Handler msgHandler = new LogoMessageHandler(this);

  ResponseHandler handler = new VersionResponseHandler(this);
  String versionName ="1.0";

  @Override
  protected void onCreate(Bundle arg0)
  {
    super.onCreate(arg0);
    setContentView(2130903060);
    TextView copy = (TextView)findViewById(2131296364);
    PackageManager manager;
    PackageInfo info = null;
    try {
      manager = getPackageManager();
      info = manager.getPackageInfo(getPackageName(), 0);
      // If the package lookup fails, versionName keeps its "1.0" default and versionCode stays 0.
      versionName = info.versionName;
      versionCode = info.versionCode;
      appName = getString(2131165184);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    copy.setText("© 版本号"+versionName);
    setupPush();
    // Fetched after setupPush, so preferenceHandle is null during it; saveServerConfig relies on
    // this being set before any server response arrives.
    preferenceHandle = MyApplication.getDbHelper();
    cityIndexServer = new CityServer();
    }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The back key is consumed so the splash cannot be left before the flow moves on.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if(!showDialog){
    	LogUtil.log("防止dialog在onresume里重新启动");
        // A new VersionServer is created on each qualifying resume; its reply is delivered to the
        // VersionResponseHandler field.
        appUpdateServer =new VersionServer(handler);
        appUpdateServer.checkVersion(versionName);
    }
    startTime = System.currentTimeMillis();
  }
}
