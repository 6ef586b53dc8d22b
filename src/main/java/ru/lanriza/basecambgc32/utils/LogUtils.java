package ru.lanriza.basecambgc32.utils;

import android.util.Log;

import ru.lanriza.basecambgc32.app.MyApplication;

/**
 * Log helpers. Verbose, debug and info lines are written only while logging is enabled in
 * MyApplication; warnings and errors always are.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "bgc_";

    /**
     * The result is also used as a page tag, so it is the same for the same name and distinct for
     * distinct names.
     */
    public static String makeLogTag(String name) {
        // makeLogTag("About") gives "bgc_About".
        return LOG_PREFIX + name;
    }

    public static String makeLogTag(Class<?> cls) {
        // Uses the simple name, so classes with the same simple name in different packages share
        // one tag.
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGV(String tag, String message) {
        LOGV(tag, message, null);
    }

    public static void LOGV(String tag, String message, Throwable cause) {
        if (MyApplication.isLogEnabled()) {
            // String.valueOf turns a null message into the text "null".
            Log.v(tag, String.valueOf(message), cause);
        }
    }

    public static void LOGD(String tag, String message) {
        if (MyApplication.isLogEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void LOGI(String tag, String message) {
        if (MyApplication.isLogEnabled()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        LOGE(tag, message, null);
    }

    public static void LOGE(String tag, String message, Throwable cause) {
        Log.e(tag, String.valueOf(message), cause);
    }

    public static void printStackTrace(Throwable e) {
        // Uses the fixed tag "bgc_error" and is written whether logging is enabled or not.
        Log.e(LOG_PREFIX + "error", String.valueOf(e), e);
    }
}
