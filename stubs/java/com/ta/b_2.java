/*
 * Stand-in for the app framework's Application base class (obfuscated com.ta.b_2), written from
 * its callers in MyApplication, EntityDao and JsCallWindowTool: onCreate runs a() before its own
 * set-up and d() after it, installs the registered uncaught-exception handler, and keeps the
 * running instance and the database pool.
 */
package com.ta;

import android.app.Application;

import com.ta.f.b.c_2;

public class b_2 extends Application {
	private static b_2 instance;
	private c_2 databasePool;
	private Thread.UncaughtExceptionHandler exceptionHandler;

	@Override
	public void onCreate() {
		a();
		super.onCreate();
		instance = this;
		if (exceptionHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		}
		d();
	}

	/** Runs before the framework's own set-up. */
	protected void a() {
	}

	/** Runs after the framework's own set-up. */
	protected void d() {
	}

	/** Sets the database pool that getDatabasePool() hands out. */
	public void a(c_2 pool) {
		this.databasePool = pool;
	}

	/** Registers the handler that onCreate installs as the default uncaught-exception handler. */
	public void a(Thread.UncaughtExceptionHandler handler) {
		this.exceptionHandler = handler;
	}

	public static b_2 getInstance() {
		return instance;
	}

	public c_2 getDatabasePool() {
		return databasePool;
	}
}
