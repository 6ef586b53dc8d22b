/*
 * Treats the fusion filter's output as orientation angles and turns them into a gravity vector of
 * Earth's gravity magnitude, which LinearAcceleration subtracts from each raw sample.
 */
package com.selrono.fsensor.linearacceleration;

import com.selrono.fsensor.filter.fusion.OrientationFusion;
import com.selrono.fsensor.util.Util;

public class LinearAccelerationFusion extends LinearAcceleration
{
    public LinearAccelerationFusion(OrientationFusion filter)
    {
        super(filter);
    }

    @Override
    public float[] getGravity(float[] acceleration)
    {
        float[] orientation = filter.filter(acceleration);
        
        return Util.getGravityFromOrientation(orientation);
    }
}
