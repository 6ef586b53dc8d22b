/*
 * Receives the fused orientation from SensorFusionService as azimuth, pitch and roll in degrees.
 */
package ru.lanriza.basecambgc32.service;

public interface SensorFusionEventListener {
    void onOrientationChanged(double azimuth, double pitch, double roll);
}
