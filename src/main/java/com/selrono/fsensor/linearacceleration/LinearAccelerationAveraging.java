/*
 * Estimates gravity as the averaging filter's output for a copy of each sample, which
 * LinearAcceleration then subtracts from the raw sample.
 */
package com.selrono.fsensor.linearacceleration;

import com.selrono.fsensor.filter.averaging.AveragingFilter;

public class LinearAccelerationAveraging extends LinearAcceleration
{
    public LinearAccelerationAveraging(AveragingFilter filter)
    {
        super(filter);
    }

    @Override
    public float[] getGravity(float[] acceleration)
    {
        return filter.filter(acceleration);
    }
}
