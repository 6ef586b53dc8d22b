package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrono.fsensor.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.ui.pages.ControlPageController;
import ru.lanriza.basecambgc32.widget.MSFJoystck;
import ru.lanriza.basecambgc32.widget.MSFSeekBar;
import ru.lanriza.basecambgc32.widget.WellSpinner;

/** The Control page against the stand-in board: sticks, step buttons, motors, profiles, settings, follow mode. */
public class ControlPageTest extends AppTest {
    /** Payload offsets: control command (67) angle per axis; profile block (21) RC deadband and roll/pitch/yaw RcMode. */
    private static final int ROLL = 5, PITCH = 9, YAW = 13;
    /**
     * Mode byte, payload offset 0, of a control command in RC mode; 0 means stop.
     */
    private static final int RC_DEADBAND = 53, ROLL_RC_LPF = 27, PITCH_RC_MODE = 34, YAW_RC_MODE = 42;
    private static final int MODE_RC = 4;

    @Before
    public void showControl() {
        // A profile read resets the page's mode toggles, so the test starts after the first one.
        int reads = profileReads();
        connect(activity);
        waitFor("the profile read", () -> profileReads() > reads);
        activity.onLeftMenuSelected(ControlPageController.TAG);
    }

    private static int profileReads() {
        return TransportStatistics.getPackageStatistic(21).totalRecvPackCount.get();
    }

    /** A 16-bit value of the last control command (67) the board got. */
    private int sent(int offset) {
        byte[] p = board.lastPayload(67);
        // Little-endian signed 16 bits: 0x06, 0xFF gives (short) 0xFF06 = -250. MIN_VALUE means no
        // control command has arrived yet.
        return p == null ? Integer.MIN_VALUE : (short) ((p[offset] & 0xFF) | (p[offset + 1] & 0xFF) << 8);
    }

    private int mode() {
        byte[] p = board.lastPayload(67);
        // -1 means no control command has arrived yet.
        return p == null ? -1 : p[0];
    }

