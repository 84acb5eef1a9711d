/*
 * Bound Android service that creates an empty string-to-string map when created and gives each
 * binding client a new NotificationBinder built with this service; onStart only defers to the
 * superclass.
 */
package cn.ralledor.jxphone.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知服务
 */
public class NotificationServer extends Service {
    private Map<String, String> notifications;
    @Override
    public IBinder onBind(Intent arg0) {
	return new NotificationBinder(this);
    }

    @Override
    public void onCreate() {
	super.onCreate();
	notifications = new HashMap<String, String>();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
	super.onStart(intent, startId);
    }
}
