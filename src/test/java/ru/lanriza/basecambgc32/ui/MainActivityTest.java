/*
 * Checks the disconnected start screen, a connection through Screen.connect, and an edit round
 * trip. A value from the board's profile block must appear in the RC settings field, be retyped
 * with the on-screen keypad, and reach the board again once the field loses focus. The activity
 * and board come from AppTest. waitFor polls each condition, because reads and writes arrive
 * asynchronously.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.pageCount;
import static ru.lanriza.basecambgc32.ui.Screen.text;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;

public class MainActivityTest extends AppTest {
    /** Payload offset of the roll axis RcSpeed in the profile block (21/22). */
    private static final int ROLL_RC_SPEED = 28;

    private void assertStartState() {
        assertEquals(activity.getString(R.string.connect), text(activity, R.id.btnConnect));
        assertEquals("n/a", text(activity, R.id.board_version));
        assertEquals("n/a", text(activity, R.id.firmware_version));
        assertFalse(activity.findViewById(R.id.btn_control).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_profiles).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_settings).isEnabled());
        // Two pages while disconnected against thirteen once connected.
        assertEquals(2, pageCount(activity));
    }

    @Test
    public void connectsOverTcpShowsTheBoardAndWritesAnEdit() {
        // The expected text is captured from the board before connecting, so the field must show
        // the board's own value.
        final String boardSpeed = String.valueOf(board.getBlock(SProtocol.CMD_READ_PARAMS_3)[ROLL_RC_SPEED]);
        connect(activity);

        assertEquals(activity.getString(R.string.disconnect), text(activity, R.id.btnConnect));
        assertTrue(activity.findViewById(R.id.btn_control).isEnabled());
        // Connecting raises the page count from two to thirteen.
        assertEquals(13, pageCount(activity));

        activity.onLeftMenuSelected(RcSettingsPageController.TAG);
        final EditText speed = page(activity, R.string.rc_setting).findViewById(R.id.etRollSpeed);
        // The profile arrives asynchronously, so the field is polled until it matches.
        waitFor("the profile read", () -> boardSpeed.equals(speed.getText().toString()));

        // Edit with the keypad: focus shows it, the keys type, leaving the field writes.
        speed.requestFocus();
        ViewGroup keyboard = activity.findViewById(R.id.keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Clearing first makes the two key presses produce exactly "42" instead of appending to
        // the value read.
        speed.setText("");
        key(keyboard, "4").performClick();
        key(keyboard, "2").performClick();
        assertEquals("42", speed.getText().toString());
        speed.clearFocus();
        assertEquals(View.GONE, keyboard.getVisibility());
        // The write reaches the board asynchronously. 42 fits in a byte, so the stored byte
        // compares equal directly.
        waitFor("the write", () -> board.getBlock(SProtocol.CMD_READ_PARAMS_3)[ROLL_RC_SPEED] == 42);
    }

    @Test
    public void startsDisconnectedAndDisconnectReturnsThere() {
        assertStartState();
        connect(activity);
        // The Connect button now reads Disconnect, and clicking it ends the connection.
        activity.findViewById(R.id.btnConnect).performClick();
        // Repeating the startup checks shows that disconnecting resets the labels, buttons and
        // page count.
        assertStartState();
    }
}
