/*
 * Callback a data source uses to have an integer command saved to the device.
 */
package ru.lanriza.basecambgc32.protocol.common;

public interface IDataSourceApplyer {
    void saveToDevice(int a_command);
}
