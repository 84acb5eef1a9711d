/*
 * Handles any uncaught exception by printing its stack trace and terminating the process, so no
 * thread keeps running after a crash.
 */
package cn.ralledor.phone.app.util;

import android.os.Process;

/**
 * 应用初始化时最先安装的异常处理器，打印异常后结束进程
 */
public class StartupCrashHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		Process.killProcess(Process.myPid());
		System.exit(10);
	}
}
