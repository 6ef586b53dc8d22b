package com.selrono.fsensor.filter.fusion;

import com.selrono.fsensor.filter.BaseFilter;

/*
 * Fuses the gyroscope rates given to filter() with the latest accelerometer and magnetometer
 * readings into the orientation [azimuth, pitch, roll] in radians, as SensorManager.getOrientation
 * gives it. Between stopFusion() (or before startFusion()) and startFusion() the orientation is not
 * updated and filter() returns the last one.
 */
public abstract class OrientationFusion extends BaseFilter
{
    // Copies of the latest readings, since callers reuse their arrays.
    protected final float[] acceleration = { 0, 0, 0 };
    protected final float[] magnetic = { 0, 0, 0 };
    /**
     * These stay false until the first reading of each sensor. The fusion uses neither reading
     * until both are true.
     */
    protected boolean hasAcceleration = false;
    protected boolean hasMagneticField = false;
    protected boolean running = false;
    protected float timeConstant;

    /**
     * @param acceleration
     *            TYPE_ACCELEROMETER values, m/s^2
     */
    public void setAcceleration(float[] acceleration)
    {
        // Only the first three values are copied, so the array must hold at least three.
        System.arraycopy(acceleration, 0, this.acceleration, 0, 3);
        hasAcceleration = true;
    }

    /**
     * @param magnetic
     *            TYPE_MAGNETIC_FIELD values, uT
     */
    public void setMagneticField(float[] magnetic)
    {
        System.arraycopy(magnetic, 0, this.magnetic, 0, 3);
        hasMagneticField = true;
    }

    public void startFusion()
    {
        running = true;
    }

    public void stopFusion()
    {
        running = false;
    }

    @Override
    public void setTimeConstant(float timeConstant)
    {
        // Takes effect at the next blend; the current orientation is kept.
        this.timeConstant = timeConstant;
    }
}
