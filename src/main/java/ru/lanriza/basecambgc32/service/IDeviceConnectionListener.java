/*
 * Callbacks from a connection: connect success, or failure with a message, plus disconnect,
 * incoming raw bytes and data errors.
 */
package ru.lanriza.basecambgc32.service;

public interface IDeviceConnectionListener
{
    void onDeviceConnectedSuccessed(IDeviceConnection deviceConnection);

    void onDeviceConnectedFailed(IDeviceConnection deviceConnection, String message);

    void onDeviceDisconnected(IDeviceConnection deviceConnection);

    void onData(byte[] data);

    void onDataError();
}
