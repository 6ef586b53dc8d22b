/*
 * Changes three settings through the app's shared `Settings`, then builds a new `Settings` over
 * the `app_settings` preferences to show that each change was written there and reads back. A
 * setting the test never touches must still read 2.
 */
package ru.lanriza.basecambgc32.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.lanriza.basecambgc32.app.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void changedSettingsSurviveANewSettings() {
        Settings settings = MyApplication.Settings;
        settings.RealTimeRequestHz.set(25);
        settings.Connection.BluetoothDeviceName.set("Gimbal 1");
        settings.Control.Yaw.FollowEnabled.set(false);

        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // A separate instance over the same preferences, so its values can only come from what was
        // stored.
        Settings reloaded = new Settings(preferences);
        assertEquals(25, (int) reloaded.RealTimeRequestHz.get());
        assertEquals("Gimbal 1", reloaded.Connection.BluetoothDeviceName.get());
        assertFalse(reloaded.Control.Yaw.FollowEnabled.get());
        // The yaw follow flag and this axis share a group, and changing one must leave the other
        // at its stored value.
        assertEquals(2, (int) reloaded.Control.Yaw.JoistickAxis.get());
    }
}
