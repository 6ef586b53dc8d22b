package com.selrono.fsensor.util;

import android.hardware.SensorManager;

public class Util
{
    @SuppressWarnings("unused")
    private static final String tag = Util.class.getSimpleName();

    /**
     * Get the gravity vector from the Orientation.
     * 
     * @param orientation
     *            An array of floats from the Orientation filter that contains
     *            the orientation value.
     */
    public static float[] getGravityFromOrientation(float[] orientation)
    {
        // m/s^2
        float a = SensorManager.GRAVITY_EARTH;
        // A new array on each call, so results never alias one another.
        float[] gravity = new float[3];

        // Projects gravity of magnitude a onto the device axes. With both angles 0 the result is
        // (0, 0, a); with orientation[1] = pi/2 it is about (0, -a, 0).
        gravity[0] = (float) -(a * Math.cos(orientation[1]) * Math
                .sin(orientation[2]));
        gravity[1] = (float) -(a * Math.sin(orientation[1]));
        gravity[2] = (float) (a * Math.cos(orientation[1]) * Math
                .cos(orientation[2]));

        return gravity;
    }

}
