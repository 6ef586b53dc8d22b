/*
 * Checks the Settings page: the language and view-level lists, the Bluetooth device search with
 * and without an LE scanner, and the TCP, frame-rate, auto-connect and keep-screen-on settings
 * that take effect when the app starts again. setUp is left empty so each test chooses how the app
 * starts: settingsPage() runs AppTest's setUp and opens the page connected, while the TCP test
 * calls start() itself after the board begins listening on a local port. Results are read back
 * from MyApplication.Settings, the page's views and the commands the board received.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.waitConnected;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import java.util.Set;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.settings.ConnectionSettings;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.sections.SUISettingsSection;

public class SettingsPageTest extends AppTest {
    /** Each test starts the app itself: the last one as a fresh install, with no TCP address set. */
    @Override
    public void setUp() {
    }

    /** Starts the app connected to the board and shows the Settings page. */
    private View settingsPage() {
        super.setUp();
        connectAndShow(SettingsPageController.TAG);
        return page(activity, R.string.settings);
    }

    private static ListView list(AlertDialog dialog) {
        // Asserting that the dialog shows first means a closed dialog fails here, not later on an
        // empty list.
        assertTrue(dialog.isShowing());
        return dialog.getListView();
    }

    @Test
    public void languageAndViewLevelListsStoreTheChoice() {
        View settings = settingsPage();
        TextView language = settings.findViewById(R.id.spLanguage);
        assertEquals("English", language.getText().toString());
        language.performClick();
        // Only one language is offered.
        assertEquals(1, list(ShadowAlertDialog.getLatestAlertDialog()).getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        TextView level = settings.findViewById(R.id.spViewLevel);
        assertEquals("User", level.getText().toString());
        level.performClick();
        ListView levels = list(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(4, levels.getCount());
        // Picking item 2 of the four levels stores 2, and the label becomes Expert.
        shadowOf(levels).performItemClick(2);
        assertEquals(2, (int) MyApplication.Settings.ViewLevelSetting.get());
        assertEquals("Expert", ((TextView) page(activity, R.string.settings).findViewById(R.id.spViewLevel))
                .getText().toString());

        // A new start leaves no listener of the old activity's Settings page on the two settings.
        long listeners = settingsPageListeners();
        Screen.disconnect(activity);
        // The old activity goes through pause, stop and destroy before a new start, so any
        // listener it left on a setting would raise the count.
        controller.pause().stop().destroy();
        start();
        assertEquals(listeners, settingsPageListeners());
    }

    private static long settingsPageListeners() {
        List<Object> all = new ArrayList<>(ReflectionHelpers.getField(MyApplication.Settings.ViewLevelSetting, "listeners"));
        all.addAll(ReflectionHelpers.getField(MyApplication.Settings.Language, "listeners"));
        // Listeners of both settings are counted when their class name starts with
        // SUISettingsSection's, which also covers its nested and anonymous classes.
        return all.stream().filter(l -> l.getClass().getName().startsWith(SUISettingsSection.class.getName())).count();
    }

    @Test
    public void aBluetoothSearchThatCannotStartLeavesNoWaitBehind() {
        View settings = settingsPage();
        // The permissions and the LE feature are granted so the search gets as far as trying to
        // start a scan.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // In airplane mode there is no LE scanner, and the scan can't start.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        settings.findViewById(R.id.textDeviceName).performClick();
        // No progress dialog may still be showing after the scan fails to start.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void bluetoothSearchListsNamedBondedAndFoundDevicesAndSavesThePickedOne() {
        View settings = settingsPage();
        settings.findViewById(R.id.rb_use_bluetooth).performClick();
        assertEquals(ConnectionSettings.CONNECT_VIA_BLUETOOTH, (int) MyApplication.Settings.Connection.ConnectToBoardVia.get());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Here there is no LE feature, unlike the previous test.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BluetoothDevice paired = device("00:11:22:33:44:55", "Paired board", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        BluetoothDevice found = device("66:77:88:99:AA:BB", "Found board", BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(paired));

        settings.findViewById(R.id.textDeviceName).performClick();
        // The search first shows a progress dialog while it looks for devices.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // The found device is broadcast twice and an unnamed device once, yet the list ends with
        // two entries: the repeat is not added again and the unnamed device is dropped.
        for (BluetoothDevice seen : new BluetoothDevice[] {found, device("12:34:56:78:9A:BC", null, 0), found}) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, seen));
        }
        // The search lasts 10 s; then the devices show, the unnamed one left out.
        waitFor("the device list", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ListView devices = list(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, devices.getCount());
        // The bonded device comes first, ahead of the found one.
        assertEquals("Paired board", devices.getItemAtPosition(0));
        // Item 1 is the found LE device, and its name, address and type are saved.
        shadowOf(devices).performItemClick(1);

        assertEquals("Found board", MyApplication.Settings.Connection.BluetoothDeviceName.get());
        assertEquals("66:77:88:99:AA:BB", MyApplication.Settings.Connection.BluetoothDeviceMacAddress.get());
        assertEquals(BluetoothDevice.DEVICE_TYPE_LE, (int) MyApplication.Settings.Connection.BluetoothDeviceType.get());
        assertEquals("Found board", ((TextView) page(activity, R.string.settings).findViewById(R.id.textDeviceName))
                .getText().toString());
    }

    private static BluetoothDevice device(String address, String name, int type) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        return device;
    }

    @Test
    public void tcpAddressAutoConnectFrameRateAndKeepScreenOnApplyAtTheNextStart() {
        // The port the board actually listens on is returned, so the port field below can be set
        // to it.
        int port = board.listen("127.0.0.1", 0);
        // A fresh install: Bluetooth, the default address, no auto-connect.
        start();
        activity.findViewById(R.id.btn_settings).performClick();
        View settings = page(activity, R.string.settings);
        settings.findViewById(R.id.rb_use_tcp).performClick();
        // Pairs of a field's id name and its text. The ids are looked up by name at runtime.
        String[] fields = {"etIP1", "127", "etIP2", "0", "etIP3", "0", "etIP4", "1", "etPort", String.valueOf(port),
                "etFrameRate", "25"};
        for (int i = 0; i < fields.length; i += 2) {
            EditText field = settings.findViewById(activity.getResources().getIdentifier(fields[i], "id",
                    activity.getPackageName()));
            // Focus is taken before each entry and dropped after it, so the field's focus handling
            // runs as it would for a user.
            field.requestFocus();
            field.setText(fields[i + 1]);
            field.clearFocus();
        }
        settings.findViewById(R.id.tbAutoConnect).performClick();
        settings.findViewById(R.id.tbPreventAutoLock).performClick();
        assertEquals(ConnectionSettings.CONNECT_VIA_TCPIP, (int) MyApplication.Settings.Connection.ConnectToBoardVia.get());
        assertEquals(port, (int) MyApplication.Settings.Connection.TcpPort.get());
        // Nothing with code 86 reaches the board while the settings are edited.
        assertEquals(0, board.countReceived(86));

        // The settings apply only at the next start, so the activity is destroyed and started
        // again, and this time it connects on its own.
        controller.pause().stop().destroy();
        start();
        waitConnected(activity);
        // 25 Hz is an interval of 50 steps of 0.8 ms.
        waitFor("the stream", () -> board.countReceived(85) > 0 && board.lastPayload(85)[1] == 50);
        assertTrue(keepsScreenOn(activity));
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        // The flag is read from the window's current layout params, so it reflects the setting
        // only after the new start.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
