package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.pageCount;
import static ru.lanriza.basecambgc32.ui.Screen.text;
import static ru.lanriza.basecambgc32.ui.Screen.useTcp;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import board.StandInBoard;
import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Payload offset of the roll axis RcSpeed in the profile block (21/22). */
    private static final int ROLL_RC_SPEED = 28;

    private StandInBoard board;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        board = new StandInBoard();
        useTcp("127.0.0.1", board.listen("127.0.0.1", 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Screen.disconnect(activity);
        board.close();
    }

    private void assertStartState() {
        assertEquals(activity.getString(R.string.connect), text(activity, R.id.btnConnect));
        assertEquals("n/a", text(activity, R.id.board_version));
        assertEquals("n/a", text(activity, R.id.firmware_version));
        assertFalse(activity.findViewById(R.id.btn_control).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_profiles).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_settings).isEnabled());
        assertEquals(2, pageCount(activity));
    }

    @Test
    public void connectsOverTcpShowsTheBoardAndWritesAnEdit() {
        final String boardSpeed = String.valueOf(board.getBlock(21)[ROLL_RC_SPEED]);
        connect(activity);

        assertEquals(activity.getString(R.string.disconnect), text(activity, R.id.btnConnect));
        assertTrue(activity.findViewById(R.id.btn_control).isEnabled());
        assertEquals(13, pageCount(activity));

        activity.onLeftMenuSelected(RcSettingsPageController.TAG);
        final EditText speed = (EditText) page(activity, R.string.rc_setting).findViewById(R.id.etRollSpeed);
        waitFor("the profile read", () -> boardSpeed.equals(speed.getText().toString()));

        // Edit with the keypad: focus shows it, the keys type, leaving the field writes.
        speed.requestFocus();
        ViewGroup keyboard = (ViewGroup) activity.findViewById(R.id.keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        speed.setText("");
        key(keyboard, "4").performClick();
        key(keyboard, "2").performClick();
        assertEquals("42", speed.getText().toString());
        speed.clearFocus();
        assertEquals(View.GONE, keyboard.getVisibility());
        waitFor("the write", () -> board.getBlock(21)[ROLL_RC_SPEED] == 42);
    }

    private static View key(ViewGroup keyboard, String label) {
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

    @Test
    public void startsDisconnectedAndDisconnectReturnsThere() {
        assertStartState();
        connect(activity);
        activity.findViewById(R.id.btnConnect).performClick();
        assertStartState();
    }
}
