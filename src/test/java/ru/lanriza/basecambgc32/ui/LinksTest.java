package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.waitConnected;
import static ru.lanriza.basecambgc32.ui.Screen.disconnect;
import static ru.lanriza.basecambgc32.ui.Screen.pageCount;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import board.StandInBoard;
import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.settings.ConnectionSettings;

/** MainActivity reaches the stand-in board over USB serial, Bluetooth classic and Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private static final String MAC = "00:11:22:33:44:55";

    private final StandInBoard board = new StandInBoard();
    private MainActivity activity;
    private volatile boolean pumping = true;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        disconnect(activity);
        pumping = false;
        board.close();
    }

    private void assertConnected() {
        waitConnected(activity);
        assertEquals(String.valueOf(MyApplication.getBoardVer()), Screen.text(activity, R.id.board_version));
        assertEquals(13, pageCount(activity));
    }

    private void useBluetooth(int deviceType) {
        ConnectionSettings settings = MyApplication.Settings.Connection;
        settings.ConnectToBoardVia.set(ConnectionSettings.CONNECT_VIA_BLUETOOTH);
        settings.BluetoothDeviceMacAddress.set(MAC);
        settings.BluetoothDeviceType.set(deviceType);
    }

    @Test
    public void usbProbeFindsTheBoard() throws Exception {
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
        shadowOf(activity.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

        activity.findViewById(R.id.btnConnect).performClick();
        Object link = ReflectionHelpers.getField(activity, "deviceConnection");
        UsbDeviceConnection connection = ReflectionHelpers.getField(ReflectionHelpers.getField(link, "cp2102"), "connection");
        final ShadowUsbDeviceConnection shadow = shadowOf(connection);
        final InputStream fromApp = shadow.getOutgoingDataStream();
        final OutputStream toApp = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                shadow.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
            }
        };
        Thread pump = new Thread(() -> {
            try {
                while (pumping) {
                    int n = fromApp.available();
                    if (n > 0) {
                        byte[] b = new byte[n];
                        board.handle(b, fromApp.read(b), toApp);
                    } else {
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) {
                // link closed
            }
        });
        pump.setDaemon(true);
        pump.start();
        assertConnected();
    }

    @Test
    public void bluetoothClassicReachesTheBoard() throws Exception {
        useBluetooth(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The shadow hands every caller the same RFCOMM socket, the app's link included.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        final ShadowBluetoothSocket shadow = shadowOf(socket);
        Thread serving = new Thread(() -> board.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()));
        serving.setDaemon(true);
        serving.start();
        activity.findViewById(R.id.btnConnect).performClick();
        assertConnected();
    }

    @Test
    public void bluetoothLeReachesTheBoard() {
        useBluetooth(BluetoothDevice.DEVICE_TYPE_LE);
        activity.findViewById(R.id.btnConnect).performClick();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        final BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadowGatt.addDiscoverableService(service);
        // A serial bridge: writes go to the board, its output comes back as 20-byte notifications,
        // one frame at a time as from a single radio.
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        final OutputStream toApp = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                for (int i = off; i < off + len; i += 20) {
                    characteristic.setValue(Arrays.copyOfRange(b, i, Math.min(i + 20, off + len)));
                    app.onCharacteristicChanged(gatt, characteristic);
                }
            }
        };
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
                board.handle(written, written.length, toApp);
                app.onCharacteristicWrite(g, c, status);
            }
        });
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertConnected();
    }
}
