/*
 * Small replacement for the UsbSerial library's CP2102 driver, which no registry serves. It drives
 * a CP210x USB-to-UART bridge through a UsbDeviceConnection: open() claims the first interface,
 * finds its bulk endpoints and enables the UART; read() starts a thread that waits for packets on
 * the bulk IN endpoint and hands each to the callback; write() is a bulk OUT transfer; baud rate
 * and line settings are CP210x vendor control requests.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CP2102SerialDevice {

    private static final int REQTYPE_HOST_TO_INTERFACE = 0x41;
    private static final int IFC_ENABLE = 0x00;
    private static final int SET_LINE_CTL = 0x03;
    private static final int SET_MHS = 0x07;
    private static final int SET_BAUDRATE = 0x1E;
    private static final int UART_ENABLE = 0x0001;
    private static final int UART_DISABLE = 0x0000;
    /** DTR and RTS on, with both write-mask bits set. */
    private static final int DTR_RTS_ON = 0x0303;
    private static final int TIMEOUT_MS = 1000;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbRequest request;
    private volatile Thread reader;
    /** Line control fields: word length, parity code, stop-bit code (0 = one stop bit). */
    private int dataBits = 8;
    private int parity = 0;
    private int stopBits = 0;

    public CP2102SerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    public boolean open() {
        if (connection == null || device.getInterfaceCount() == 0) {
            return false;
        }
        usbInterface = device.getInterface(0);
        if (!connection.claimInterface(usbInterface, true)) {
            return false;
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = endpoint;
                } else {
                    outEndpoint = endpoint;
                }
            }
        }
        return inEndpoint != null && outEndpoint != null
                && control(IFC_ENABLE, UART_ENABLE, null) >= 0
                && control(SET_MHS, DTR_RTS_ON, null) >= 0;
    }

    public void read(final UsbSerialInterface.UsbReadCallback callback) {
        request = new UsbRequest();
        request.initialize(connection, inEndpoint);
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize());
                while (reader == Thread.currentThread()) {
                    int count;
                    buffer.clear();
                    try {
                        if (!request.queue(buffer) || connection.requestWait() == null) {
                            return;
                        }
                        count = buffer.position();
                    } catch (RuntimeException e) {
                        return; // the connection was closed during the wait
                    }
                    if (count > 0) {
                        callback.onReceivedData(Arrays.copyOf(buffer.array(), count));
                    }
                }
            }
        }, "CP2102 reader");
        reader.start();
    }

    public void write(byte[] data) {
        // Unlike the library, which hands writes to its own writer thread, this blocks the caller
        // for up to one second and ignores a short or failed transfer.
        connection.bulkTransfer(outEndpoint, data, data.length, TIMEOUT_MS);
    }

    public void setBaudRate(int baudRate) {
        byte[] rate = new byte[]{(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
        control(SET_BAUDRATE, 0, rate);
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        setLineControl();
    }

    public void setParity(int parity) {
        this.parity = parity;
        setLineControl();
    }

    public void setStopBits(int stopBits) {
        // Any value but STOP_BITS_1 gives code 2 here, where the library sends code 1 for 1.5 stop
        // bits.
        this.stopBits = stopBits == UsbSerialInterface.STOP_BITS_1 ? 0 : 2;
        setLineControl();
    }

    public void close() {
        reader = null;
        if (connection == null) {
            return;
        }
        if (usbInterface != null) {
            control(IFC_ENABLE, UART_DISABLE, null);
            connection.releaseInterface(usbInterface);
        }
        // Closing the connection ends a pending wait; the request goes after it.
        connection.close();
        if (request != null) {
            request.close();
        }
    }

    private void setLineControl() {
        control(SET_LINE_CTL, dataBits << 8 | parity << 4 | stopBits, null);
    }

    private int control(int request, int value, byte[] data) {
        return connection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, request, value, usbInterface.getId(),
                data, data == null ? 0 : data.length, TIMEOUT_MS);
    }
}
