/*
 * The root application settings container; it creates the app-level settings and the Control and
 * Connection sub-containers. Java runs the `Control` and `Connection` field initializers after
 * `super()` and before the rest of the constructor body, so their sources are registered before
 * the five created in the body. Ending the constructor with `SettingInitializer.initialize`
 * therefore loads every registered source from the given preferences.
 */
package ru.lanriza.basecambgc32.settings;

import android.content.SharedPreferences;

import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;

public class Settings extends DataSourceContainer {

    public SettingDataSource<Boolean> PreventAutoLock;
    public SettingDataSource<Boolean> AutoConnect;
    public SettingDataSource<Integer> RealTimeRequestHz;
    public SettingDataSource<Integer> Language;
    public SettingDataSource<Integer> ViewLevelSetting;
    public Settings(SharedPreferences settings) {
        super(null, "App.Settings");

        PreventAutoLock = new SettingDataSource<>(false, this, "PreventAutoLock");
        AutoConnect = new SettingDataSource<>(false, this, "AutoConnect");
        RealTimeRequestHz = new SettingDataSource<>(10, this, "RealTimeRequestHz");
        Language = new SettingDataSource<>(0, this, "Language");
        ViewLevelSetting = new SettingDataSource<Integer>(ViewLevel.User, this, "ViewLevel");

        // This must come last, after all five sources above have registered themselves, or they
        // would not be loaded.
        SettingInitializer.initialize(settings);
    }

    /**
     * Despite appearing after the constructor, this runs before the constructor body, so these
     * sources are already registered when `initialize` is called.
     */
    public ControlSettings Control = new ControlSettings(this, "Control");
    public ConnectionSettings Connection = new ConnectionSettings(this, "Connection");

}
