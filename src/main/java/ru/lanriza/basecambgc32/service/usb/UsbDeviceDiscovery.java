/*
 * Looks through the USB devices that `UsbManager` reports and returns the first one whose vendor
 * and product ids both equal one fixed pair. After `initalize`, it also runs the search again
 * whenever the system broadcasts a device or accessory attach. `initalize` must be called before
 * `searchUsbDevice`, because it is the only place `usbManager` is set.
 */
package ru.lanriza.basecambgc32.service.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class UsbDeviceDiscovery {
    private static final String TAG = LogUtils.makeLogTag(UsbDeviceDiscovery.class);

    private Context context;
    private UsbManager usbManager;

    public UsbDeviceDiscovery(Context context) {
        this.context = context;
    }

    /**
     * It only receives broadcasts once `initalize` has registered it. It runs the search on attach
     * events, but the returned device is not used here.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.LOGD(TAG, "mUsbReceiver.onReceive start");
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                searchUsbDevice();
            }
        }
    };

    private static IntentFilter makeUSBUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        return intentFilter;
    }

    /**
     * It registers the attach receiver and then fetches `UsbManager`; both are needed before any
     * search.
     */
    public void initalize() {
        context.registerReceiver(receiver, makeUSBUpdateIntentFilter());
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
    public UsbDevice searchUsbDevice() {
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        LogUtils.LOGV(TAG, "Serch USB Device");
        // An empty device list skips the loop and returns null.
        if (!usbDevices.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                UsbDevice usbDevice = entry.getValue();
                LogUtils.LOGV(TAG, "USB Device Name " + usbDevice.getDeviceName());
                int vendorId = usbDevice.getVendorId();
                int productId = usbDevice.getProductId();
                    
                // Both ids must match. The first match in map iteration order wins, which is unordered.
                if (vendorId == 0x10C4 && productId == 0xEA60) {
                    return usbDevice;
                }
            }
        }
        // Null means no attached device matched both ids.
        return  null;
    }
}
