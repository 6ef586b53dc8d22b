/*
 * Static helpers for the UI tests: a polling wait that runs the main looper between checks,
 * lookups of MainActivity's views and pager pages, and connect, disconnect and TCP setup. The
 * connect and disconnect helpers block on waitFor, so each returns only once the app's state has
 * changed, and fails after 20 s.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.settings.ConnectionSettings;

/** Test helpers: what MainActivity shows, and polling with the main looper run between polls. */
public final class Screen {
    private Screen() {
    }

    /**
     * While the condition is false, this idles the main looper, sleeps 10 ms and checks again,
     * failing after 20 s. It idles once more at the end, so even a condition that is true at once
     * gives posted work a turn.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static int pageCount(MainActivity activity) {
        // The adapter's count covers every page, not just the children the pager has laid out.
        return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount();
    }

    /** The pager's page view whose title is the given string. */
    public static View page(MainActivity activity, int titleResId) {
        ViewGroup pager = activity.findViewById(R.id.pager);
        String title = activity.getString(titleResId);
        // Only pages the pager has created as children can be found, and the first one whose title
        // matches wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.tvTitle)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    public static void useTcp(String host, int port) {
        ConnectionSettings settings = MyApplication.Settings.Connection;
        // Expects a dotted four-part address. Fewer parts throw ArrayIndexOutOfBoundsException,
        // and a non-number throws NumberFormatException.
        String[] octets = host.split("\\.");
        settings.ConnectToBoardVia.set(ConnectionSettings.CONNECT_VIA_TCPIP);
        settings.TcpIpAddress0.set(Integer.valueOf(octets[0]));
        settings.TcpIpAddress1.set(Integer.valueOf(octets[1]));
        settings.TcpIpAddress2.set(Integer.valueOf(octets[2]));
        settings.TcpIpAddress3.set(Integer.valueOf(octets[3]));
        settings.TcpPort.set(port);
    }

    /** Taps Connect on the main screen and waits until it shows the board's versions. */
    public static void connect(MainActivity activity) {
        activity.findViewById(R.id.btnConnect).performClick();
        waitConnected(activity);
    }

    public static void waitConnected(MainActivity activity) {
        // The board version label reads n/a until the board's versions arrive.
        waitFor("the versions", () -> !"n/a".equals(text(activity, R.id.board_version)));
    }

    /** Disconnects and waits until the link's executor has stopped. */
    public static void disconnect(MainActivity activity) {
        activity.onConnectClicked(false);
        // The service's executor field is read by reflection, and null there marks the link as
        // stopped.
        waitFor("the stop", () -> ReflectionHelpers.getField(activity.getDeviceOperationService(), "commandPoolExecutor") == null);
    }
}
