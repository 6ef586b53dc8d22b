/*
 * Drives MainActivity under Robolectric through its navigation: the main-screen buttons, the
 * sliding left and right menus, the pager's prev and next buttons and swipes, page refresh, the
 * About page, help dialogs and the on-screen keypad. Each test acts on views found by id, then
 * polls with Screen.waitFor until the board's reply shows on screen; waitFor runs the main looper
 * between polls. The activity and board come from AppTest. The board is inspected through
 * countReceived and getBlock, and in one test it is also fed a frame directly. The private helpers
 * find the page the pager shows now and read its title, and every tap goes through that page.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.pageCount;
import static ru.lanriza.basecambgc32.ui.Screen.text;
import static ru.lanriza.basecambgc32.ui.Screen.waitConnected;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import ru.lanriza.basecambgc32.BuildConfig;
import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.ui.pages.AboutPageController;
import ru.lanriza.basecambgc32.ui.pages.ControlPageController;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.sections.CControlSection;
import ru.lanriza.basecambgc32.widget.RoundMeterView;

/** Navigation, the right panel, About, Help and the keypad, on the app connected to the stand-in board. */
public class NavigationTest extends AppTest {
    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    /** The pager's page view that is on screen. */
    private View shownPage() {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager also keeps neighbouring pages as children, and child order need not follow
            // page order. So the page is matched by the position held in its layout params, which
            // is read by reflection, against the current item.
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == pager.getCurrentItem()) {
                return child;
            }
        }
        // This fails the test instead of returning null when no laid-out child holds the current
        // position.
        throw new AssertionError("no page on screen");
    }

    private String shownTitle() {
        return ((TextView) shownPage().findViewById(R.id.tvTitle)).getText().toString();
    }

    private void tap(int id) {
        shownPage().findViewById(id).performClick();
        // An always-true condition still idles the main looper once, so work posted by the click
        // runs before the caller asserts.
        waitFor("the tap", () -> true);
    }

    @Test
    public void mainScreenButtonsOpenTheirPages() {
        connect(activity);
        // There are 13 buttons, the same as the page count once connected. Each must open a page
        // whose title equals the button's own label.
        int[] buttons = {R.id.btn_control, R.id.btn_monitoring, R.id.btn_favourites, R.id.btn_settings_hw,
                R.id.btn_settings_stab, R.id.btn_service, R.id.btn_settings_follow, R.id.btn_rc_control,
                R.id.btn_adjustable_vars, R.id.btn_profiles, R.id.btn_virtual_channels, R.id.btn_settings, R.id.btn_about};
        for (int id : buttons) {
            // Each pass starts from the main screen, so the switch from VISIBLE to GONE is checked
            // for every button.
            activity.showMainScreen();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.main_screen).getVisibility());
            View button = activity.findViewById(id);
            button.performClick();
            waitFor("the page", () -> true);
            assertEquals(View.GONE, activity.findViewById(R.id.main_screen).getVisibility());
            // The button's label and the page title must be identical strings.
            assertEquals(textOf(button, R.id.main_button_text), shownTitle());
        }
    }

    @Test
    public void leftMenuConnectsAndOpensTheMainScreenAndFavourites() {
        activity.findViewById(R.id.btn_toggle_menu_main).performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        TextView connectItem = activity.findViewById(R.id.tbConnect);
        connectItem.performClick();
        waitConnected(activity);
        assertEquals(activity.getString(R.string.disconnect), connectItem.getText().toString());
        // Connecting turns the menu item's text to Disconnect and grows the pager from 2 pages to
        // 13.
        assertEquals(13, pageCount(activity));

        // The menu is reopened first, because picking Favourites must close it again.
        activity.getSlidingMenu().toggle();
        activity.findViewById(R.id.tvFavorites).performClick();
        waitFor("the page", () -> true);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.main_screen).getVisibility());
        assertEquals(activity.getString(R.string.favorite), shownTitle());

        // On a page, the menu button is in the page's own header, so it is tapped on the shown
        // page and not looked up on the activity.
        tap(R.id.btn_toggle_menu);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.findViewById(R.id.tvMenu).performClick();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_screen).getVisibility());

        activity.getSlidingMenu().toggle();
        connectItem.performClick();
        // A disconnect shows when the board version label returns to n/a. The pager then falls
        // back to 2 pages.
        waitFor("the disconnect", () -> "n/a".equals(text(activity, R.id.board_version)));
        assertEquals(activity.getString(R.string.connect), connectItem.getText().toString());
        assertEquals(2, pageCount(activity));
    }

    @Test
    public void connectingKeepsThePageThatShows() {
        // About is the second of the two pages shown before a board is known, the last after.
        activity.onLeftMenuSelected(AboutPageController.TAG);
        // About sits at index 1 of 2 before connecting. After connecting it must sit at index 12
        // of 13, so the current item moves and the same page stays in view.
        activity.findViewById(R.id.tbConnect).performClick();
        waitConnected(activity);
        assertEquals(pageCount(activity) - 1, pager().getCurrentItem());
        assertEquals(activity.getString(R.string.about), shownTitle());
    }

    @Test
    public void pagerButtonsWrapAtTheEndsAndSwipingIsOffOnlyOnControl() {
        connectAndShow(ControlPageController.TAG);
        // Prev on Control, the first page, wraps to About, the last; Next then wraps back to
        // Control.
        tap(R.id.btn_nav_prev);
        assertEquals(activity.getString(R.string.about), shownTitle());
        tap(R.id.btn_nav_next);
        assertEquals(activity.getString(R.string.control_mode), shownTitle());

        // The same left swipe does nothing on Control, but on Monitoring it moves on to
        // Favourites.
        swipeLeft();
        assertEquals(activity.getString(R.string.control_mode), shownTitle());
        tap(R.id.btn_nav_next);
        assertEquals(activity.getString(R.string.monitoring), shownTitle());
        swipeLeft();
        assertEquals(activity.getString(R.string.favorite), shownTitle());
    }

    /** Drags from the middle of the page's title to the left edge. */
    private void swipeLeft() {
        ViewPager pager = pager();
        View title = shownPage().findViewById(R.id.tvTitle);
        int[] at = new int[2];
        int[] origin = new int[2];
        title.getLocationInWindow(at);
        pager.getLocationInWindow(origin);
        // dispatchTouchEvent takes the pager's own coordinates. So the point is the title's window
        // position minus the pager's, plus half the title's size.
        float x = at[0] - origin[0] + title.getWidth() / 2f;
        float y = at[1] - origin[1] + title.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, step x evenly toward 5 px. Starting from x = 205, each step
        // moves 20 px and the move at i = 10 lands on 5, where the up event follows at 110 ms.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * (x - 5) / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 5, y, 0));
        // Idling lets the pager settle its scroll and change page before the title is read.
        waitFor("the swipe", () -> true);
    }

    @Test
    public void refreshButtonReadsTheProfileAgain() {
        connectAndShow(RcSettingsPageController.TAG);
        // Byte 28 of the board's block for CMD_READ_PARAMS_3 is the value the roll speed field
        // must show once the profile has been read.
        final String boardSpeed = String.valueOf(board.getBlock(SProtocol.CMD_READ_PARAMS_3)[28]);
        final EditText speed = page(activity, R.string.rc_setting).findViewById(R.id.etRollSpeed);
        waitFor("the profile read", () -> boardSpeed.equals(speed.getText().toString()));
        // Changed here only, never written: a read brings the board's value back.
        MyApplication.getCurrentProfile().getRoll().RcSpeed.set(99);
        // Setting the profile value updates the bound field at once, without a turn of the looper.
        assertEquals("99", speed.getText().toString());
        // The read count is taken before the tap, so the wait needs both a new read and the
        // board's value shown again.
        int reads = board.countReceived(SProtocol.CMD_READ_PARAMS_3);
        tap(R.id.btn_refresh);
        waitFor("the read", () -> board.countReceived(SProtocol.CMD_READ_PARAMS_3) > reads && boardSpeed.equals(speed.getText().toString()));
    }

    @Test
    public void dashboardOpensTheRightPanelWhoseMetersShowTheBoardAngles() {
        connect(activity);
        activity.findViewById(R.id.btn_toggle_menu_main).performClick();
        // Dashboard in the left menu closes that menu and opens the secondary one on the right.
        activity.findViewById(R.id.tvDashboard).performClick();
        assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // The gimbal is turned to 22.5 degrees of pitch (1024 angle units): its stream reports it.
        ControlCmd turn = new ControlCmd();
        turn.Pitch.Mode = CControlSection.MODE_ANGLE;
        turn.Pitch.Angle = 1024;
        // The frame is built with the app's own protocol encoder and handed straight to the
        // board's handler. The reply stream is thrown away.
        byte[] frame = Command.Create(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT, SProtocol.getCmdControlDataArray(turn)).getRawBytes();
        board.handle(frame, frame.length, new java.io.ByteArrayOutputStream());
        final RoundMeterView pitch = activity.findViewById(R.id.rmPitch);
        // The meter's angle is read by reflection. 1024 units × 360 / 16384 = 22.5 degrees, and
        // roll stays at 0 because only pitch was commanded.
        waitFor("the pitch meter", () -> Math.abs((float) ReflectionHelpers.getField(pitch, "mRotationCameraAngle") - 22.5f) < 0.1f);
        assertEquals(0f, (float) ReflectionHelpers.getField(activity.findViewById(R.id.rmRoll), "mRotationCameraAngle"), 0.1f);
    }

    @Test
    public void aboutShowsTheAppBoardAndFirmwareVersions() {
        // Before any connection, About already shows the app version, with n/a for the board.
        activity.onLeftMenuSelected(AboutPageController.TAG);
        View about = page(activity, R.string.about);
        assertEquals("Application: " + BuildConfig.VERSION_NAME, textOf(about, R.id.tvAppVersion));
        assertEquals("Board: n/a", textOf(about, R.id.tvBoardVersion));
        // After connecting, the board's reported versions replace n/a on the same page.
        connectAndShow(AboutPageController.TAG);
        about = page(activity, R.string.about);
        assertEquals("Board: 30", textOf(about, R.id.tvBoardVersion));
        assertEquals("Firmware: 2700", textOf(about, R.id.tvFirmwareVersion));
    }

    private static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void helpButtonShowsOnlyWhereAHelpPageIsAndOpensIt() {
        connectAndShow(SettingsPageController.TAG);
        ViewGroup sections = page(activity, R.string.settings).findViewById(R.id.llSections);
        // Child 2 of a title is its help button; the TCP section has assets/help/STCPIPConnectionSection.html.
        View tcpHelp = ((ViewGroup) ((ViewGroup) sections.getChildAt(2)).getChildAt(0)).getChildAt(2);
        // Section 0 has no help page, so its button is INVISIBLE: hidden, but still taking its
        // space.
        View uiHelp = ((ViewGroup) ((ViewGroup) sections.getChildAt(0)).getChildAt(0)).getChildAt(2);
        assertEquals(View.INVISIBLE, uiHelp.getVisibility());
        assertEquals(View.VISIBLE, tcpHelp.getVisibility());
        tcpHelp.performClick();
        // The help opens as an AlertDialog, which Robolectric keeps as the latest one.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView help = findWebView((ViewGroup) dialog.getWindow().getDecorView());
        // The shadow records the last URL the WebView was asked to load, here a file from the
        // app's assets.
        assertEquals("file:///android_asset/help/STCPIPConnectionSection.html", shadowOf(help).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the dialog's view tree: it returns the first WebView met, or null when
     * there is none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            }
            WebView inside = child instanceof ViewGroup ? findWebView((ViewGroup) child) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    @Test
    public void keypadTypesMinusAndOneDotAndBackspaceDeletes() {
        connectAndShow(RcSettingsPageController.TAG);
        final EditText initAngle = page(activity, R.string.rc_setting).findViewById(R.id.etRollInitAngle);
        // Waiting for the first profile read, which leaves the field at 0.00, means that value is
        // already in place before the typing starts.
        waitFor("the profile read", () -> board.countReceived(SProtocol.CMD_READ_PARAMS_3) > 0 && "0.00".equals(initAngle.getText().toString()));
        // The keypad types into the focused field, and the field is emptied so the typed text is
        // the whole value.
        initAngle.requestFocus();
        initAngle.setText("");
        ViewGroup keyboard = activity.findViewById(R.id.keyboard);
        // The page shrinks above the keypad and keeps the field being typed whole in sight.
        Rect field = new Rect(), keys = new Rect();
        // All three must hold together: the keypad is on screen, the field's visible height equals
        // its full height, and its bottom is at or above the keypad's top.
        waitFor("the field above the keypad", () -> keyboard.getGlobalVisibleRect(keys)
                && initAngle.getGlobalVisibleRect(field) && field.height() == initAngle.getHeight()
                && field.bottom <= keys.top);
        // The second dot is ignored, since a number takes only one. So the seven keys give -45.57.
        for (String label : new String[] {"-", "4", "5", ".", "5", ".", "7"}) {
            key(keyboard, label).performClick();
        }
        assertEquals("-45.57", initAngle.getText().toString());
        ((ViewGroup) keyboard.getChildAt(3)).getChildAt(3).performClick();
        assertEquals("-45.5", initAngle.getText().toString());
        // Losing focus commits the typed value to the board.
        initAngle.clearFocus();
        // -45.5 degrees is -2071 angle units (360/16384 degrees each), at offset 107 of block 21.
        waitFor("the write", () -> {
            byte[] block = board.getBlock(SProtocol.CMD_READ_PARAMS_3);
            // The value is a little-endian signed 16-bit number. The low byte is masked to
            // unsigned and the high byte keeps its sign, so -2071 is the bytes 0xE9, 0xF7.
            return (short) ((block[107] & 0xFF) | block[108] << 8) == -2071;
        });
        // The field then shows the stored value converted back: -2071 × 360 / 16384 ≈ -45.505,
        // shown as -45.51.
        assertEquals("-45.51", initAngle.getText().toString());
    }
}
