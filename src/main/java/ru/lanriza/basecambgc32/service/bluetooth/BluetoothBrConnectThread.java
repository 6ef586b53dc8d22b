package ru.lanriza.basecambgc32.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import static ru.lanriza.basecambgc32.utils.LogUtils.LOGV;
import static ru.lanriza.basecambgc32.utils.LogUtils.makeLogTag;

/**
 * Opens the serial-port-profile RFCOMM socket to a classic Bluetooth device on its own thread,
 * cancelling discovery first, and reports the socket or the failure to the listener.
 */
public class BluetoothBrConnectThread extends Thread {

    private static final String TAG = makeLogTag(BluetoothBrConnectThread.class);
    /** Serial Port Profile service UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BTConnectedListener {
        void onBTDeviceConnected(NativeBluetoothSocket socket, BluetoothDevice device);

        void onBTDeviceConnectFailed(BluetoothDevice device, String errorMessage);
    }

    /** The RFCOMM socket, as the work thread uses it. */
    public static class NativeBluetoothSocket {
        private final BluetoothSocket socket;

        NativeBluetoothSocket(BluetoothSocket socket) {
            this.socket = socket;
        }

        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    private final BluetoothDevice device;
    private final BTConnectedListener listener;
    private final BluetoothAdapter adapter;
    /**
     * volatile because run() writes it on this thread and cancel() may read it from another.
     */
    private volatile NativeBluetoothSocket socket;

    public BluetoothBrConnectThread(BluetoothDevice device, BTConnectedListener listener, BluetoothAdapter adapter) {
        this.device = device;
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            // Discovery slows the connection down, so it is stopped first.
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            BluetoothSocket bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Stored before connect() so that cancel() from another thread can close the socket
            // and make the blocking connect() fail.
            socket = new NativeBluetoothSocket(bluetoothSocket);
            bluetoothSocket.connect();
        } catch (IOException | SecurityException e) {
            // Closes the half-opened socket before the failure is reported.
            cancel();
            listener.onBTDeviceConnectFailed(device, e.getMessage());
            return;
        }
        // Runs on this thread, not the main one. From here the listener holds the socket.
        listener.onBTDeviceConnected(socket, device);
    }

    /** Closes the socket; also called after a successful connection, so it may run twice. */
    public void cancel() {
        // A single volatile read, so the null check and close() act on the same socket.
        NativeBluetoothSocket socketToClose = socket;
        if (socketToClose != null) {
            try {
                socketToClose.close();
            } catch (IOException e) {
                LOGV(TAG, "error closing socket", e);
            }
        }
    }
}
