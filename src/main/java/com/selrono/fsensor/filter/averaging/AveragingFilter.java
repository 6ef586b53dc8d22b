package com.selrono.fsensor.filter.averaging;

import android.os.SystemClock;

import com.selrono.fsensor.filter.BaseFilter;

/*
 * A low-pass filter over 3-axis samples: each new sample moves the output only by the share
 * dt / (timeConstant + dt), dt being the measured time since the previous sample, so the output is
 * a running average that keeps the slow part of the signal.
 */
public class AveragingFilter extends BaseFilter
{
    private float timeConstant;
    // Reused on every call, so each call overwrites the array returned by the previous one.
    private final float[] output = { 0, 0, 0 };
    // elapsedRealtimeNanos of the previous sample; 0 until the first sample
    private long timestamp = 0;

    public AveragingFilter(float timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    @Override
    public float[] filter(float[] values)
    {
        long now = SystemClock.elapsedRealtimeNanos();
        // The first sample after a start or reset is taken as it is.
        float alpha = 0;
        if (timestamp != 0)
        {
            // Nanoseconds to seconds; samples 20 ms apart give dt = 0.02.
            float dt = (now - timestamp) / 1e9f;
            // alpha is the weight kept from the old output. With timeConstant 0.18 and dt 0.02,
            // alpha = 0.9, so each sample moves the output by a tenth.
            alpha = timeConstant / (timeConstant + dt);
        }
        timestamp = now;

        for (int i = 0; i < 3; i++)
        {
            output[i] = alpha * output[i] + (1 - alpha) * values[i];
        }
        return output;
    }

    @Override
    public void setTimeConstant(float timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    @Override
    public void reset()
    {
        // Only the timestamp is cleared. The next sample gets alpha 0 and overwrites the old
        // output completely.
        timestamp = 0;
    }
}
