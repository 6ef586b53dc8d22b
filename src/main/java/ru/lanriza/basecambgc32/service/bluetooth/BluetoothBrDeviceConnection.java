/*
 * Connects to a classic Bluetooth device and exchanges bytes with it through the caller's
 * IDeviceConnectionListener. Create() builds the object and looks up the adapter. connect()
 * registers a disconnect receiver and starts a BluetoothBrConnectThread, handing it this object as
 * its BTConnectedListener. On success, onBTDeviceConnected starts a BluetoothBrWorkThread that
 * reads the socket, and write() sends through that thread. Incoming bytes, connect results and
 * link loss all reach the same listener, and close() stops both threads.
 */
package ru.lanriza.basecambgc32.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;

import static ru.lanriza.basecambgc32.utils.LogUtils.LOGE;
import static ru.lanriza.basecambgc32.utils.LogUtils.LOGV;
import static ru.lanriza.basecambgc32.utils.LogUtils.makeLogTag;

public class BluetoothBrDeviceConnection implements IDeviceConnection, BluetoothBrConnectThread.BTConnectedListener {

    private static final String TAG = makeLogTag(BluetoothBrDeviceConnection.class);

    private Context context;

    private BluetoothBrConnectThread mConnectThread;
    private BluetoothBrWorkThread mConnectedThread;
    private BluetoothDevice device;
    private BluetoothAdapter mBluetoothAdapter;
    private IDeviceConnectionListener listener;

    private BluetoothBrDeviceConnection(Context context, BluetoothDevice device, IDeviceConnectionListener listener) {
        this.context = context;
        this.device = device;
        this.listener = listener;
    }

    /**
     * The boolean from initialize() is not checked, so the object is returned even if no adapter
     * was found, with mBluetoothAdapter left null.
     */
    public static BluetoothBrDeviceConnection Create(Context context, BluetoothDevice device, IDeviceConnectionListener listener)
    {
        BluetoothBrDeviceConnection bluetoothConnection = new BluetoothBrDeviceConnection(context, device, listener);
       bluetoothConnection.initialize();
       return bluetoothConnection;
    }
    /**
     * Looks up the adapter only once, because a later call finds mBluetoothAdapter set and returns
     * true at once. False means the system gave no BluetoothManager or no adapter.
     */
    private boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                LOGE(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                LOGE(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            }

            return true;
        }
        return true;
    }

    public String getDeviceName()
    {
       return device.getName();
    }
    public void connect() {
          registerDisconnectReceiver();
          LOGV(TAG, "connecting device with mac address: " +device.getAddress()+"...");
          mConnectThread = new BluetoothBrConnectThread(device, BluetoothBrDeviceConnection.this, mBluetoothAdapter);
          mConnectThread.start();
   }

    /**
     * Closes the working connection and cancels a pending connection attempt.
     */
    @Override
    public void close() {
        // The flag is set before the socket closes, so a read loop that checks it first returns
        // quietly instead of failing on the closed stream and reporting onDataError.
        if (mConnectedThread!=null)
        {
            mConnectedThread.setInterrupted(true);
            mConnectedThread.close();
            mConnectedThread = null;
        }
       // The receiver is unregistered only in this branch. A second close() finds mConnectThread
       // null and skips unregisterReceiver, which would throw for a receiver no longer registered.
       if (mConnectThread!=null) {
       mConnectThread.cancel();
       mConnectThread = null;
       context.unregisterReceiver(receiver);
       }
    }
    public DeviceConnectionType getType()
    {
        return DeviceConnectionType.BluetoothBr;
    }

    public void write(byte[] bytes)
    {
        // Before onBTDeviceConnected, or after close(), there is no work thread and the bytes are
        // dropped without error.
        if (mConnectedThread!=null)
        mConnectedThread.write(bytes);
    }

    public void registerDisconnectReceiver()  {
       // Both filters feed the same receiver object, so the single unregisterReceiver call in
       // close() removes it for both actions.
       IntentFilter disconnectRequestedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED),
               disconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

       if (context!=null) {
           context.registerReceiver(receiver, disconnectRequestedFilter);
           context.registerReceiver(receiver, disconnectedFilter);
       }
     }

    /**
     * ACL broadcasts arrive for every device, so only a disconnect whose MAC address equals this
     * device's reaches the listener. A disconnect request is only logged.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ( BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
            {
                LOGV(TAG, "DISCONNECT_REQUESTED");
            }
            else
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
            {
                BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (disconnectedDevice!=null && disconnectedDevice.getAddress().equals(device.getAddress())) {
                    LOGV(TAG, "ACTION_ACL_DISCONNECTED " + disconnectedDevice.getAddress());
                    listener.onDeviceDisconnected(BluetoothBrDeviceConnection.this);
                }
            }
        }
    };

    /**
     * The work thread starts before the listener hears of success, so a write() made from that
     * callback already finds mConnectedThread set.
     */
    public void onBTDeviceConnected(BluetoothBrConnectThread.NativeBluetoothSocket socket, BluetoothDevice connectedDevice) {
        mConnectedThread = new BluetoothBrWorkThread(socket, listener);
        mConnectedThread.start();
        listener.onDeviceConnectedSuccessed(this);
    }

    /**
     * The connect thread's error text is passed on unchanged. The receiver registered in connect()
     * stays until close().
     */
    public void onBTDeviceConnectFailed(BluetoothDevice failedDevice, final String errorMessage)
    {
        listener.onDeviceConnectedFailed(this, errorMessage);
    }
 }
