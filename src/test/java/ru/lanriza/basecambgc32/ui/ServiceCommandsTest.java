/*
 * Taps each calibration and auto-offset button and checks the board's count for that command code
 * and that the app's success count for the code rose by exactly one. The checks follow the click
 * with no wait, so each exchange has to finish inside performClick.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ru.lanriza.basecambgc32.ui.Screen.page;

import org.junit.Test;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.ui.pages.FollowControlPageController;
import ru.lanriza.basecambgc32.ui.pages.HardwareSettingsPageController;

/** The calibration and auto-offset buttons send their commands and get the board's confirmation. */
public class ServiceCommandsTest extends AppTest {
    /** Taps the button; it returns once the app has the board's confirmation (or gave up). */
    private void tap(int titleResId, int buttonId, int cmd, int sent) {
        // The success count is read before the tap, so the check is of the increase, not of an
        // absolute value.
        int confirmed = TransportStatistics.getPackageStatistic((byte) cmd).successExecCommandCount.get();
        page(activity, titleResId).findViewById(buttonId).performClick();
        assertEquals(sent, board.countReceived(cmd));
        assertEquals(confirmed + 1, TransportStatistics.getPackageStatistic((byte) cmd).successExecCommandCount.get());
    }

    @Test
    public void calibrationAndAutoOffsetAreConfirmed() {
        MyApplication.Settings.ViewLevelSetting.set(ViewLevel.AdvancedUser);
        connectAndShow(HardwareSettingsPageController.TAG);
        tap(R.string.hardware_settings, R.id.btnCalibAcc, 65, 1);
        // Both accelerometer buttons send code 65, so the count reaches 2. The payloads tell them
        // apart: empty for the first, 12 bytes for the second.
        assertArrayEquals(new byte[0], board.lastPayload(65));
        tap(R.string.hardware_settings, R.id.btnCalibFrameAcc, 65, 2);
        assertArrayEquals(new byte[] {2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, board.lastPayload(65));
        tap(R.string.hardware_settings, R.id.btnCalibGyro, 103, 1);

        activity.onLeftMenuSelected(FollowControlPageController.TAG);
        tap(R.string.follow_mode, R.id.btnAutoOffset, 79, 1);
    }
}
