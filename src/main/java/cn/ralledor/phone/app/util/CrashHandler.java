/*
 * Catches uncaught exceptions, writes a crash log into the app's files directory, uploads waiting
 * logs to the server and then ends the process. getInstance stores the context and the previous
 * default handler in static fields. uncaughtException runs handleException, which fills the shared
 * params map with version and device data, appends that map and the stack trace to a .log file,
 * and hands every .log file to a TaskExecutor task. Upload decisions rest on a first-run flag and
 * two crash times kept in the "ymt" SharedPreferences; saveCrashLog or uploadPendingLogs must load
 * these into fields before uploadLogFile reads them.
 */
package cn.ralledor.phone.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import cn.ralledor.phone.app.tool.StringDigest;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.coach.config.CoachUrls;

import com.cat.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	/**
	 * Holds whichever default handler was installed when getInstance last ran; uncaughtException
	 * passes a crash to it only when handleException returns false.
	 */
	private static Thread.UncaughtExceptionHandler defaultHandler;
	private static Context appContext;

	/**
	 * 默认构造函数
	 */
	private CrashHandler() {
		init();
	}

	/**
	 * 设置默认的UncaughtException处理器,返回CrashHandler对象
	 * 
	 * @param context
	 * @return
	 */
	public static CrashHandler getInstance(Context context) {
		// 只实例化一次
		if (instance == null) {
			instance = new CrashHandler();
		}
		// Runs on every call, even after the instance exists, so the latest caller's context and
		// the current default handler replace the stored ones.
		appContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		return instance;
	}

	private void init() {
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 打印错误堆栈
		ex.printStackTrace();

		// 如果自己处理不了,就交由其他handler处理
		if (!handleException(ex) && defaultHandler != null) {
			// Reached only when handleException returns false; every path in handleException
			// returns true, so crashes normally go on to the shutdown below.
			defaultHandler.uncaughtException(thread, ex);
			return;
		}
		// 睡眠5秒
		try {
			// The pause comes before the activities are finished and the process is killed, which
			// gives the upload task passed to TaskExecutor that long to run before the process
			// ends.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 移除所有Activity
		for (Activity activity : BaseActivity.activities)
			activity.finish();
		com.b.a.b.d(appContext);
		// 结束进程
		Process.killProcess(Process.myPid());
		// Runs only if killProcess returns; it ends the VM with status 10.
		System.exit(10);
	}

	/**
	 * 自定义处理混存的类,返回false是不能处理异常.
	 * 
	 * @param ex
	 * @return
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable counts as handled, so uncaughtException still shuts the app down, but
		// no log is written.
		if (ex == null) {
			Logger.warn("CrashHandler", "handleException --- ex==null");
			return true;
		}
		// 收集应用和设备相关信息
		collectDeviceInfo(appContext);
		// 保存日志文件
		saveCrashLog(ex);
		// 上传文件
		uploadLogFiles(appContext);

		return true;
	}

	/**
	 * 尝试上传未发送的日志文件
	 */
	public void uploadPendingLogs() {
		// 上次崩溃时未能发送的日志：读取崩溃时记下的状态
		sp = appContext.getSharedPreferences("ymt", 0);
		isfirstrun = sp.getBoolean("first", true);
		editor = sp.edit();
		// uploadLogFile reads sp, isfirstrun and editor, so these fields must be loaded before the
		// upload starts; on the crash path, saveCrashLog loads them.
		uploadLogFiles(appContext);
	}

	/**
	 * 根据列出的日志文件列表,对这些异常文件逐个进行发送
	 * 
	 * @param context
	 */
	private void uploadLogFiles(Context context) {
		// File.list returns null when the directory cannot be read, and the check treats that the
		// same as finding no files.
		String[] logFiles = listLogFiles(context);
		if (logFiles != null && logFiles.length > 0) {
			// One task uploads the files in turn; uploadLogFile catches its own exceptions, so one
			// failing file does not stop the others.
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						for (String fileName : logFiles) {
							File file = new File(context.getFilesDir(), fileName);
							uploadLogFile(file);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 上传单个日志文件
	 * 
	 * @param file
	 */
	private void uploadLogFile(File file) {
		// Reads the whole file, trims each line and joins the lines with "</br>". It then sends
		// the file, deletes it or leaves it for a later call, depending on the preference flags
		// and the server.
		try {
			FileReader fileReader = new FileReader(file);
			BufferedReader br = new BufferedReader(fileReader);
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				String errormessage = line.trim();
				sb.append(errormessage + "</br>");
			}
			br.close();
			String errorret = sb.toString();
			// The name is a digest of the content, so identical logs get the same name when the
			// server check runs.
			String name = StringDigest.digest(errorret);
			// While the "first" flag is still true, the log is sent without the time or server
			// check, and the flag is then committed as false.
			if (isfirstrun) {
				sendErrorLog(file, errorret, name);
				editor.putBoolean("first", false).commit();
			} else {
				if (sp != null) {
					int settime = 50;
					// Both times are in seconds, written by saveCrashLog. For example, with
					// happenTime 1000 and recordetime 1030 the gap is 30, not above 50, so nothing
					// is sent and the file stays. With recordetime 1100 the gap is 100 and the
					// server check runs.
					if (Math.abs(sp.getLong("recordetime", 0) - sp.getLong("happenTime", 0)) > settime) {
						// A log the server already knows is deleted without being sent. An unknown
						// log is sent, and sendErrorLog deletes it only if the server reports
						// success.
						if (isErrorKnown(name)) {
							file.delete();
						} else {
							sendErrorLog(file, errorret, name);
						}
						editor.putLong("recordetime", sp.getLong("recordetime", 0));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET with the content digest and returns the server's "success" field. A reply that
	 * is not valid JSON becomes a RuntimeException, which uploadLogFile catches, so the file stays
	 * on disk.
	 */
	private boolean isErrorKnown(String errorname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("errorname", errorname));
		params.add(new BasicNameValuePair("applicationname", "2"));
		String resultret = HttpUtil.get(CoachUrls.imageHost + "checkerror/", params);
		try {
			JSONObject retjson = new JSONObject(resultret);
			Boolean success = retjson.getBoolean("success");
			return success;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Posts the log content, its digest as the error name and the file name as the function, with
	 * a fixed priority of 4.
	 */
	private void sendErrorLog(File file, String errorret, String errorname) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("errorLog.errorname", errorname));
		params.add(new BasicNameValuePair("errorLog.applicationname", "2"));
		params.add(new BasicNameValuePair("errorLog.function", file.getName()));
		Resources res = appContext.getResources();
		String[] packApplicationName = res.getStringArray(R.array.ic_launcher);
		String[] errorcodes = res.getStringArray(cn.ralledor.jxphone.R.array.errorcode);
		// The error code depends on the log text. If it contains the first entry of
		// R.array.ic_launcher, it gets errorcodes[0]; otherwise it gets the last entry. For
		// example, with codes {A, B, C}, a matching log is sent with A and any other log with C.
		// If the launcher array is empty, no error code is sent.
		if (packApplicationName.length > 0) {
			if (errorret.contains(packApplicationName[0])) {
				params.add(new BasicNameValuePair("errorLog.errorcode", errorcodes[0]));
			} else {
				params.add(new BasicNameValuePair("errorLog.errorcode", errorcodes[errorcodes.length - 1]));
			}
		}

		params.add(new BasicNameValuePair("errorLog.content", errorret));
		params.add(new BasicNameValuePair("errorLog.priority", "4"));
		String resultret = HttpUtil.post(CoachUrls.imageHost + "saveerror", params);
		Logger.debug("CrashHandler", resultret);
		try {
			JSONObject retjson = new JSONObject(resultret);
			String message = retjson.getString("message");
			Logger.info(getClass().getName(), "异常" + errorname + message);
			Boolean success = retjson.getBoolean("success");
			// Only a "success" of true removes the file; any other reply leaves it for the next
			// upload run.
			if (success) {
				file.delete();
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 用于 uploadLogFiles(Context) 方法
	 * 
	 * @param context
	 * @return
	 */
	private String[] listLogFiles(Context context) {
		// Matches any name in getFilesDir ending in ".log", which is the name form saveCrashLog
		// uses.
		final String suffix = ".log";
		return context.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(suffix);
			}
		});
	}

	/**
	 * Shared state between saveCrashLog or uploadPendingLogs, which set it, and uploadLogFile,
	 * which reads it.
	 */
	private boolean isfirstrun;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称,便于将文件传送到服务器
	 */
	private String saveCrashLog(Throwable ex) {
		sp = appContext.getSharedPreferences("ymt", 0);
		isfirstrun = sp.getBoolean("first", true);
		editor = sp.edit();

		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		String auth = result.toString();
		printWriter.close();

		String errorMsg = ex.getLocalizedMessage();
		if (errorMsg == null) {
			errorMsg = "null";
		}
		Time t = new Time(System.currentTimeMillis());
		// Seconds since the epoch, so uploadLogFile can tell how far apart two crashes are.
		long secodeTime = t.getTime() / 1000;

		// While the first-run flag is still set, the crash time goes to happenTime; after that, to
		// recordetime. uploadLogFile compares these two values.
		if (isfirstrun) {
			editor.putLong("happenTime", secodeTime);
		} else {
			editor.putLong("recordetime", secodeTime);
		}
		editor.commit();
		final String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System
				.currentTimeMillis()));
		params.put("异常产生的具体时间", timestamp);
		params.put("发生的具体异常", errorMsg);
		params.put("STACK_TRACE", auth);
		try {
			// The name is a digest of the message, and a null message is digested as "null". With
			// MODE_APPEND, later crashes with the same message append to the same file.
			String fileName = StringDigest.digest(errorMsg) + ".log";

			FileOutputStream fos = appContext.openFileOutput(fileName, Context.MODE_APPEND);
			// HashMap gives no iteration order, so the entries appear in the file in no fixed
			// sequence. Each entry is written as key:value followed by "</br>".
			for (Object key : params.keySet()) {
				fos.write((key + ":" + params.get(key) + "</br>").getBytes());
			}
			fos.flush();
			fos.close();
			return fileName;
		} catch (Exception e) {
			Logger.error("CrashHandler", "写入错误到文件失败" + e);
		}
		// Returned on a write failure; handleException does not use the return value.
		return null;
	}

	/**
	 * Filled by collectDeviceInfo and then by saveCrashLog before it writes, so that order matters
	 * for the log content. Keys are overwritten, so the map keeps only the latest values across
	 * crashes.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * 收集程序崩溃的设备信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				// A missing versionName is recorded as "not set". A lookup failure only logs, and
				// the device fields are still collected.
				String versionName = packageInfo.versionName == null ? "not set" : packageInfo.versionName;
				String versionCode = packageInfo.versionCode + "";

				params.put("版本名", versionName);
				params.put("版本号", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("CrashHandler", "Error while collect package info" + e);
		}
		// 使用反射来获得设备信息
		Field[] fields = Build.class.getDeclaredFields();
		// The Build fields are static, so get(null) reads them. Any field whose name contains
		// BRAND or MODEL matches.
		for (Field field : fields) {
			try {
				field.setAccessible(true); // 暴力反射,获取私有的信息
				// If several field names match, each one overwrites the same key, so the last
				// match in getDeclaredFields order wins.
				if (field.getName().contains("BRAND")) {
					Log.v("xxxxx", "手机品牌 : " + field.get(null));
					params.put("X品牌", "" + field.get(null));
				}
				if (field.getName().contains("MODEL")) {
					Log.v("xxxxx", "手机型号 : " + field.get(null));
					params.put("型号", "" + field.get(null));
				}
			} catch (Exception e) {
				Logger.error("CrashHandler", "收集异常消息失败：" + e);
			}
		}
	}

}
