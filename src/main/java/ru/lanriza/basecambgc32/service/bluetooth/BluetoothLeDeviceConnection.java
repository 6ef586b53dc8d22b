/*
 * Connects to a Bluetooth LE device over GATT and uses one characteristic both to send and to
 * receive bytes. create() looks up the adapter and connect() opens the GATT link; mGattCallback
 * then drives the rest. On connection it starts service discovery, and on discovery it picks a
 * readable, writable, notifying characteristic and reports success or failure to the listener.
 * write() splits data into 20-byte pieces and blocks on each until onCharacteristicWrite clears
 * writeInProgress. Notifications and reads reach the listener through onDataProcess.
 */
package ru.lanriza.basecambgc32.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

import static ru.lanriza.basecambgc32.utils.LogUtils.LOGD;
import static ru.lanriza.basecambgc32.utils.LogUtils.LOGE;
import static ru.lanriza.basecambgc32.utils.LogUtils.LOGI;
import static ru.lanriza.basecambgc32.utils.LogUtils.LOGW;

public class BluetoothLeDeviceConnection implements IDeviceConnection {

    private final static String TAG = LogUtils.makeLogTag(BluetoothLeDeviceConnection.class);
    /**
     * Three seconds in nanoseconds (3,000,000,000), compared against System.nanoTime()
     * differences. It bounds a whole write() call, all chunks together, since startTime is taken
     * once.
     */
    private static final Long  MAX_DURATION_FOR_SINGLE_WRITE_OPERATION =  TimeUnit.NANOSECONDS.convert(3, TimeUnit.SECONDS);

    private Context context;
    private BluetoothDevice device;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private IDeviceConnectionListener listener;
    private BluetoothGattCharacteristic mCharacteristic;
    /**
     * Set by write() before each characteristic write and cleared by onCharacteristicWrite or
     * close(). It is volatile so the waiting loop sees a change made on another thread.
     */
    volatile boolean writeInProgress = false;
    private BluetoothLeDeviceConnection(Context context, BluetoothDevice device, IDeviceConnectionListener listener) {
        this.context = context;
        this.device = device;
        this.listener = listener;
    }

    public static BluetoothLeDeviceConnection create(Context context, BluetoothDevice device, IDeviceConnectionListener listener)
    {
        BluetoothLeDeviceConnection bluetoothLeDeviceConnection = new BluetoothLeDeviceConnection(context, device, listener);
        // The result of initialize() is not checked here. With no adapter, connect() later reports
        // the failure to the listener.
        bluetoothLeDeviceConnection.initialize();
        return bluetoothLeDeviceConnection;
    }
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
        if (mBluetoothAdapter == null) {
            LOGW(TAG, "BluetoothAdapter not initialized or unspecified address.");
            listener.onDeviceConnectedFailed(this, "BluetoothAdapter not initialized or unspecified address.");
            return;
        }

