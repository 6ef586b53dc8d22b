/*
 * Feeds the phone's accelerometer, magnetometer and gyroscope readings into a complementary
 * orientation filter and reports the result in degrees to one listener.
 * registerSensorManagerListeners subscribes at game rate, records in error which required sensors
 * are missing, and starts the filter; unregisterSensorManagerListeners stops both. Each sensor
 * event updates the stored copy of its own vector and then runs the filter with the last gyroscope
 * reading. So every event of any type produces a listener call.
 */
package ru.lanriza.basecambgc32.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.selrono.fsensor.filter.fusion.OrientationComplimentaryFusion;
import com.selrono.fsensor.filter.fusion.OrientationFusion;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class SensorFusionService implements SensorEventListener{
    // A filter that fuses accelerometer, gyroscope, and magnetometer sensor data into orientation
    OrientationFusion orientationFusion = new OrientationComplimentaryFusion(0.4f);

    /**
     * Latest readings; these buffers are reused and handed to the filter on each event.
     */
    float[] acceleration =  {0f,0f,0f};
    float[] magnetic = {0f,0f,0f};
    float[] gyroscope = {0f,0f,0f};
    float[] rotationMatrix = {0f,0f,0f,0f,0f,0f,0f,0f,0f};
    float[] rawOrientation = {0f,0f,0f};
    /**
     * Null when both the accelerometer and the magnetometer registered, otherwise a message naming
     * the missing ones; set only by registerSensorManagerListeners.
     */
    String error = null;

    private SensorManager sensorManager = null;
    private SensorFusionEventListener listener = null;


    public SensorFusionService(Context context){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public String getError(){
        return  error;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, acceleration, 0, event.values.length);
            orientationFusion.setAcceleration(acceleration);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetic, 0, event.values.length);
            orientationFusion.setMagneticField(magnetic);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The gyroscope vector is not pushed into the filter here; it is passed as the filter
            // argument below.
            System.arraycopy(event.values, 0, gyroscope, 0, event.values.length);
        }

        float[] output = orientationFusion.filter(gyroscope);

        // If setListener was never called, the null listener throws, the exception is caught and
        // logged, and the orientation is dropped.
        try {
            listener.onOrientationChanged(Math.toDegrees(output[0]), Math.toDegrees(output[1]), Math.toDegrees(output[2]));
        } catch (Exception ex){
            LogUtils.LOGE("onOrientationChanged", ex.getMessage());
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public void setListener(final SensorFusionEventListener listener){
        this.listener = listener;
    }

    public void registerSensorManagerListeners() {
        boolean isAccelerometerAvailable = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        // The gyroscope registration result is not checked, so a missing gyroscope leaves error
        // unaffected.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        boolean isMagneticFieldAvailable = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

        if (!isAccelerometerAvailable && !isMagneticFieldAvailable)
            error = "Your device doesn't support ACCELEROMETER and MAGNETIC_FIELD sensors";
        else if (!isAccelerometerAvailable)
            error = "Your device doesn't support ACCELEROMETER sensor";
        else if (!isMagneticFieldAvailable)
            error = "Your device doesn't support MAGNETIC_FIELD sensor";
        else
            error = null;

        // The filter starts even when error reports missing sensors.
        orientationFusion.startFusion();
    }

    public void unregisterSensorManagerListeners() {
        orientationFusion.stopFusion();
        sensorManager.unregisterListener(this);
    }
}
