package ru.lanriza.basecambgc32.ui;

import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.useTcp;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import board.StandInBoard;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.DeviceParams;

/**
 * Test fixture: MainActivity started with its TCP settings pointing at a stand-in board on loopback,
 * not yet connected; after each test it disconnects and the board closes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final StandInBoard board = new StandInBoard();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUp() {
        // The parameters are static: a fresh set makes every shown value come from this board.
        ReflectionHelpers.setStaticField(MyApplication.class, "deviceParams", new DeviceParams());
        // Port 0 gives a free port; the settings point at it before the activity is built, so the
        // app connects there.
        useTcp("127.0.0.1", board.listen("127.0.0.1", 0));
        start();
    }

    @After
    public void tearDown() {
        // Disconnects before the board closes, so the app does not see the board drop the link.
        Screen.disconnect(activity);
        board.close();
    }

    /** Builds MainActivity anew, as a start of the app does. */
    protected MainActivity start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    /** Connects and shows the page with this tag. */
    protected void connectAndShow(String tag) {
        connect(activity);
        activity.onLeftMenuSelected(tag);
    }

    /** Taps a list field and picks the item at the index in its dialog. */
    static void pick(View spinner, int index) {
        spinner.performClick();
        // A list field opens its choices in an AlertDialog; the latest dialog is the one just
        // opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        // Lets the pick's handlers run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keypad's key with this label. */
    static View key(ViewGroup keyboard, String label) {
        // The keypad is rows of key rows. Anything that is not a Button is skipped; the first
        // label match wins.
        for (int row = 0; row < keyboard.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) keyboard.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                View key = keys.getChildAt(i);
                if (key instanceof Button && label.equals(((Button) key).getText().toString())) {
                    return key;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}
