/*
 * Reduces each accelerometer reading to how far its magnitude lies from Earth gravity, and calls
 * the OnShakeListener, if one is set, when a reading passes both the threshold and the interval
 * check.
 */
package net.dorlavan.komunikator2.components;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: an acceleration, gravity taken away, above
 * SHAKE_THRESHOLD. Shakes closer together than SHAKE_INTERVAL ms count as one.
 */
public class ShakeEventListener implements SensorEventListener {
	public static final float SHAKE_THRESHOLD = 1.5f * SensorManager.GRAVITY_EARTH;
	public static final long SHAKE_INTERVAL = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private OnShakeListener m_onShakeListener;
	/**
	 * Starting at minus the interval lets the very first shake through, since now minus this value
	 * is then at least SHAKE_INTERVAL.
	 */
	private long m_lastShake = -SHAKE_INTERVAL;

	public void setOnShakeListener(OnShakeListener listener) {
		m_onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Example: at rest the magnitude is near 9.81 and this value is near 0, while a magnitude
		// of 25 gives about 15.2, which is above the threshold of about 14.7.
		double acceleration = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		long now = System.currentTimeMillis();
		if (acceleration > SHAKE_THRESHOLD && now - m_lastShake >= SHAKE_INTERVAL) {
			m_lastShake = now;
			if (m_onShakeListener != null) {
				m_onShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
