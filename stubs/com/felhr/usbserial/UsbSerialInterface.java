/*
 * Small replacement for the UsbSerial library's serial-port interface, which no registry serves:
 * only the line-setting constants and the read callback that the app uses.
 */
package com.felhr.usbserial;

public interface UsbSerialInterface {
    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 1;
    /** Parity codes as the CP210x line control takes them; parity none is 0. */
    int PARITY_EVEN = 2;

    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
