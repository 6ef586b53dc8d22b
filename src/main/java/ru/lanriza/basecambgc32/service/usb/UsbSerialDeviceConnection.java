/*
 * Drives a CP2102 USB-serial adapter through the felhr usbserial library and forwards every
 * received chunk to the listener unchanged. Opening alone does not count as connected. A probe
 * thread tries each baud rate, first without parity and then with even parity, sends a version
 * command each time, and stops once `MyApplication` holds version info. Success or failure is
 * reported only when probing ends. A detach broadcast for this same device reports disconnection,
 * and `close` unregisters that receiver and closes the port.
 */
package ru.lanriza.basecambgc32.service.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.felhr.usbserial.CP2102SerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.service.CommandPoolExecutor;
import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class UsbSerialDeviceConnection implements IDeviceConnection {

    private static final String TAG = LogUtils.makeLogTag(UsbSerialDeviceConnection.class);
    private final Context context;
    private final UsbDevice device;
    private final IDeviceConnectionListener listener;
    UsbManager usbManager;
    /**
     * Tried in array order, fastest first, so 115200 baud with no parity is the first setting
     * probed.
     */
    public static int[] SERIAL_BAUD_RATES = new int[]{
            115200,
            57600,
            38400,
            19200,
            9600
    };

    private UsbSerialDeviceConnection(Context context, UsbDevice device, IDeviceConnectionListener listener) {
        this.context = context;
        this.device = device;
        this.listener = listener;
        // Fetched at construction so that `connect` can open the device right away.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static UsbSerialDeviceConnection Create(Context context, UsbDevice device, IDeviceConnectionListener listener) {
        return new UsbSerialDeviceConnection(context, device, listener);
    }

    private static IntentFilter makeUSBUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        return intentFilter;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.LOGD(TAG, "mUsbReceiver.onReceive start");
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // An accessory detach carries no device; only this connection's device triggers
                // the disconnect callback.
                if (device != null && device.getDeviceId() == UsbSerialDeviceConnection.this.device.getDeviceId()) {
                    listener.onDeviceDisconnected(UsbSerialDeviceConnection.this);
                }
            }

        }
    };

    private CP2102SerialDevice cp2102;
    @Override
    public void connect() {
        // The detach receiver is registered on every connect call and unregistered in close().
        context.registerReceiver(receiver, makeUSBUpdateIntentFilter());
        cp2102 = new CP2102SerialDevice(device, usbManager.openDevice(device));
        // If open fails, the device is closed again and the listener is told.
        if (cp2102.open()) {
            // Clearing the version info makes the probe loop wait for a fresh reply instead of
            // ending on a value left from an earlier connection.
            MyApplication.setVersionInfo(null);
            // The read callback is attached before probing, so replies to the probe commands reach
            // `listener.onData`.
            cp2102.read(mCallback);
            // close() clears the field while the probe may still run, so the probe keeps its own.
            final CP2102SerialDevice serial = cp2102;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new executor bound to this connection is created for each probe run and
                    // sends the version command.
                    CommandPoolExecutor commandPoolExecutor = new CommandPoolExecutor(UsbSerialDeviceConnection.this);
                    Command verInfo = Command.Create(SProtocol.CMD_VERSION);
                    //перебираем варианты скоростей у которых хотя одна попытка не пришла.
                    for (int rate_i = 0; rate_i < SERIAL_BAUD_RATES.length && MyApplication.getVersionInfo() == null; ++rate_i) {
                        for (int count = 0; count < 2 && MyApplication.getVersionInfo() == null; ++count) {
                            // Attempt 0 uses no parity (0) and attempt 1 uses even parity.
                            int parity =  (count == 0 ? 0 : UsbSerialInterface.PARITY_EVEN);
                            // The full 8-data-bit, 1-stop-bit framing is applied again before
                            // every command, so each attempt runs on a known setting.
                            serial.setBaudRate(SERIAL_BAUD_RATES[rate_i]);
                            serial.setDataBits(UsbSerialInterface.DATA_BITS_8);
                            serial.setParity(parity);
                            serial.setStopBits(UsbSerialInterface.STOP_BITS_1);
                            commandPoolExecutor.scheduleCommand(verInfo, "USB");
                            try {
                                // Allows each attempt 3 seconds for a reply before the next
                                // setting is tried. An interrupt only logs and moves on.
                                TimeUnit.MILLISECONDS.sleep(3000);
                            } catch (InterruptedException e) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                    }
                    // The outcome depends only on whether version info was set during probing, not
                    // on whether the port stayed open.
                    if (MyApplication.getVersionInfo() == null) {
                        listener.onDeviceConnectedFailed(UsbSerialDeviceConnection.this, "Can't configure serial port parameters automaticaly.");
                    } else {
                        listener.onDeviceConnectedSuccessed(UsbSerialDeviceConnection.this);
                    }
                }
            }).start();
        } else {
            // Undoes the receiver registration and closes the adapter object before the failure is
            // reported.
            close();
            listener.onDeviceConnectedFailed(this, "Can't open the USB serial device.");
        }
    }

    @Override
    public void close() {
        // Guarded by `cp2102`, so a second call does not try to unregister the receiver again.
        if (cp2102 != null) {
            context.unregisterReceiver(receiver);
            cp2102.close();
            cp2102 = null;
        }
    }

    @Override
    public void write(byte[] data) {
        // Writes made before `connect` or after `close` are skipped.
        if (cp2102 != null) {
            cp2102.write(data);
        }
    }

    @Override
    public DeviceConnectionType getType() {
        return DeviceConnectionType.USB;
    }

    @Override
    public String getDeviceName() {
        return "USB";
    }

    /**
     * Passes each chunk from the library on whole, unlike the TCP connection, which splits data
     * into single bytes.
     */
    private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() {
        @Override
        public void onReceivedData(byte[] receivedData) {
            listener.onData(receivedData);
        }
    };
}
