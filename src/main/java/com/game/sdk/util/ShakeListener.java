/*
 * Registers for accelerometer readings as soon as it is built. On each reading it compares the
 * total acceleration with the threshold and calls the one callback set through setOnShakeListener.
 * Readings stop only after unregisterSensor is called. With no sensor service or no accelerometer,
 * nothing is registered and no shake is ever reported.
 */
package com.game.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇：加速度超过两倍重力时回调，两次回调至少间隔一秒
 */
public class ShakeListener implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = SensorManager.GRAVITY_EARTH * 2;
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * Uptime in milliseconds of the last reported shake; it is 0 until the first one.
     */
    private long lastShakeTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = SystemClock.uptimeMillis();
        // The magnitude of the vector decides. For (25, 12, 0) it is about 27.7, above the 19.6
        // threshold. A device at rest reads about 9.8 and never trips it.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            // The time moves only when a shake is reported, so strong readings inside the interval
            // are dropped and do not push the next report later.
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
