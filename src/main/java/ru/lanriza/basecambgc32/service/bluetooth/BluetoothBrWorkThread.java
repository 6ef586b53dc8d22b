package ru.lanriza.basecambgc32.service.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;

import static ru.lanriza.basecambgc32.utils.LogUtils.LOGE;
import static ru.lanriza.basecambgc32.utils.LogUtils.LOGV;
import static ru.lanriza.basecambgc32.utils.LogUtils.makeLogTag;

/** A socket connection to a BT device */
 class BluetoothBrWorkThread extends Thread {
    /**
     * Reads one byte at a time from a classic Bluetooth socket and passes each byte to the
     * listener as a one-element array.
     */
    private final String TAG = makeLogTag(BluetoothBrWorkThread.class);
    private final BluetoothBrConnectThread.NativeBluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;

    private final IDeviceConnectionListener listener;
    private volatile boolean mInterrupted;


    public BluetoothBrWorkThread( BluetoothBrConnectThread.NativeBluetoothSocket socket,IDeviceConnectionListener listener) {
        this.listener = listener;
        mmSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        mInterrupted = false;
        // Get the Input And Output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {}

        // If getting a stream failed, the field stays null and the first use in run() or write()
        // throws.
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    public void run() {
        int b;

        // Listen to the The Input Stream while this socket is alive
        while (true) {
            try {
                // Checked once per pass, so the loop stops within about one 20 ms sleep after
                // setInterrupted(true).
                if (mInterrupted==true)
                         return;

                // Polling available() instead of a blocking read() lets the loop see the stop
                // flag; with no data it sleeps 20 ms.
                if(mmInStream.available()>0){
                    b = mmInStream.read();

                    byte[] data = new byte[1];
                    data[0] =(byte)b;
                    listener.onData(data);
                }
                else
                {
                    sleep(20);
                }


            } catch (IOException e) {
                // A dropped link throws on every pass, so the error is reported once and the loop
                // ends.
                LOGE(TAG, e.getMessage(),e);
                listener.onDataError();
                return;
            }
            catch (Exception eex)
                {
                    LOGE(TAG, eex.getMessage(),eex);
                }
        }
    }

    /* Sends (writes) data to the remote device */
    public void write(byte[] bts) {
        try {
            mmOutStream.write(bts);
        } catch (IOException e) {
            LOGE(TAG, "error writing bytes into stream", e);
        }
    }

    /* Shuts down the connection */
    public void close() {
        try {
            mmSocket.close();
        } catch (IOException e) {
            // close() of connect socket failed
            LOGV(TAG, "error closing socket", e);
        }
    }

    /**
     * Sets the flag that run() polls to leave its loop.
     */
    public void setInterrupted(boolean interrupted)
    {
        mInterrupted = interrupted;
    }
}
