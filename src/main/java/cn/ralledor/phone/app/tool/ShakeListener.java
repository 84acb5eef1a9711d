/*
 * Listens to the accelerometer from construction on and calls the callback when the acceleration
 * magnitude exceeds twice standard gravity, at most once per second. The callback may be set
 * later, and events before then are ignored. unregister stops the sensor updates and drops the
 * callback.
 */
package cn.ralledor.phone.app.tool;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：创建时即注册加速度传感器，加速度超过两倍重力时回调一次（两次回调至少间隔一秒）
 */
public class ShakeListener implements SensorEventListener {
	private static final long MIN_INTERVAL = 1000;
	private ShakeCallback shakeCallback;
	/**
	 * Starts at 0, so the first shake always passes the interval check.
	 */
	private long lastShakeTime;
	private SensorManager sensorManager;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setShakeCallback(ShakeCallback shakeCallback) {
		this.shakeCallback = shakeCallback;
	}

	public void unregister() {
		sensorManager.unregisterListener(this);
		shakeCallback = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// A device at rest measures about 9.8 m/s², so only a jolt above about 19.6 m/s² counts.
		if (Math.sqrt(x * x + y * y + z * z) > SensorManager.GRAVITY_EARTH * 2
				&& now - lastShakeTime >= MIN_INTERVAL && shakeCallback != null) {
			lastShakeTime = now;
			shakeCallback.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface ShakeCallback {
		void onShake();
	}
}
