/*
 * Builds the main settings screen: a radio group that saves whether the app reaches the board over
 * Bluetooth or TCP/IP, a device-name label that starts a 10-second Bluetooth scan when tapped, and
 * registered controls for auto-lock, auto-connect and the real-time request rate. After a tap, a
 * timer thread stops the scan and hands the results to the UI thread, which opens the chooser
 * built by showDevicelistDialog or shows a toast. Picking a device saves its display name, MAC
 * address and type, then updates the label through the shared devicename field. Exceptions on the
 * scan path go to showTestDialog with message and stack trace.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothDeviceDiscovery;
import ru.lanriza.basecambgc32.settings.ConnectionSettings;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class SMainSettingsScreen extends UISectionEx {

    /**
     * Label showing the chosen Bluetooth device; held as a field because the chooser's click
     * handler, which runs later, rewrites its text after a selection.
     */
    private TextView devicename;

	public SMainSettingsScreen(final Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_s_main_settings, iFavoriteSettingsFragment);
	}

	/**
	 * Wires the view's widgets to application settings. The radio group is checked from the stored
	 * mode before its listener is attached, so restoring the saved state fires no callback and
	 * does not write the setting back.
	 */
	protected void initialize(View v, final Context context) {
		RadioGroup connectionSettings = v
				.findViewById(R.id.rg_connection_type);
		int connectionMode = MyApplication.Settings.Connection.ConnectToBoardVia.get();
		// A stored mode matching neither constant leaves no button checked, and the setting stays
		// as it is until the user picks one.
		switch (connectionMode) {
		case ConnectionSettings.CONNECT_VIA_BLUETOOTH:
			connectionSettings.check(R.id.rb_use_bluetooth);
			break;
		case ConnectionSettings.CONNECT_VIA_TCPIP:
			connectionSettings.check(R.id.rb_use_tcp);
			break;
		}
		connectionSettings
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the Bluetooth button is saved as TCP/IP, so
						// the group is expected to hold just these two choices.
						if (checkedId == R.id.rb_use_bluetooth) {
							MyApplication.Settings.Connection.ConnectToBoardVia.set(ConnectionSettings.CONNECT_VIA_BLUETOOTH);
						} else {
							MyApplication.Settings.Connection.ConnectToBoardVia.set(ConnectionSettings.CONNECT_VIA_TCPIP);
						}
					}
				});

        devicename = v.findViewById(R.id.textDeviceName);
		devicename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
                try {
                    final BluetoothDeviceDiscovery deviceDiscovery = new BluetoothDeviceDiscovery(context);
                    // The discovery object already exists at this point, but when the permission
                    // request returns true the handler returns at once, so this tap starts no scan
                    // and shows no dialog.
                    if(mainActivity.requestBlePermissionsIfNeeds()) return;
                    final ProgressDialog pd = new ProgressDialog(context);
                    pd.setMessage(context.getString(R.string.searching_for_bluetooth_devices));
                    pd.setIndeterminate(true);
                    // Not cancelable, so the dialog stays up for the full scan window and only the
                    // timer hides it; it shows once the scan has started, so a scan that fails to
                    // start leaves no dialog behind.
                    pd.setCancelable(false);
                    // Devices that report Bluetooth LE support use the LE scan; the rest fall back
                    // to classic discovery through startScan(true).
                    if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                    {
                        deviceDiscovery.startLeScan();
                    }else {
                        deviceDiscovery.startScan(true);
                    }
                    pd.show();
                    // The task fires once after 10000 ms. Cancelling the timer inside run lets its
                    // background thread end, and stopScan runs on that thread before the results
                    // are read.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            timer.cancel();
                            deviceDiscovery.stopScan();
                            // Hiding the dialog and showing a toast or chooser must happen on the
                            // UI thread, so the result handling is posted back through the
                            // activity.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                    pd.hide();
                                    List<BluetoothDevice> devices = deviceDiscovery.getDiscoveredDevices();
                                    // An empty result list gives a toast instead of an empty
                                    // chooser.
                                    if(devices.size()>0)
                                        showDevicelistDialog(devices);
                                    else
                                        Toast.makeText(context, R.string.no_bluetooth_devices_found, Toast.LENGTH_LONG).show();
                                    }catch (Exception ee)
                                    {
                                        showTestDialog(ee.getMessage() + " " + Arrays.toString(ee.getStackTrace()));
                                    }
                                }
                            });
                        }
                    },10000);

                } catch (Exception ex) {
                    showTestDialog(ex.getMessage() + " " + Arrays.toString(ex.getStackTrace()));
                }
            }
			
		});
		// A null or empty stored name shows the search prompt instead, so the label always offers
		// something to tap.
		String btDeviceName = MyApplication.Settings.Connection.BluetoothDeviceName.get();
		if (!TextUtils.isEmpty(btDeviceName)) {
			devicename.setText(btDeviceName);
		} else {
			devicename.setText(R.string.search_now);
		}
		
		RegistryControl(new ToogleEditController(R.id.tbPreventAutoLock, MyApplication.Settings.PreventAutoLock));
		RegistryControl(new ToogleEditController(R.id.tbAutoConnect, MyApplication.Settings.AutoConnect));
		// The frame rate is held to 1..40 by the adapter.
		RegistryControl(new NumberEditController(R.id.etFrameRate, MyApplication.Settings.RealTimeRequestHz, new NumericDataAdapter(1, 40)));
	}

    /**
     * Shows an error alert with the given text. "Copy" puts the full text on the clipboard through
     * the text ClipboardManager, and "Close" has no listener, so it only dismisses.
     */
    public void showTestDialog(final String message) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(message);
                    }

                })
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Returns the device's reported name or, for a null or empty name, a placeholder that embeds
     * its address, so every chooser row has visible text. The same result is what gets saved as
     * the device name.
     */
    private String getDisplayDeviceName(BluetoothDevice device) {
        String deviceName = device.getName();
        if (deviceName == null || deviceName.isEmpty())
            deviceName = "<Unknown>(" + device.getAddress() + ")";

        return deviceName;
    }

    /**
     * Builds one display string per device in the same order as devices, so the index the user
     * clicks maps straight back to the matching BluetoothDevice. Item 0 starts preselected.
     */
    private void showDevicelistDialog(final List<BluetoothDevice> devices) {
        final List<String> itemsList = new ArrayList<String>();
        for (BluetoothDevice dev : devices) {
            itemsList.add(getDisplayDeviceName(dev));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        ArrayAdapter < String > arrayAdapter = new ArrayAdapter < String > (context, R.layout.checked_text_view, itemsList);
        // The click handler both saves and dismisses, so tapping a row is the only confirmation
        // step. Name, address and type are written together, so the stored fields describe the
        // same device.
        builder.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int item) {

                String deviceName = getDisplayDeviceName(devices.get(item));
                MyApplication.Settings.Connection.BluetoothDeviceName.set(deviceName);
                MyApplication.Settings.Connection.BluetoothDeviceMacAddress.set(devices.get(item).getAddress());
                MyApplication.Settings.Connection.BluetoothDeviceType.set(devices.get(item).getType());

               	devicename.setText(deviceName);
            	dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // The list background is cleared so the custom dialog style shows through behind the rows.
        alert.getListView().setBackgroundColor(Color.TRANSPARENT);
        alert.show();
    }
}
