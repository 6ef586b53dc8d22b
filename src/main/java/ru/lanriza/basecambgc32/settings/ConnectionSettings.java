/*
 * Groups the persisted connection options under one container: which transport to use, whether to
 * connect at startup, the last Bluetooth device's name, MAC address and type, and the TCP/IP
 * address and port. Each field is a `SettingDataSource`, which registers itself with
 * `SettingInitializer` when it is built. Stored values therefore replace these defaults only when
 * `SettingInitializer.initialize` runs after construction.
 */
package ru.lanriza.basecambgc32.settings;

import android.bluetooth.BluetoothDevice;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;

public class ConnectionSettings extends DataSourceContainer {

    /**
     * These are the values stored in `ConnectToBoardVia`; the default is Bluetooth.
     */
    public static final int CONNECT_VIA_BLUETOOTH = 0;
    public static final int CONNECT_VIA_TCPIP = 1;

    public SettingDataSource<Integer> ConnectToBoardVia = new SettingDataSource<Integer>(CONNECT_VIA_BLUETOOTH, this, "ConnectToBoardVia");
    public SettingDataSource<Boolean> ConnectAtStartup = new SettingDataSource<Boolean>(false, this, "ConnectAtStartup");

    /**
     * Null until a Bluetooth device has been saved.
     */
    public SettingDataSource<String> BluetoothDeviceName = new SettingDataSource<String>(null, this, "BluetoothDeviceName");
    public SettingDataSource<String> BluetoothDeviceMacAddress = new SettingDataSource<String>(null, this, "BluetoothDeviceMacAddress");
    public SettingDataSource<Integer> BluetoothDeviceType = new SettingDataSource<Integer>(BluetoothDevice.DEVICE_TYPE_UNKNOWN, this, "BluetoothDeviceType");


    /**
     * The IPv4 address is kept as four separate octet settings, by default 192, 168, 4, 1, each
     * under its own bracketed name.
     */
    public SettingDataSource<Integer> TcpIpAddress0 = new SettingDataSource<Integer>(192, this, "TcpIpAddress[0]");
    public SettingDataSource<Integer> TcpIpAddress1 = new SettingDataSource<Integer>(168, this, "TcpIpAddress[1]");
    public SettingDataSource<Integer> TcpIpAddress2 = new SettingDataSource<Integer>(4, this, "TcpIpAddress[2]");
    public SettingDataSource<Integer> TcpIpAddress3 = new SettingDataSource<Integer>(1, this, "TcpIpAddress[3]");

    /**
     * Defaults to port 23.
     */
    public SettingDataSource<Integer> TcpPort = new SettingDataSource<Integer>(23, this, "TcpPort");


    public ConnectionSettings(IDataSourceContainer parent, String dataSourceName) {
        super(parent, dataSourceName);

    }
}
