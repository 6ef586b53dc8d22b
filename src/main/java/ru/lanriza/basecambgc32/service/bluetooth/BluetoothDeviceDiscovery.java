/*
 * Builds a list of nearby Bluetooth devices that the caller reads through getDiscoveredDevices().
 * startLeScan() seeds the list with bonded devices and runs a BLE scan for five seconds. It then
 * hands over to classic discovery through startScan(false), which keeps what was found;
 * startScan() can also be called on its own. LE scan results and ACTION_FOUND broadcasts both add
 * to the same list, skipping devices already present and those without a name. stopScan() cancels
 * the pending hand-over, the LE scan, the receiver and classic discovery.
 */
package ru.lanriza.basecambgc32.service.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static ru.lanriza.basecambgc32.utils.LogUtils.LOGE;
import static ru.lanriza.basecambgc32.utils.LogUtils.LOGV;
import static ru.lanriza.basecambgc32.utils.LogUtils.makeLogTag;

/** Discovers classic and LE Bluetooth devices */
public class BluetoothDeviceDiscovery {
    /**
     * Created once and never replaced, so a reference from getDiscoveredDevices() keeps seeing
     * later additions and clears.
     */
    private List<BluetoothDevice> mDiscoveredDevices;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private String TAG = makeLogTag(BluetoothDeviceDiscovery.class);
    private Handler mHandler;
    private ScanCallback mLeScanCallBack;
    // Stops scanning after 5 seconds.
    private static final long LE_SCAN_PERIOD = 5000;


    public BluetoothDeviceDiscovery(Context context) {
        mContext = context;
        mDiscoveredDevices = new ArrayList<BluetoothDevice>();

    }


    public void startLeScan()
    {

        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();


        // Starts over: everything found earlier is dropped, and bonded devices go in first whether
        // or not they are in range.
        mDiscoveredDevices.clear();
        // To get the list of paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for(BluetoothDevice device: pairedDevices)
        {
            mDiscoveredDevices.add(device);
        }

        // new Handler() binds to the calling thread's Looper, so startLeScan() must run on a
        // thread that has one. The delayed stop in scanLeDevice runs on that thread too.
        mHandler = new Handler();
        mLeScanCallBack = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                LOGV("CONNECT", "startLeScan callback device = " + result.getDevice().getAddress() + " " + result.getDevice().getName());
                // BluetoothDevice equality is by address, so a device seen again or already bonded
                // is not added twice. Advertisers with no name are skipped.
                if (mDiscoveredDevices.contains(result.getDevice()) == false && result.getDevice().getName() != null)
                    mDiscoveredDevices.add(result.getDevice());
            }

            // Batched results and scan failures go only to the base class, so LE devices come in
            // through onScanResult alone.
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);

            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
        LOGV("CONNECT", "startLeScan callback start scan");
        scanLeDevice(mLeScanCallBack,  true);

    }

    /**
     * True resets the list to bonded devices. False, as used by the hand-over from startLeScan(),
     * keeps the LE results and adds to them.
     */
    public void startScan(boolean clearAlreadyDiscivered) {
        LOGV("CONNECT", "startScan start scan");
        // Register the BroadcastReceiver, unregistered in stopScan()
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        if (mContext!=null)
            mContext.registerReceiver(mReceiver, intentFilter);

        // When startLeScan() has not run, the default adapter is used instead of the
        // BluetoothManager one.
        if (mBluetoothAdapter == null)
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A discovery already running is cancelled first, so startDiscovery() below begins a full
        // new run.
        if (mBluetoothAdapter.isDiscovering()) {
            // Bluetooth is already in discovery mode, we cancel to restart it again
            mBluetoothAdapter.cancelDiscovery();
        }
        if (clearAlreadyDiscivered)
        {
        mDiscoveredDevices.clear();
        // To get the list of paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for(BluetoothDevice device: pairedDevices)
        {
            mDiscoveredDevices.add(device);
        }}
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Returns the live list rather than a copy, so its contents change as callbacks and broadcasts
     * arrive.
     */
    public  List<BluetoothDevice>   getDiscoveredDevices()
    {
        return mDiscoveredDevices;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOGV("CONNECT", "BroadcastReceiver mReceiver action = " + action);
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LOGV(TAG, "new device discovered: " + device.getName() + ", MAC: " + device.getAddress());
                if (mDiscoveredDevices.contains(device)==false && device.getName() != null) {
                    LOGV("CONNECT", "BroadcastReceiver mReceiver action = " + action + " device " + device.getAddress() + device.getName());
                    mDiscoveredDevices.add(device);
                }
            }
        }
    };

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * caught so stopScan() can be called at any time. A running LE scan stops too, and so does the
     * classic discovery that would follow it.
     */
    public void stopScan() {
        // mHandler is set only by startLeScan(), so an LE scan is stopped only if one was started.
        // Removing callbacks drops the pending five-second runnable, so classic discovery does not
        // start afterwards.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            scanLeDevice(mLeScanCallBack, false);
        }
        if (mContext !=null && mReceiver!=null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                LOGE(TAG, "mReceiver not registered");
            }
        }
    if (mBluetoothAdapter != null)
        mBluetoothAdapter.cancelDiscovery();
    }


    /**
     * With enable true, a runnable is posted for LE_SCAN_PERIOD later, and the scan starts right
     * after posting. When the runnable fires, it stops the LE scan and starts classic discovery
     * without clearing the list. With false, only the LE scan is stopped.
     */
    private void scanLeDevice(final ScanCallback leScanCallback,
                              final boolean enable) {
        LOGV("CONNECT", "scanLeDevice start scan enable="+enable);
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);
                    startScan(false);
                }
            }, LE_SCAN_PERIOD);

            mBluetoothAdapter.getBluetoothLeScanner().startScan(leScanCallback);
        } else {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(leScanCallback);

        }
    }

}
