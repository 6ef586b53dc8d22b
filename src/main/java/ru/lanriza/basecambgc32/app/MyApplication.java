/*
 * Keeps process-wide state in static fields read through static getters: the device parameter
 * tree, the latest version info and real-time snapshot, settings and a tablet flag. The
 * constructor publishes the instance as the global Context. onCreate then builds Settings, reads
 * the layout type and installs a crash handler, so Settings and isTablet are valid only after
 * onCreate has run.
 */
package ru.lanriza.basecambgc32.app;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.RealTimeData;
import ru.lanriza.basecambgc32.protocol.VersionInfo;
import ru.lanriza.basecambgc32.settings.Settings;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class MyApplication extends Application {
    private static MyApplication instance;

    private static final int version = 2700;
    /**
     * volatile, so a thread reading it sees the latest reference written by another thread; it
     * starts as an empty DeviceParams, not null.
     */
    private static volatile DeviceParams deviceParams = new DeviceParams();
    private static VersionInfo versionInfo;
    /**
     * Starts non-null, and setCurRealtimeData refuses null, so getCurRealtimeData never returns
     * null.
     */
    private static RealTimeData curRealtimeData = new RealTimeData();
    public static Settings Settings;
    private static boolean tablet = false;

    /**
     * Уровень интерфейса пользователя, см. ViewLevel
     */
    private static int viewLevel = ViewLevel.User;
    private static boolean logEnabled = false;

    private static boolean _isLogEnabled = false;

    public MyApplication() {
        instance = this;

    }

    /**
     * Returns 0 while no VersionInfo has been set, which cannot be told apart from a reported
     * board version of 0.
     */
    public static int getBoardVer() {
        if (versionInfo != null) {
            return versionInfo.getBoardVer();
        }
        return 0;
    }

    public static RealTimeData getCurRealtimeData() {
        return curRealtimeData;
    }

    public static void setCurRealtimeData(RealTimeData curRealtimeData) {
        if (curRealtimeData != null)
            MyApplication.curRealtimeData = curRealtimeData;
    }

    public static boolean isTablet() {
        return tablet;
    }

    public static int getVersion() {
        return version;
    }

    public static Context getContext() {
        return instance;
    }

    public static Profile getCurrentProfile() {
        return deviceParams.getCurrentProfile();
    }

    public static DeviceParams getDeviceParams() {
        return deviceParams;
    }

    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public static void setVersionInfo(VersionInfo versionInfo) {
        MyApplication.versionInfo = versionInfo;
    }

    /**
     * Reads _isLogEnabled, which starts false and is only set to true, by enableLog; nothing here
     * turns it back off.
     */
    public static boolean isLogEnabled() {
        return _isLogEnabled;
    }

    public static void enableLog() {
        MyApplication._isLogEnabled = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Settings = new Settings(getSharedPreferences("app_settings",
                Context.MODE_PRIVATE));
        // Only the exact resource value "tablet" sets the flag; any other layout_type string
        // leaves it false.
        tablet = getString(R.string.layout_type).equals("tablet");
        // Every thread without its own handler now reaches handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleUncaughtException(thread, ex);
            }
        });
    }

    public void handleUncaughtException(Thread thread, Throwable e) {
        LogUtils.LOGE("MaApp", "handleUncaughtException", e);
        // Exits with status 1 right after logging; the previous default handler is not called.
        System.exit(1);
    }

    /**
     * Проверка наличия справки
     * 
     * @param helpname
     *            FAQ_Main
     */
    public boolean isHelpProvided(String helpname) {
        try {
            // Lists file names directly under the help assets folder; an IOException is logged and
            // reported as false.
            String[] files = getApplicationContext().getAssets().list("help");

            for (int i = 0; i < files.length; i++) {
                // Both sides are upper-cased, so the match ignores case: FAQ_Main matches
                // faq_main.htm or FAQ_MAIN.HTML, but not FAQ_Main.txt.
                if ((helpname + ".html").toUpperCase().equals(
                        files[i].toUpperCase()))
                    return true;
                if ((helpname + ".htm").toUpperCase().equals(
                        files[i].toUpperCase()))
                    return true;
            }
            return false;

        } catch (IOException e) {
            LogUtils.printStackTrace(e);
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
