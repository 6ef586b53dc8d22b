package com.selrono.fsensor.filter;

/*
 * A filter over sensor samples. LinearAcceleration holds one to estimate gravity.
 */
public abstract class BaseFilter
{
    /**
     * Filters one sample and returns the result, at least three elements long.
     */
    public abstract float[] filter(float[] values);

    /**
     * @param timeConstant
     *            the time constant in seconds; the larger, the slower the filter follows
     */
    public abstract void setTimeConstant(float timeConstant);

    /**
     * Forgets all earlier samples, so the filter starts over.
     */
    public abstract void reset();
}
