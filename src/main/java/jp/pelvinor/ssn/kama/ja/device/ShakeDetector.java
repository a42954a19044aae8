/*
 * Counts accelerometer readings whose overall magnitude exceeds a minimum, and tells a listener
 * about each one. Once the count reaches a threshold, it also reports a shake. start() registers
 * this object with the sensor manager and stop() unregisters it; between the two, onSensorChanged
 * does the work on each reading. The count only grows unless setCount() sets it. setEnabled(false)
 * makes readings be ignored without unregistering.
 */
package jp.pelvinor.ssn.kama.ja.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 揺れ検出
 *
 */
public class ShakeDetector implements SensorEventListener {
    private SensorManager sensorManager;
    private ShakeListener listener;
    private int threshold;
    private float minAcceleration;
    private boolean enabled;
    private int count;
    private double peak;

    /**
     * 揺れ検出の通知先
     */
    public interface ShakeListener {
        /**
         * しきい値を超える揺れを検出するたびに
         *
         * @param steps
         */
        public void onStep(int steps);

        /**
         * 揺れを検出したら
         */
        public void onShake();
    }

    public ShakeDetector(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        listener = null;
        threshold = 5;
        // The magnitude includes gravity, about 9.8 at rest, so a device lying still does not
        // reach the default 15.
        minAcceleration = 15;
        enabled = true;
        count = 0;
        peak = 0;
    }

    public void start() {
        sensorManager
        .registerListener(
                this,
                sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setMinAcceleration(float accel) {
        this.minAcceleration = accel;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setListener(ShakeListener shakeListener) {
        this.listener = shakeListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setCount(int count) {
        this.count = count;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.hardware.SensorEventListener#onAccuracyChanged(android.hardware
     * .Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /*
     * (非 Javadoc)
     *
     * センサーの値取得して揺れ検出処理
     *
     * @see
     * android.hardware.SensorEventListener#onSensorChanged(android.hardware
     * .SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                // 加速度の変化を検出した場合

                if (enabled) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    // Length of the acceleration vector: (10, 10, 6) gives about 15.36 and counts,
                    // while (10, 10, 5) gives exactly 15 and does not, because the test below is
                    // strict.
                    double norm = Math.sqrt(x * x + y * y + z * z);
                    if (norm > peak) {
                        peak = norm;
                    }
                    if (norm > minAcceleration) {
                        count++;
                        if (listener != null) {
                            listener.onStep(count);
                        }
                        // onStep comes first. With the default threshold 5, the fifth strong
                        // reading gives onStep(5) then onShake, and each later strong reading
                        // fires onShake again as count keeps rising.
                        if (count >= threshold && listener != null) {
                            listener.onShake();
                        }
                    }
                }

                break;
        }

    }
}
