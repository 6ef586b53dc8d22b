/*
 * Lists the four kinds of link a device connection can use.
 */
package ru.lanriza.basecambgc32.service;

public enum DeviceConnectionType {
    BluetoothLe,
    BluetoothBr,
    TcpIp,
    USB,
}
