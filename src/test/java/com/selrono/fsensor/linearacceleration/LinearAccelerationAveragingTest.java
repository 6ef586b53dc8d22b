/*
 * Tests that linear acceleration is the raw reading minus gravity tracked by an averaging filter.
 * After the device turns, gravity moves to its new axis gradually. Once it has settled, a sudden
 * extra 2 on x passes straight through.
 */
package com.selrono.fsensor.linearacceleration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.selrono.fsensor.filter.averaging.AveragingFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinearAccelerationAveragingTest {
    @Test
    public void removesGravityAndKeepsAStep() {
        // As in the README.
        AveragingFilter gravityFilter = new AveragingFilter(0.5f);
        LinearAccelerationAveraging linear = new LinearAccelerationAveraging(gravityFilter);

        float[] result = null;
        // Held flat, then turned on its side, where it stays.
        for (int i = 0; i < 400; i++) {
            SystemClock.sleep(10);
            result = linear.filter(i < 100 ? new float[] {0, 0, 9.81f} : new float[] {0, 9.81f, 0});
            if (i == 110) {
                // Ten samples after the turn, most of the 9.81 on y is still reported as linear
                // acceleration, because the gravity estimate lags.
                assertTrue("gravity is learned slowly", result[1] > 5);
            }
        }
        for (float v : result) {
            assertEquals(0, v, 0.05);
        }
        SystemClock.sleep(10);
        // Gravity now sits on y, so only the added 2 on x is left over.
        result = linear.filter(new float[] {2, 9.81f, 0});
        assertEquals(2, result[0], 0.1);
        assertEquals(0, result[1], 0.05);
        assertEquals(0, result[2], 0.05);
    }
}
