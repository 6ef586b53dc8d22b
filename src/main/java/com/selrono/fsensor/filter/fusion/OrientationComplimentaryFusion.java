package com.selrono.fsensor.filter.fusion;

import android.hardware.SensorManager;
import android.os.SystemClock;

/*
 * A complementary filter. The orientation, kept as a unit quaternion (x, y, z, w) of the rotation
 * from device to world coordinates, is turned by the gyroscope rates over the measured time since
 * the previous call (short term), then pulled toward the orientation that the accelerometer and
 * magnetometer give (long term) with the weight alpha = timeConstant / (timeConstant + dt) on the
 * gyroscope part. Until the first accelerometer and magnetometer pair the gyroscope alone turns the
 * orientation from the identity; that pair then sets it at once.
 */
public class OrientationComplimentaryFusion extends OrientationFusion
{
    private static final float NS2S = 1.0f / 1000000000.0f;

    private final float[] quaternion = { 0, 0, 0, 1 };
    private final float[] rotationMatrix = new float[9];
    // [azimuth, pitch, roll] in radians; reused on every call.
    private final float[] output = { 0, 0, 0 };
    // elapsedRealtimeNanos of the previous call while running; 0 when there is none
    private long timestamp = 0;
    private boolean initialised = false;

    public OrientationComplimentaryFusion(float timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    /**
     * @param gyroscope
     *            TYPE_GYROSCOPE values, rad/s
     * @return [azimuth, pitch, roll] in radians
     */
    @Override
    public float[] filter(float[] gyroscope)
    {
        if (!running)
        {
            // Clearing the timestamp keeps paused time out of the first dt after startFusion().
            timestamp = 0;
            return output;
        }
        long now = SystemClock.elapsedRealtimeNanos();
        // dt is 0 on the first call after a start or reset. That skips the gyroscope turn and,
        // once initialised, makes alpha 1.
        float dt = timestamp == 0 ? 0 : (now - timestamp) * NS2S;
        timestamp = now;

        // Short term: turn by the rates in the device's own frame, q = q * dq.
        float rate = (float) Math.sqrt(gyroscope[0] * gyroscope[0] + gyroscope[1] * gyroscope[1]
                + gyroscope[2] * gyroscope[2]);
        if (rate > 0 && dt > 0)
        {
            // This is the turn by angle rate*dt about the rate's axis, as (axis*sin(half),
            // cos(half)). Dividing sin by rate turns the rates into a unit axis. For example, 1
            // rad/s over 0.01 s turns by 0.01 rad.
            float half = rate * dt / 2;
            float s = (float) Math.sin(half) / rate;
            multiply(quaternion, gyroscope[0] * s, gyroscope[1] * s, gyroscope[2] * s,
                    (float) Math.cos(half));
        }

        // Long term: blend with the accelerometer/magnetometer orientation.
        if (hasAcceleration && hasMagneticField
                && SensorManager.getRotationMatrix(rotationMatrix, null, acceleration, magnetic))
        {
            float[] target = quaternionFromMatrix(rotationMatrix);
            // Alpha 0 on the first pair takes the target outright. With timeConstant 0.5 and dt
            // 0.02, about 0.96 of the gyroscope orientation is kept.
            float alpha = initialised ? timeConstant / (timeConstant + dt) : 0;
            float dot = 0;
            for (int i = 0; i < 4; i++)
            {
                dot += quaternion[i] * target[i];
            }
            // q and -q are the same rotation: blend along the shorter way.
            float sign = dot < 0 ? -1 : 1;
            for (int i = 0; i < 4; i++)
            {
                quaternion[i] = alpha * quaternion[i] + (1 - alpha) * sign * target[i];
            }
            initialised = true;
        }
        // Both the linear blend and float rounding move q off unit length, and the matrix below is
        // a rotation only for a unit quaternion.
        normalise(quaternion);

        // The x, y, z, w order is what getRotationMatrixFromVector reads from a 4-element vector.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, quaternion);
        SensorManager.getOrientation(rotationMatrix, output);
        return output;
    }

    @Override
    public void reset()
    {
        quaternion[0] = quaternion[1] = quaternion[2] = 0;
        quaternion[3] = 1;
        output[0] = output[1] = output[2] = 0;
        timestamp = 0;
        // Cleared so that the next accelerometer/magnetometer pair again sets the orientation at
        // once.
        initialised = false;
    }

    // q = q * (x, y, z, w)
    private static void multiply(float[] q, float x, float y, float z, float w)
    {
        float qx = q[0], qy = q[1], qz = q[2], qw = q[3];
        q[0] = qw * x + qx * w + qy * z - qz * y;
        q[1] = qw * y - qx * z + qy * w + qz * x;
        q[2] = qw * z + qx * y - qy * x + qz * w;
        q[3] = qw * w - qx * x - qy * y - qz * z;
    }

    private static void normalise(float[] q)
    {
        float n = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        for (int i = 0; i < 4; i++)
        {
            q[i] /= n;
        }
    }

    // The inverse of SensorManager.getRotationMatrixFromVector, for a 3x3 rotation matrix,
    // computed from the largest of w, x, y, z for precision.
    private static float[] quaternionFromMatrix(float[] r)
    {
        // For the identity matrix: trace 3, s 4, w 1, x = y = z = 0.
        float trace = r[0] + r[4] + r[8];
        float x, y, z, w;
        if (trace > 0)
        {
            float s = (float) Math.sqrt(trace + 1) * 2;
            w = s / 4;
            x = (r[7] - r[5]) / s;
            y = (r[2] - r[6]) / s;
            z = (r[3] - r[1]) / s;
        }
        else if (r[0] > r[4] && r[0] > r[8])
        {
            float s = (float) Math.sqrt(1 + r[0] - r[4] - r[8]) * 2;
            w = (r[7] - r[5]) / s;
            x = s / 4;
            y = (r[1] + r[3]) / s;
            z = (r[2] + r[6]) / s;
        }
        else if (r[4] > r[8])
        {
            float s = (float) Math.sqrt(1 + r[4] - r[0] - r[8]) * 2;
            w = (r[2] - r[6]) / s;
            x = (r[1] + r[3]) / s;
            y = s / 4;
            z = (r[5] + r[7]) / s;
        }
        else
        {
            float s = (float) Math.sqrt(1 + r[8] - r[0] - r[4]) * 2;
            w = (r[3] - r[1]) / s;
            x = (r[2] + r[6]) / s;
            y = (r[5] + r[7]) / s;
            z = s / 4;
        }
        // Returned in x, y, z, w order, as quaternion holds it.
        return new float[] { x, y, z, w };
    }
}
