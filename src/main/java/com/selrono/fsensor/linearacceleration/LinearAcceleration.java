package com.selrono.fsensor.linearacceleration;

import com.selrono.fsensor.filter.BaseFilter;

import java.util.Arrays;

/*
 * Calculates the linear acceleration by removing the gravity, estimated by a
 * filter, from the acceleration vector.
 */
public abstract class LinearAcceleration
{
    @SuppressWarnings("unused")
    private static final String tag = LinearAcceleration.class.getSimpleName();

    // The filter used to get the gravity from the acceleration vector
    protected BaseFilter filter;
    /**
     * Reused on every call to filter(), so each call overwrites the array returned by the previous
     * one; callers that keep a result must copy it.
     */
    private float[] output = { 0, 0, 0 };

    public LinearAcceleration(BaseFilter filter)
    {
        this.filter = filter;
    }

    /**
     * Calculate the linear acceleration from the acceleration vector by
     * removing the force of gravity.
     * 
     * @param acceleration
     *            The acceleration vector.
     */
    public float[] filter(float[] acceleration)
    {
        // The filter gets a copy so it cannot alter the caller's array, which is still read below
        // as the raw acceleration.
        float[] gravity = getGravity(Arrays.copyOf(acceleration,
                acceleration.length));

        // Linear acceleration is the raw vector minus the estimated gravity, axis by axis; only
        // the first three elements are used.
        output[0] = acceleration[0] - gravity[0];
        output[1] = acceleration[1] - gravity[1];
        output[2] = acceleration[2] - gravity[2];

        return output;
    }

    /**
     * set the time constant for the filter
     * 
     * @param timeConstant
     *            a time constant
     */
    public void setTimeConstant(float timeConstant)
    {
        filter.setTimeConstant(timeConstant);
    }

    public void reset()
    {
        filter.reset();
    }

    /**
     * Returns the gravity estimate for this sample; the array must hold at least three elements.
     */
    public abstract float[] getGravity(float[] acceleration);
}
