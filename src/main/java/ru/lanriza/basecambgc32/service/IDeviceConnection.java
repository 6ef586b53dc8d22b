/*
 * Transport abstraction: connect, write raw command bytes, close, and report the device name and
 * link type.
 */
package ru.lanriza.basecambgc32.service;

public interface IDeviceConnection {
    void close();

    void write(byte[] commandData);

    String getDeviceName();

    DeviceConnectionType getType();

    void connect();
}
