/*
 * Tests a complementary filter that blends integrated gyroscope rates with the orientation taken
 * from acceleration and magnetic field. Every run step first advances Robolectric's clock by 10
 * ms, so each filter call sees dt = 0.01 s. setAcceleration and setMagneticField set the reference
 * orientation that the output is pulled toward, while filter supplies the gyroscope rates. The
 * first test settles on a held tilt; the second shows the lag under a steady yaw rate.
 */
package com.selrono.fsensor.filter.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.SensorManager;
import android.os.SystemClock;

import com.selrono.fsensor.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric's SystemClock stands still until SystemClock.sleep moves it, so dt is exact.
@RunWith(RobolectricTestRunner.class)
public class OrientationComplimentaryFusionTest {
    private static final float[] FLAT = {0, 0, 9.81f};
    private static final float[] NORTH = {0, 20, -40};
    private static final float[] STILL = {0, 0, 0};

    /**
     * 0.4 is the time constant in seconds. A steady 1 rad/s turn then settles about 1 × 0.4 = 0.4
     * rad behind.
     */
    private final OrientationComplimentaryFusion fusion = new OrientationComplimentaryFusion(0.4f);

    private float[] run(float[] gyroscope, int steps) {
        float[] out = null;
        for (int i = 0; i < steps; i++) {
            // The clock moves before each filter call, so the filter sees a fixed 10 ms step.
            SystemClock.sleep(10);
            out = fusion.filter(gyroscope);
        }
        return out;
    }

    @Test
    public void heldStillSettlesToAccelerometerMagnetometerOrientation() {
        // Even before startFusion, filter returns azimuth, pitch and roll.
        float[] before = fusion.filter(STILL);
        assertEquals(3, before.length);
        fusion.startFusion();
        fusion.setAcceleration(FLAT);
        fusion.setMagneticField(NORTH);
        float[] out = run(STILL, 1);
        assertEquals(0, out[0], 1e-4);
        assertEquals(0, out[1], 1e-4);
        assertEquals(0, out[2], 1e-4);

        // Tilted to pitch 0.3, roll -0.5 and held there.
        float[] acceleration = Util.getGravityFromOrientation(new float[] {0, 0.3f, -0.5f});
        float[] expected = new float[3];
        float[] r = new float[9];
        SensorManager.getRotationMatrix(r, null, acceleration, NORTH);
        SensorManager.getOrientation(r, expected);
        fusion.setAcceleration(acceleration);
        out = run(STILL, 1);
        // With a 0.4 s time constant, one 10 ms step moves roll only a small part of the way
        // toward -0.5.
        assertEquals("moves only a little in 10 ms", 0, out[2], 0.05);
        // 300 steps are 3 s, about 7.5 time constants, so the remaining gap is far below 0.01.
        out = run(STILL, 300);
        assertEquals(expected[0], out[0], 0.01);
        assertEquals(0.3, out[1], 0.01);
        assertEquals(-0.5, out[2], 0.01);
    }

    @Test
    public void constantGyroscopeRateTurnsAzimuthAgainstPull() {
        fusion.startFusion();
        fusion.setAcceleration(FLAT);
        fusion.setMagneticField(NORTH);
        // One step with the flat, north-facing reference starts the turn from zero.
        run(STILL, 1);
        // Counterclockwise about z seen from above: heading turns toward west, azimuth falls.
        float[] yaw = {0, 0, 1};
        // After 20 steps (0.2 s) at 1 rad/s, the azimuth has already dropped past -0.1 despite the
        // pull back.
        float early = run(yaw, 20)[0];
        float[] out = run(yaw, 300);
        assertTrue(early < -0.1f);
        assertTrue(out[0] < early);
        // Gyroscope alone would reach -3.2 rad; the magnetometer holds the lag near rate * tau.
        assertEquals(-0.4, out[0], 0.05);
        assertEquals(0, out[1], 1e-3);
        assertEquals(0, out[2], 1e-3);
    }
}