        // autoConnect is false, so this makes a direct attempt. The outcome arrives in
        // onConnectionStateChange, not here.
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        LOGD(TAG, "Trying to create a new connection.");

    }

    /**
     * Disconnects and closes the GATT connection.
     */
    @Override
    public void close() {
        // Clearing the reference makes later write() calls return early at the null check.
        if (mBluetoothGatt!=null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Clearing the flag lets a write() that is waiting for a callback leave its loop at its
        // next wake-up.
        writeInProgress = false;
    }

    public DeviceConnectionType getType()
    {
        return DeviceConnectionType.BluetoothLe;
    }

    /**
     * synchronized lets wait(150) release the monitor while it polls, and makes calls from several
     * threads run one at a time.
     */
    public synchronized void write(byte[] data) {
        try {

            long startTime = System.nanoTime();
            // Before connect() has made a GATT client, or after close(), the data is dropped with
            // only a warning.
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                LOGW(TAG, "BluetoothAdapter not initialized");
                return;
            }

            // Twenty bytes per characteristic write. For example, 15 bytes go out here in one
            // write.
            if (data.length <= 20) {
                Log.e("TEST", "data.length <= 20");
                mCharacteristic.setValue(data);
                writeInProgress = true;
                mBluetoothGatt.writeCharacteristic(mCharacteristic);
                // onCharacteristicWrite clears the flag without notify(), so the loop sees the
                // change only at its next 150 ms wake-up.
                while (writeInProgress) {

                    Log.e("TEST", writeInProgress?"writeInProgress = TRUE":"writeInProgress = FALSE");
                    if (System.nanoTime()-startTime >MAX_DURATION_FOR_SINGLE_WRITE_OPERATION) {
                        writeInProgress = false;
                        throw new Exception("Write operation timed out");
                    }

                    wait(150); // wait for the GATT write callback before continuing
                }

            } else {
                int len = 20;
                byte[] buff;
                Log.e("TEST", "data.length > 20");
                // Example with 45 bytes: at ptr 0 and 20, 20 bytes are copied each time. At ptr 40
                // only 5 remain, so len becomes 5 and the last chunk is 5 bytes. len only shrinks
                // on the final chunk.
                for (int ptr = 0; ptr < data.length; ptr += 20) {
                    if (data.length - ptr < 20)
                        len = data.length - ptr;
                    buff = new byte[len];
                    System.arraycopy(data, ptr, buff, 0, len);
                    mCharacteristic.setValue(buff);
                    writeInProgress = true;
                    mBluetoothGatt.writeCharacteristic(mCharacteristic);
                    while (writeInProgress) {
                        Log.e("TEST", writeInProgress?"writeInProgress = TRUE":"writeInProgress = FALSE");
                        // startTime is from the start of the call, so all chunks share the 3 s
                        // limit. A timeout throws out of the loop, and the remaining chunks are
                        // not sent.
                        if ((System.nanoTime() - startTime > MAX_DURATION_FOR_SINGLE_WRITE_OPERATION)) {
                            writeInProgress = false;
                            throw new Exception("Write operation timed out");
                        }

                        wait(150); // wait for the GATT write callback before continuing
                    }
                }

            }
            // Counts are kept per value of the second byte, and only after every chunk was
            // acknowledged. Data shorter than two bytes is sent but throws here, so it is logged
            // and not counted.
            TransportStatistics.getPackageStatistic(data[1]).totalSendPackCount.incrementAndGet();
            TransportStatistics.totalSendByte.addAndGet(data.length);

        } catch (Exception e) {
            // Timeouts and other exceptions, such as a null mCharacteristic before services are
            // set up, are only logged. The caller of write() is not told.
            LOGE(TAG, "error writing bytes into Characteristic", e);
        }


    }

    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {

                    // The listener is not told of success here. It hears only after service
                    // discovery finds a usable characteristic.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        boolean start = mBluetoothGatt.discoverServices();

                        LOGI(TAG, "Attempting to start service discovery:" +
                                start);

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                        LOGI(TAG, "Disconnected from GATT server.");
                        listener.onDeviceDisconnected(BluetoothLeDeviceConnection.this);
                    }
                }

                @Override
                // New services discovered
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (setupSupportGattCharacteristic())
                            listener.onDeviceConnectedSuccessed(BluetoothLeDeviceConnection.this);
                        else
                            listener.onDeviceConnectedFailed(BluetoothLeDeviceConnection.this, "Can't setup GATT characteristic.");

                    } else {
                        LOGW(TAG, "onServicesDiscovered received: " + status);
                        listener.onDeviceConnectedFailed(BluetoothLeDeviceConnection.this, "Service discovery failed: " + status);
                    }
                }

                @Override
                // Result of a characteristic read operation
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    Log.e("TEST", "onCharacteristicRead");
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.e("TEST", "onCharacteristicRead GATT_SUCCESS");
                        onDataProcess(characteristic.getValue());
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    onDataProcess(characteristic.getValue());
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  int status) {
                    Log.e("TEST", "onCharacteristicWrite");
                    // Cleared whatever the status, so a failed write also lets write() go on to
                    // the next chunk.
                    writeInProgress = false;

                }
            };

    private void onDataProcess(byte[] data)
    {
        // A payload of exactly one byte equal to 0xF0 (240) is dropped. Everything else, including
        // longer packets containing that byte, goes to the listener.
        if (data.length == 1 && (data[0] & 0xFF) == 240) return;
        listener.onData(data);
    }

    /**
     * Checks every characteristic of every service. Notification is enabled on each one that can
     * be read, written (with or without response) and notified, and the last such one becomes
     * mCharacteristic. False means there is no service list or no match.
     */
    private boolean setupSupportGattCharacteristic()
    {
        if (mBluetoothGatt.getServices()==null)
        {
            LOGW(TAG, "Services not initialized");
            return false;
        }
        for(BluetoothGattService service:mBluetoothGatt.getServices())
        for(BluetoothGattCharacteristic characteristic:service.getCharacteristics())
        {
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) != 0 &&
                    (charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0 &&
                    (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {

                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                mCharacteristic = characteristic;

            }
        }

        if (mCharacteristic != null)
        return true;

        return false;
    }
}
