/*
 * Keeps every `SettingDataSource` constructed in one static list and loads all of them from the
 * given preferences when `initialize` is called. Sources built after that call stay at their
 * defaults until it runs again.
 */
package ru.lanriza.basecambgc32.settings;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class SettingInitializer {
    /**
     * Static and never cleared, so sources from every settings instance accumulate here.
     */
    private static ArrayList<SettingDataSource> settingDataSources = new ArrayList<SettingDataSource>();

    public static void registry(SettingDataSource<?> dataSource) {
        settingDataSources.add(dataSource);
    }

    public static void initialize(SharedPreferences settings) {
        for(SettingDataSource<?> dataSource: settingDataSources) {
            dataSource.initailize(settings);
        }
    }
}
