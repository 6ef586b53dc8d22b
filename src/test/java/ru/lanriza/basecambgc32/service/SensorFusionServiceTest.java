/*
 * Tests `SensorFusionService` over Robolectric's sensor shadows. `DeviceSensorManager` replaces
 * the sensor-manager shadow and refuses registration for a null sensor, so a missing sensor shows
 * up as a failed registration. One test feeds accelerometer, magnetometer and gyroscope events for
 * a known pose and checks that the listener gets pitch, roll and azimuth in degrees. The other
 * registers with different sets of sensors present and checks the error text each time.
 */
package ru.lanriza.basecambgc32.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;

import com.selrono.fsensor.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SensorFusionServiceTest.DeviceSensorManager.class)
public class SensorFusionServiceTest {
    /** Refuses a listener for a null sensor as a device does; Robolectric's shadow accepts it. */
    @Implements(SensorManager.class)
    public static class DeviceSensorManager extends ShadowSensorManager {
        @Implementation
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            // The && means the base shadow is only called for a real sensor; false tells the
            // service that this sensor could not be registered.
            return sensor != null && super.registerListener(listener, sensor, rate);
        }
    }

    private final SensorManager sensorManager = (SensorManager) RuntimeEnvironment
            .getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final SensorFusionService service =
            new SensorFusionService(RuntimeEnvironment.getApplication());

    /**
     * The sensor is added to the shadow manager, so the service finds it when it looks sensors up
     * by type.
     */
    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void sensorEventsReachListenerAsDegrees() {
        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = add(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = add(Sensor.TYPE_GYROSCOPE);
        double[] got = new double[3];
        // The listener writes into an array, so the assertions can read the last angles it got.
        service.setListener((azimuth, pitch, roll) -> {
            got[0] = azimuth;
            got[1] = pitch;
            got[2] = roll;
        });
        service.registerSensorManagerListeners();
        // A null error means all three sensors were found and registered.
        assertNull(service.getError());

        // Pitch 0.3 rad, roll -0.5 rad, heading north.
        send(accelerometer, Util.getGravityFromOrientation(new float[] {0, 0.3f, -0.5f}));
        send(magnetometer, 0, 20, -40);
        send(gyroscope, 0, 0, 0);
        // Pitch and roll must match the pose the gravity vector was built from, within 0.1 degree.
        assertEquals(Math.toDegrees(0.3), got[1], 0.1);
        assertEquals(Math.toDegrees(-0.5), got[2], 0.1);
        float[] r = new float[9];
        float[] expected = new float[3];
        // Azimuth is not a fixed number: it is computed by the platform's own rotation-matrix and
        // orientation calls from the same gravity and field, then compared within 0.1 degree.
        SensorManager.getRotationMatrix(r, null,
                Util.getGravityFromOrientation(new float[] {0, 0.3f, -0.5f}), new float[] {0, 20, -40});
        SensorManager.getOrientation(r, expected);
        assertEquals(Math.toDegrees(expected[0]), got[0], 0.1);
    }

    @Test
    public void missingSensorIsNamedInError() {
        add(Sensor.TYPE_GYROSCOPE);
        // The same service is registered again after each change of sensors, and each call
        // replaces the previous error text.
        service.registerSensorManagerListeners();
        // With only a gyroscope present, both missing sensors are named in one message.
        assertEquals("Your device doesn't support ACCELEROMETER and MAGNETIC_FIELD sensors", service.getError());

        Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        service.registerSensorManagerListeners();
        assertEquals("Your device doesn't support MAGNETIC_FIELD sensor", service.getError());

        // After the accelerometer is removed and a magnetometer added, only the accelerometer is
        // missing.
        shadowOf(sensorManager).removeSensor(accelerometer);
        add(Sensor.TYPE_MAGNETIC_FIELD);
        service.registerSensorManagerListeners();
        assertEquals("Your device doesn't support ACCELEROMETER sensor", service.getError());
    }
}
