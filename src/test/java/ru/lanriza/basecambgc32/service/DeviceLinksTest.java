package ru.lanriza.basecambgc32.service;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import board.StandInBoard;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ParseException;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.VersionInfo;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothBrDeviceConnection;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothDeviceDiscovery;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothLeDeviceConnection;
import ru.lanriza.basecambgc32.service.tcp.TcpDeviceConnection;
import ru.lanriza.basecambgc32.service.usb.UsbSerialDeviceConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each link carries a version request to the stand-in board and its reply back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinksTest {

    /**
     * Shared by all tests; Robolectric gives each test method a fresh instance, so board, listener
     * and link never carry over between tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInBoard board = new StandInBoard();
    private final Listener listener = new Listener();
    private IDeviceConnection link;
    /**
     * Read by the USB pump thread through a supplier, so it is volatile to make the stop in
     * `tearDown` visible to that thread.
     */
    private volatile boolean pumping = true;
    private Thread pump;

    @After
    public void tearDown() throws Exception {
        // The pump is stopped and joined first, so it is no longer moving bytes when the link and
        // board are closed under it.
        pumping = false;
        if (pump != null) {
            pump.join();
        }
        if (link != null) {
            // Tests that close the link themselves set it to null, which keeps this from closing
            // it a second time.
            link.close();
        }
        board.close();
        // Runs anything the closes posted to the main thread before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tcpCarriesVersionRequest() throws Exception {
        // Port 0 lets the board pick a free loopback port; the port it returns is the one the link
        // dials.
        int port = board.listen("127.0.0.1", 0);
        link = TcpDeviceConnection.Create(context, "127.0.0.1", port, listener);
        link.connect();
        assertVersionReply();
        // The read loop must leave the app's other background tasks free to run.
        final AtomicBoolean ran = new AtomicBoolean();
        AsyncTask.execute(() -> ran.set(true));
        await(ran::get, 2000);
        assertTrue("AsyncTask.execute while connected", ran.get());
    }

    @Test
    public void tcpConnectFailureReachesListener() throws Exception {
        // A server socket is bound and closed at once to get a loopback port with nothing
        // listening, so the connection attempt fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        link = TcpDeviceConnection.Create(context, "127.0.0.1", closed.getLocalPort(), listener);
        link.connect();
        // The failure may arrive from another thread, so the test polls for up to 5 s before
        // asserting.
        await(() -> listener.failure != null, 5000);
        assertNotNull(listener.failure);
        assertFalse(listener.connected);
    }

    @Test
    public void bluetoothClassicCarriesVersionRequest() throws Exception {
        // Each Bluetooth test uses its own address, so the shadow objects made for one device are
        // not reused by another test.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Started before connect, so the board is already reading when the link's first write
        // lands on the shared socket.
        Thread serving = StandInLinks.serveRfcomm(board, device);
        link = BluetoothBrDeviceConnection.Create(context, device, listener);
        link.connect();
        assertVersionReply();
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).getOutputStream().close();  // ends the board's read
        serving.join(2000);
    }

    @Test
    public void bluetoothClassicReportsADroppedLinkOnceAndLetsGoAtClose() throws Exception {
        // Baseline count of registered receivers, compared at the end to show that close
        // unregisters whatever the link registered.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:77");
        // The link is dropped: every read of its socket fails.
        ReflectionHelpers.setField(shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())), "inputStream",
                new InputStream() {
                    @Override
                    public int available() throws IOException {
                        throw new IOException("link dropped");
                    }

                    @Override
                    public int read() throws IOException {
                        throw new IOException("link dropped");
                    }
                });
        link = BluetoothBrDeviceConnection.Create(context, device, listener);
        link.connect();
        await(() -> listener.connected, 2000);
        // Gives the read loop time to fail repeatedly; exactly one `onDataError` then shows the
        // dropped link is reported once, not once per failed read.
        Thread.sleep(200);
        assertEquals(1, listener.errors);
        link.close();
        // Cleared so `tearDown` does not close it again.
        link = null;
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void leScanStoppedEarlyStartsNoDiscoveryLater() {
        // Both permissions are granted first so that the scan start and stop are not refused for
        // want of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDeviceDiscovery discovery = new BluetoothDeviceDiscovery(context);
        discovery.startLeScan();
        // Stopping right after starting must leave no LE scan callback registered with the
        // adapter's scanner.
        discovery.stopScan();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // The LE phase would have ended after 5 s and moved on to classic discovery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // No classic discovery was started and no `ACTION_FOUND` receiver is left, so the stop
        // also cancelled the pending move to the classic phase.
        assertFalse(adapter.isDiscovering());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
    }

    @Test
    public void bluetoothLeCarriesVersionRequest() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        link = BluetoothLeDeviceConnection.create(context, device, listener);
        link.connect();
        // Bridged after connect, because `bridgeGatt` takes the first GATT the device has, which
        // is the one connect opened.
        StandInLinks.bridgeGatt(board, device);
        assertVersionReply();
    }

    @Test
    public void usbSerialCarriesVersionRequest() throws Exception {
        UsbDevice device = StandInLinks.attachCp2102(context);
        link = UsbSerialDeviceConnection.Create(context, device, listener);
        link.connect();
        // Started after connect, so the connection it takes from the link's fields is the one
        // connect opened.
        pump = StandInLinks.pumpUsb(board, link, () -> pumping);
        // The link's own baud-rate probe sends the request; success follows its 3 s wait.
        assertVersionReply();
        // An accessory detach names no device, and is no detach of this one.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        // Delivers the broadcast to the registered receivers now; the link must survive it for
        // `tearDown` to close it normally.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usbSerialOpenFailureReachesListener() {
        // With no interface, the device can't be opened as a serial port.
        UsbDevice bare = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x10C4, 0xEA60, 0, 0, 0, "Silicon Labs",
                "CP2102", "1.0", new UsbConfiguration[0], "0002", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0002";
                    }
                });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(bare, true);
        link = UsbSerialDeviceConnection.Create(context, bare, listener);
        link.connect();
        // Checked with no wait: the open failure must reach the listener before connect returns.
        assertNotNull(listener.failure);
        assertFalse(listener.connected);
    }

    private void assertVersionReply() throws InterruptedException {
        // Up to 8 s, enough to cover the USB link's 3 s probe wait plus the reply.
        await(() -> listener.connected && listener.version() != null, 8000);
        assertTrue("onDeviceConnectedSuccessed", listener.connected);
        VersionInfo version = listener.version();
        assertNotNull("version reply", version);
        assertTrue(version.getBoardVer() >= 30);
        // Confirms the reply answers a request the board actually received, not bytes that came
        // from somewhere else.
        assertTrue(board.countReceived(SProtocol.CMD_VERSION) > 0);
    }

    /**
     * It never fails on timeout; it just returns, and the caller's assertions report what was not
     * reached.
     */
    private static void await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Collects what the link delivers; on connection it sends a version request through it. A
     * complete version reply is stored in MyApplication, as the app's receive path does.
     */
    private static class Listener implements IDeviceConnectionListener {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        /**
         * Written on the link's threads and read by the test thread, hence volatile.
         */
        volatile boolean connected;
        volatile String failure;
        volatile int errors;

        @Override
        public void onDeviceConnectedSuccessed(IDeviceConnection deviceConnection) {
            connected = true;
            // Each successful connection sends one version request; for the USB link the probe's
            // own request also reaches the board.
            deviceConnection.write(Command.Create(SProtocol.CMD_VERSION).getRawBytes());
        }

        @Override
        public void onDeviceConnectedFailed(IDeviceConnection deviceConnection, String message) {
            failure = String.valueOf(message);
        }

        @Override
        public void onDeviceDisconnected(IDeviceConnection deviceConnection) {
        }

        @Override
        public synchronized void onData(byte[] data) {
            received.write(data, 0, data.length);
            VersionInfo version = version();
            if (version != null) {
                MyApplication.setVersionInfo(version);
            }
        }

        @Override
        public void onDataError() {
            errors++;
        }

        /** The first well-formed version reply received, parsed by the app's own parser. */
        synchronized VersionInfo version() {
            byte[] b = received.toByteArray();
            // Scans every start offset for a 23-byte frame: prefix, command, length 18, header
            // check equal to command plus 18, 18 payload bytes at i+4..i+21, and a payload
            // checksum at i+22. For example, a 23-byte buffer is tried only at i = 0.
            for (int i = 0; i + 23 <= b.length; i++) {
                int sum = 0;
                for (int k = i + 4; k < i + 22; k++) {
                    // Bytes are signed, but only the low 8 bits of the sum are compared, so
                    // signedness does not matter: a payload summing to 300 must carry (byte) 300 =
                    // 44.
                    sum += b[k];
                }
                if (b[i] == SProtocol.CMD_PREFIX && b[i + 1] == SProtocol.CMD_VERSION && b[i + 2] == 18 && b[i + 3] == SProtocol.CMD_VERSION + 18
                        && (byte) sum == b[i + 22]) {
                    try {
                        // Passes the 22 bytes from the command byte through the checksum, with 18
                        // as the payload length. If the checksums pass but parsing throws, the
                        // scan ends with null instead of trying later offsets.
                        return SProtocol.parseVersionInfo(Arrays.copyOfRange(b, i + 1, i + 23), 18);
                    } catch (ParseException e) {
                        return null;
                    }
                }
            }
            return null;
        }
    }
}
