/*
 * Wraps android.util.Log and prints a message only when level is above the message type's
 * threshold.
 */
package cn.ralledor.phone.app.util;

import android.util.Log;

/***
 * 日志管理器
 *          <p>
 */
public class Logger {
  /**
   * Public and not final, so it can be changed at runtime. At 6, every type prints. At 4, info,
   * warn and error print but debug and fastLog do not. At 1, nothing prints.
   */
  public static int level=6;
  public static int INFO_LEVEL=3;
  public static int ERROR_LEVEL=1;
  public static int WARN_LEVEL=2;
  public static int DEBUG_LEVEL=4;
  public static int VERBOSE_LEVEL =5;
  
  
  
	
	public static void info(String tag, String message) {
	  if(level>Logger.INFO_LEVEL){
	    Log.i(tag, message);
	  }
		
	}

	public static void error(String tag, String message) {
	  if(level>Logger.ERROR_LEVEL){
	    Log.e(tag, message);
	  }
	}

	public static void debug(String tag, String message) {
	  if(level>Logger.DEBUG_LEVEL){
	    Log.d(tag, message);
	  }
		
	}
	public static void warn(String tag, String message) {
	  if(level>Logger.WARN_LEVEL){
	    Log.w(tag, message);
	  }
		
  }
  /**
   * 快速输出日志
   *
   */
  public static void fastLog(Object var) {
    if(level>Logger.DEBUG_LEVEL){
      Log.d("fastLog", var+"");
    }
  }
}
