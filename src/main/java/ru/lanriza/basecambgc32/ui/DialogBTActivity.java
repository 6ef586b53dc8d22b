package ru.lanriza.basecambgc32.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * This is the dialog box displays the available devices
 * in the vicinity whose bluetooth is on
 */

public class DialogBTActivity extends Activity {

    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<String> mDeviceList = new ArrayList<String>();
    private ListView listView;
    private ArrayList<BluetoothDevice> newDevices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        listView = findViewById(R.id.listView);
        // This relies on MainActivity having set the shared adapter before this activity starts. A
        // null adapter throws here.
        mBluetoothAdapter = MainActivity.mBluetoothAdapter;

        // the below line cancels discovery if there are
        // any previous instances active
        if (mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }
    }


    // receiver that captures the discovery broadcast events
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                Toast.makeText(DialogBTActivity.this, "Discovery started", Toast.LENGTH_LONG).show();
            }
            else if (BluetoothDevice.ACTION_FOUND.equals(action)){
                // A bluetooth device was found
                // Get the bluetooth device object and its info from Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // add device to newDevices
                if (!newDevices.contains(device))
                    newDevices.add(device);
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                LogUtils.LOGD(" ", "discovery Finished ") ;

                // The list is rebuilt only when a scan finds something, so an empty scan keeps the
                // previous list and shows a toast instead.
                if (newDevices.size()!=0)
                {
                    mDeviceList.clear();

                    for (BluetoothDevice device : newDevices){
                        // add the name and the MAC address of the object to the list
                        mDeviceList.add(device.getName() + "\n" + device.getAddress());
                    }

                    listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mDeviceList));

                } else {
                    Toast.makeText(DialogBTActivity.this,"No New Devices Found", Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before discovery starts so the STARTED broadcast is not
        // missed. Each onResume starts a new scan with no devices found yet.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);

        registerReceiver(mReceiver, filter);
        newDevices.clear();
        mBluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onPause() {
        // Make sure we're not doing discovery anymore
        mBluetoothAdapter.cancelDiscovery();
        // Cancelling before unregistering stops the scan from running on in the background. This
        // pairing must match onResume.
        unregisterReceiver(mReceiver);

        super.onPause();
    }
}
