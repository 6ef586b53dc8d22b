/*
 * Opens a TCP connection to a host and port on a pooled background task and reports success or
 * failure to the listener. After connecting, the task polls the socket and passes each received
 * byte to `listener.onData` as its own one-byte array, until the task is cancelled. `write` sends
 * through the output stream that the task stores once connected, so writes made before then are
 * skipped. `close` cancels the task with interruption, which ends the loop and closes the socket
 * in its finally block.
 */
package ru.lanriza.basecambgc32.service.tcp;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import ru.lanriza.basecambgc32.service.DeviceConnectionType;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class TcpDeviceConnection  implements IDeviceConnection {

    private final Context context;
    private final String address;
    private final int port;
    private final IDeviceConnectionListener listener;
    private AsyncTask task;
    /**
     * Volatile because the background task assigns it while `write` reads it on the caller's
     * thread.
     */
    volatile OutputStream outputStream;

    private TcpDeviceConnection(Context context, String address, int port, IDeviceConnectionListener listener) {
        this.context = context;
        this.address = address;
        this.port = port;
        this.listener = listener;
    }

    public static TcpDeviceConnection Create(Context context, String address, int port, IDeviceConnectionListener listener) {
        return new TcpDeviceConnection(context, address, port, listener);
    }


    @Override
    public void connect() {
        final Socket socket = new Socket();
        task =  new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(address), port);
                    // The connect timeout is 10 seconds; an unreachable host then raises an
                    // IOException and takes the failure path.
                    int MS_TIMEOUT = 10 * 1000;
                    socket.connect(socketAddress, MS_TIMEOUT);
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    // Both listener callbacks run on the background thread, not on the thread that
                    // called `connect`.
                    listener.onDeviceConnectedFailed(TcpDeviceConnection.this, e.getMessage());
                    return null;
                }

                listener.onDeviceConnectedSuccessed(TcpDeviceConnection.this);
                try {
                    InputStream inputStream = socket.getInputStream();
                    // It checks `available()` and sleeps 20 ms instead of blocking in `read()`, so
                    // `isCancelled()` is checked at least every 20 ms while no data arrives.
                    while (!isCancelled()) {
                        int in = 0;
                        if (inputStream.available() > 0) {
                            in = inputStream.read();
                            listener.onData(new byte[]{(byte) in});
                        } else {
                            Thread.sleep(20);
                        }
                    }

                } catch (IOException e) {
                    LogUtils.printStackTrace(e);
                } catch (InterruptedException e) {
                    LogUtils.printStackTrace(e);
                } finally {
                    // Reached on cancellation, read error or interrupt, so every exit from the
                    // read loop closes the socket.
                    try {
                        socket.close();
                    } catch(IOException e) {
                        LogUtils.printStackTrace(e);
                    }
                }


                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void close() {
        // `cancel(true)` interrupts the task's sleep, so the loop ends promptly. Calling this
        // before `connect` or twice in a row does nothing.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public void write(byte[] data) {
        try {
            if (outputStream != null) {
                outputStream.write(data);
            }
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public String getDeviceName() {
        return address + ":" + port;
    }

    @Override
    public DeviceConnectionType getType() {
        return DeviceConnectionType.TcpIp;
    }
}
