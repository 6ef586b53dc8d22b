package ru.lanriza.basecambgc32.service;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import board.StandInBoard;

/** Test helpers: the stand-in board behind Robolectric's USB, Bluetooth classic and Bluetooth LE shadows. */
public final class StandInLinks {
    /**
     * Only static helpers; no instances.
     */
    private StandInLinks() {
    }

    /** A stream that hands each write on whole, one at a time. */
    private static OutputStream writes(Consumer<byte[]> to) {
        return new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array method, so every write passes the same
                // synchronized path.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                // Copies exactly `len` bytes from `off`, so the consumer gets its own array of the
                // written range. Because the method is synchronized, writes from different threads
                // arrive one whole chunk after another, never interleaved.
                to.accept(Arrays.copyOfRange(b, off, off + len));
            }
        };
    }

    /** Attaches a CP2102 USB serial adapter to the context's USB manager. */
    public static UsbDevice attachCp2102(Context context) {
        // The shadow fills a queued request completely, so the bulk IN packets here are one byte.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface serial = new UsbInterface(0, 0, "CP2102", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        serial.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{serial});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10C4, 0xEA60, 0, 0, 0,
                "Silicon Labs", "CP2102", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        // The device is registered with permission already granted, so the link can open it
        // without a permission request.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Starts a thread that passes the bytes of a USB serial link's CP2102 connection through the board while it runs. */
    public static Thread pumpUsb(StandInBoard board, Object link, BooleanSupplier running) {
        // Reads the link's `cp2102` field and then that object's `connection` field by reflection,
        // which is why the link is typed as Object; both fields must be set, so this runs after
        // connect.
        UsbDeviceConnection connection = ReflectionHelpers.getField(ReflectionHelpers.getField(link, "cp2102"), "connection");
        final ShadowUsbDeviceConnection shadow = shadowOf(connection);
        // Outgoing data is what the app wrote to the device; `writeIncomingData` supplies what the
        // app's reads will return.
        final InputStream fromApp = shadow.getOutgoingDataStream();
        final OutputStream toApp = writes(shadow::writeIncomingData);
        Thread pump = new Thread(() -> {
            try {
                while (running.getAsBoolean()) {
                    // Takes what is available, but passes the count `read` actually returns, which
                    // may be less than n.
                    int n = fromApp.available();
                    if (n > 0) {
                        byte[] b = new byte[n];
                        board.handle(b, fromApp.read(b), toApp);
                    } else {
                        // Polls every 5 ms while the app has sent nothing.
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) {
                // link closed
            }
        });
        // A daemon thread, so it cannot keep the JVM alive if it is never stopped or joined.
        pump.setDaemon(true);
        pump.start();
        return pump;
    }

    /** Starts a thread that serves the board on the device's RFCOMM socket, which the shadow hands every caller. */
    public static Thread serveRfcomm(StandInBoard board, BluetoothDevice device) throws IOException {
        // The shadow returns the same socket to every caller, so these streams are the ones the
        // link uses.
        ShadowBluetoothSocket shadow = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // The board reads what the app writes from the output sink and answers into the input
        // feeder that the app's reads draw from.
        Thread serving = new Thread(() -> board.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()));
        serving.setDaemon(true);
        serving.start();
        return serving;
    }

    /**
     * Puts a serial bridge on the device's first GATT and reports it connected: writes go to the
     * board, its output comes back as 20-byte notifications, one frame at a time as from a single radio.
     */
    public static void bridgeGatt(StandInBoard board, BluetoothDevice device) {
        // Uses the first GATT opened on the device, so this must run after the link's connect
        // created it.
        final BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        // Made discoverable, so the app's service discovery finds this service and its
        // characteristic.
        shadowGatt.addDiscoverableService(service);
        // The app's callback is kept before it is replaced, so the wrapper below can forward every
        // event to it.
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        final OutputStream toApp = writes(b -> {
            // Splits each board write into notifications of at most 20 bytes; a 23-byte frame goes
            // out as 20 and then 3. Each chunk is set and delivered synchronously before the next.
            for (int i = 0; i < b.length; i += 20) {
                characteristic.setValue(Arrays.copyOfRange(b, i, Math.min(i + 20, b.length)));
                app.onCharacteristicChanged(gatt, characteristic);
            }
        });
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue();
                // The board handles the written value before the app is told the write finished,
                // so the reply can reach the app first.
                board.handle(written, written.length, toApp);
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // Reports the connection through the wrapper, which passes it on to the app's callback.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }
}
