/*
 * Bound service that creates an empty String-to-String map in onCreate and gives each bind request
 * a fresh LocalBinder, which adds nothing to Binder; onStart only defers to the superclass.
 */
package cn.ralledor.phone.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class NotificationServer extends Service {

	private Map<String, String> cache;

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cache = new HashMap<String, String>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public class LocalBinder extends Binder {
	}

}