    private void waitTicks() {
        int n = board.countReceived(67);
        // Three more commands ensure a changed value would already have been sent.
        waitFor("more control commands", () -> board.countReceived(67) >= n + 3);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the slider to a position (pressing first unless already held). */
    private void slide(MSFSeekBar bar, int position, boolean press) {
        float pin = activity.getResources().getDimension(R.dimen.joystick_width_in_dp);
        // Maps a position onto the track, which is the width less the pin; +0.5 aims at the step's
        // middle. Min 0, max 100, width 1100 px, pin 100 px: position 40 maps to x = 40.5 * 10 =
        // 405.
        float x = (position - bar.getMin() + 0.5f) * (bar.getWidth() - pin) / (bar.getMax() - bar.getMin());
        if (press) {
            touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        }
        touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
    }

    private static void stick(MSFJoystck joystick, int action, int posX, int posY) {
        touch(joystick, action,
                (posX - joystick.getMinX() + 0.5f) * joystick.getWidth() / (joystick.getMaxX() - joystick.getMinX()),
                (posY - joystick.getMinY() + 0.5f) * joystick.getHeight() / (joystick.getMaxY() - joystick.getMinY()));
    }

    /** A view of the page; a profile read rebuilds the pager's page around the same views. */
    private <T extends View> T find(int id) {
        return page(activity, R.string.control_mode).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void sticksAndStepButtonsSendTheirAxesOutsideTheDeadband() {
        MSFSeekBar slider = find(R.id.seekBarYaw);
        MSFJoystck joystick = find(R.id.joystick);
        // The deadband comes from the board's profile, so the checks follow whatever value the
        // board holds.
        int deadband = board.getBlock(21)[RC_DEADBAND];

        // Joystick mode off: the slider takes no touch and nothing is sent.
        slide(slider, 200, true);
        assertEquals(0, slider.getPosition());
        assertEquals(0, board.countReceived(67));

        find(R.id.tbJoistickMode).performClick();
        // The slider drives roll: a move past the deadband is sent, one inside it is not.
        slide(slider, 200, true);
        waitFor("roll 200", () -> mode() == MODE_RC && sent(ROLL) == 200);
        assertEquals("Roll:200", text(R.id.topAxesNameWithValue));
        slide(slider, deadband / 2, false);
        assertEquals(deadband / 2, slider.getPosition());
        waitTicks();
        // Commands keep coming, but they still carry 200: a move inside the deadband is not sent.
        assertEquals(200, sent(ROLL));
        // A step moves on from where the slider stands, whatever the deadband.
        find(R.id.btnSBRight).performClick();
        // The step goes from deadband/2 to deadband/2 + 1 and is sent, though it is still inside
        // the deadband.
        waitFor("the step", () -> sent(ROLL) == deadband / 2 + 1);
        assertEquals(deadband / 2 + 1, slider.getPosition());
        touch(slider, MotionEvent.ACTION_UP, 0, 0);

        // The joystick drives yaw (x) and pitch (y); both are sent while either is past the
        // deadband, neither while both are inside it.
        stick(joystick, MotionEvent.ACTION_DOWN, 300, -250);
        stick(joystick, MotionEvent.ACTION_MOVE, 300, -250);
        waitFor("yaw 300, pitch -250", () -> sent(YAW) == 300 && sent(PITCH) == -250);
        assertEquals("Yaw:300", text(R.id.xAxesNameWithValue));
        stick(joystick, MotionEvent.ACTION_MOVE, deadband / 2, -deadband / 2);
        waitTicks();
        assertEquals(300, sent(YAW));
        assertEquals(-250, sent(PITCH));
        stick(joystick, MotionEvent.ACTION_MOVE, deadband / 2, 400);
        // Yaw inside the deadband is sent as well, because pitch is past it.
        waitFor("pitch 400", () -> sent(PITCH) == 400 && sent(YAW) == deadband / 2);
        find(R.id.btnDown).performClick();
        // A pitch step down goes from 400 to 399.
        waitFor("the pitch step", () -> sent(PITCH) == 399);
        stick(joystick, MotionEvent.ACTION_UP, deadband / 2, 400);

        // Joystick mode off: the board is told to stop.
        find(R.id.tbJoistickMode).performClick();
        waitFor("the stop", () -> mode() == 0);
    }

    @Test
    public void motorsProfilesAndBatteryFollowTheBoard() {
        // The board is on its first profile: a read of profile 0 changes no id, yet it is marked.
        assertTrue(((CompoundButton) find(R.id.rbProfile1)).isChecked());
        CompoundButton motors = find(R.id.tbMotors);
        // 12.30 V between the profile's motors-off (10.00 V) and full (12.60 V) levels.
        waitFor("the battery", () -> "12.30".equals(text(R.id.tvBatteryVoltage)));
        // (12.30 - 10.00) / (12.60 - 10.00) = 2.30 / 2.60 = 88.5 %, shown as 88%.
        assertEquals("88%", text(R.id.tvBatteryLevel));

        assertFalse(motors.isChecked());
        motors.performClick();
        waitFor("motors on", board::isMotorsOn);
        // The toggle shows the board's motor flag from the stream.
        motors.setChecked(false);
        waitFor("the flag on", motors::isChecked);
        motors.performClick();
        waitFor("motors off", () -> !board.isMotorsOn());
        // Same check the other way: the stream's off flag unchecks a toggle that was set locally.
        motors.setChecked(true);
        waitFor("the flag off", () -> !motors.isChecked());

        find(R.id.rbProfile3).performClick();
        // The third button is profile id 2; both the board and the app's current profile must
        // switch to it.
        waitFor("profile 3", () -> board.getCurrentProfile() == 2 && MyApplication.getCurrentProfile().Id.get() == 2);
        assertTrue(((CompoundButton) find(R.id.rbProfile3)).isChecked());
        assertFalse(((CompoundButton) find(R.id.rbProfile1)).isChecked());
    }

    private Sensor addSensor(SensorManager sensors, int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    @Test
    public void settingsMapAxesAndFollowModeSendsThePhoneOrientation() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor[] phone = {addSensor(sensors, Sensor.TYPE_ACCELEROMETER),
                addSensor(sensors, Sensor.TYPE_MAGNETIC_FIELD), addSensor(sensors, Sensor.TYPE_GYROSCOPE)};
        // The sensors were added after the activity started; a pause and resume lets the page
        // register with them.
        controller.pause().resume();
        CompoundButton joystickMode = find(R.id.tbJoistickMode);
        CompoundButton followMode = find(R.id.tbFollowMode);
        MSFSeekBar slider = find(R.id.seekBarYaw);
        joystickMode.performClick();

        find(R.id.settingsBtn).performClick();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // Yaw takes the top slider from roll.
        pick(settings.findViewById(R.id.spAxisYaw), 1);
        // Roll gives up the top slider and shows "None".
        assertEquals("None", ((TextView) settings.findViewById(R.id.spAxisRoll)).getText().toString());
        // Speed mode for yaw and reverse for pitch are written to the board's profile; the re-read
        // resets the page, which stops the control.
        int reads = profileReads();
        settings.findViewById(R.id.tbSpeedModeYaw).performClick();
        settings.findViewById(R.id.tbReversePitch).performClick();
        waitFor("the profile write", () -> board.getBlock(21)[YAW_RC_MODE] == 1
                && board.getBlock(21)[PITCH_RC_MODE] == 8 && profileReads() >= reads + 2);
        assertFalse(joystickMode.isChecked());
        waitFor("the stop", () -> mode() == 0);
        // Follow off for yaw.
        settings.findViewById(R.id.tbFDYaw).performClick();
        settings.dismiss();

        // The slider now drives yaw, in speed mode: it springs home on release and sends 0.
        joystickMode.performClick();
        slide(slider, 200, true);
        waitFor("yaw 200", () -> mode() == MODE_RC && sent(YAW) == 200);
        assertEquals(0, sent(ROLL));
        touch(slider, MotionEvent.ACTION_UP, 0, 0);
        // In speed mode the slider returns to 0 on release, with no wait.
        assertEquals(0, slider.getPosition());
        waitFor("yaw 0", () -> sent(YAW) == 0);

        // Follow mode: the control config carries the profile's RC filter, then the phone's pitch
        // and roll go to the gimbal's roll and pitch in the chosen repeat mode; yaw stays 0.
        followMode.performClick();
        assertTrue(followMode.isChecked());
        assertFalse(joystickMode.isChecked());
        waitFor("the control config", () -> board.lastPayload(90) != null);
        int lpf = board.getBlock(21)[ROLL_RC_LPF];
        // Payload bytes 7 and 8 of command 90 both carry the profile's roll RC filter value.
        assertEquals(lpf, board.lastPayload(90)[7]);
        assertEquals(lpf, board.lastPayload(90)[8]);
        // The mode byte is the chosen repeat item's id plus 1.
        int repeat = ((WellSpinner) settings.findViewById(R.id.spRepeatSelect)).getSelectedId() + 1;
        float[] gravity = Util.getGravityFromOrientation(new float[] {0, 0.3f, -0.5f});
        // Units of 0.021972656 degrees. Phone pitch 0.3 rad = 17.19 degrees, about 782 units, goes
        // to gimbal roll. Phone roll -0.5 rad becomes 90 + 28.65 = 118.65 degrees, about 5399
        // units, for gimbal pitch.
        int roll = (int) (Math.toDegrees(0.3) / 0.021972656), pitch = (int) ((90 + Math.toDegrees(0.5)) / 0.021972656);
        // The events are sent again on every poll, so they still reach the listeners if those
        // register after the first send.
        waitFor("the phone's angles", () -> {
            float[][] values = {gravity, {0, 20, -40}, {0, 0, 0}};
            for (int i = 0; i < phone.length; i++) {
                shadowOf(sensors).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(phone[i]).setValues(values[i]).build());
            }
            // Within 5 units, about 0.1 degree, to allow for the fusion filter.
            return mode() == repeat && Math.abs(sent(ROLL) - roll) < 5 && Math.abs(sent(PITCH) - pitch) < 5
                    && sent(YAW) == 0;
        });
        followMode.performClick();
        // Leaving follow mode sends a stop, mode 0, with roll back at 0.
        waitFor("the stop", () -> mode() == 0 && sent(ROLL) == 0);
    }
}
