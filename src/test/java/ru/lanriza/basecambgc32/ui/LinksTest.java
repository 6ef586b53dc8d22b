/*
 * Each test sets up one transport: USB serial, Bluetooth classic or Bluetooth LE. It clicks
 * Connect, joins the board object to that transport through StandInLinks, and waits for the
 * connected screen. The Bluetooth scan and connect permissions are granted before the activity is
 * built. The Bluetooth tests write the connection settings before clicking Connect. tearDown
 * disconnects first, then ends the USB pump through the pumping flag, then closes the board.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.waitConnected;
import static ru.lanriza.basecambgc32.ui.Screen.disconnect;
import static ru.lanriza.basecambgc32.ui.Screen.pageCount;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import board.StandInBoard;
import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.service.StandInLinks;
import ru.lanriza.basecambgc32.settings.ConnectionSettings;

/** MainActivity reaches the stand-in board over USB serial, Bluetooth classic and Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private static final String MAC = "00:11:22:33:44:55";

    private final StandInBoard board = new StandInBoard();
    private MainActivity activity;
    /**
     * volatile so the change made in tearDown is seen by whichever thread evaluates the () ->
     * pumping supplier.
     */
    private volatile boolean pumping = true;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Disconnecting before the board closes ends the link from the app's side first.
        disconnect(activity);
        pumping = false;
        board.close();
    }

    private void assertConnected() {
        waitConnected(activity);
        // The version label must show the value MyApplication now reports, which shows the
        // connection filled it in.
        assertEquals(String.valueOf(MyApplication.getBoardVer()), Screen.text(activity, R.id.board_version));
        // Thirteen pages once connected; the disconnected screen shows two.
        assertEquals(13, pageCount(activity));
    }

    private void useBluetooth(int deviceType) {
        // These are the shared application settings, so they are written before the Connect click
        // in each Bluetooth test.
        ConnectionSettings settings = MyApplication.Settings.Connection;
        settings.ConnectToBoardVia.set(ConnectionSettings.CONNECT_VIA_BLUETOOTH);
        settings.BluetoothDeviceMacAddress.set(MAC);
        settings.BluetoothDeviceType.set(deviceType);
    }

    @Test
    public void usbProbeFindsTheBoard() throws Exception {
        StandInLinks.attachCp2102(activity);
        activity.findViewById(R.id.btnConnect).performClick();
        // deviceConnection is a private field read by reflection after the click, so the pump gets
        // whatever the click left there. The pump keeps going until pumping turns false.
        StandInLinks.pumpUsb(board, ReflectionHelpers.getField(activity, "deviceConnection"), () -> pumping);
        assertConnected();
    }

    @Test
    public void bluetoothClassicReachesTheBoard() throws Exception {
        useBluetooth(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The shadow hands every caller the same RFCOMM socket, the app's link included.
        StandInLinks.serveRfcomm(board, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        // The RFCOMM socket is served before Connect is clicked.
        activity.findViewById(R.id.btnConnect).performClick();
        assertConnected();
    }

    @Test
    public void bluetoothLeReachesTheBoard() {
        useBluetooth(BluetoothDevice.DEVICE_TYPE_LE);
        activity.findViewById(R.id.btnConnect).performClick();
        // Unlike the RFCOMM case, the GATT bridge is set up after Connect is clicked.
        StandInLinks.bridgeGatt(board, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        assertConnected();
    }
}
