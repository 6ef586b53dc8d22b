/*
 * Checks that the settings pages show the board's parameter blocks, send a number edit, a toggle
 * edit and a list choice, and then show the value read back. Each test connects through `connect`,
 * opens a page from the left menu and looks its views up again each time they are needed. Waits
 * compare the board's stored bytes and its count of received read commands with what was recorded
 * before the edit, so a test only passes once the edit has been written and read again. The last
 * test checks which sections each view level builds.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.pages.FollowControlPageController;
import ru.lanriza.basecambgc32.ui.pages.HardwareSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.ServicePageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.StabilizationSettingsPageController;

/** The settings pages show the board's blocks, write edits of each kind and show the re-read. */
public class SettingsPagesTest extends AppTest {
    /** Shows the page; the pages are rebuilt on each profile read, so views are looked up anew. */
    private void show(String tag) {
        activity.onLeftMenuSelected(tag);
    }

    /**
     * Returns null when the page has no view with that id, which is how the view-level test finds
     * sections that were never built; the result is cast to whatever type the caller assigns.
     */
    private <T extends View> T view(int titleResId, int id) {
        return page(activity, titleResId).findViewById(id);
    }

    /**
     * Polls through `waitFor` until the field shows exactly `expected`, because writes and
     * re-reads happen after the call that starts them returns.
     */
    private void waitText(int titleResId, int id, String expected) {
        waitFor(expected + " in the field", () -> expected.equals(((TextView) view(titleResId, id)).getText().toString()));
    }

    @Test
    public void pagesShowTheBoardAndWriteNumberToggleAndListEdits() {
        MyApplication.Settings.ViewLevelSetting.set(ViewLevel.Expert);
        connect(activity);
        final int hardware = R.string.hardware_settings;
        final int stabilization = R.string.stabilization_settings;
        final int service = R.string.service;

        // Number, block 22: roll motor power, payload offset 4.
        show(HardwareSettingsPageController.TAG);
        // The byte is masked to read it unsigned, so a power above 127 is compared as the page
        // shows it and not as a negative number.
        waitText(hardware, R.id.rollPower, String.valueOf(board.getBlock(21)[4] & 0xFF));
        // The read count is taken before the edit, so the wait below needs a new read of block 21
        // and not the read that first filled the page.
        final int reads = board.countReceived(21);
        EditText power = view(hardware, R.id.rollPower);
        // The field commits on losing focus, so it must gain focus, change and then lose focus for
        // a write to be sent.
        power.requestFocus();
        power.setText("77");
        power.clearFocus();
        // Both conditions are needed: the stored byte shows that the write arrived, and the higher
        // read count shows that the page read the block again.
        waitFor("the write of 22", () -> board.getBlock(21)[4] == 77 && board.countReceived(21) > reads);
        waitText(hardware, R.id.rollPower, "77");

        // Toggle, block 34: roll low-pass filter on, bit 3 of roll FiltersEn at offset 25.
        show(StabilizationSettingsPageController.TAG);
        waitText(stabilization, R.id.rollP, String.valueOf(board.getBlock(21)[1]));
        // The toggle starts unchecked. With the other bits of that byte clear, setting bit 3 gives
        // 1 << 3 = 8, which is the value the wait expects.
        assertFalse(((CompoundButton) view(stabilization, R.id.tbRollEnable)).isChecked());
        final int extReads = board.countReceived(33);
        view(stabilization, R.id.tbRollEnable).performClick();
        waitFor("the write of 34", () -> board.getBlock(33)[25] == 8 && board.countReceived(33) > extReads);
        assertTrue(((CompoundButton) view(stabilization, R.id.tbRollEnable)).isChecked());

        show(FollowControlPageController.TAG);
        // No edit is made here; the follow page must show offset 103 of the same block that the
        // other pages use.
        waitText(R.string.follow_mode, R.id.etRollSpeed, String.valueOf(board.getBlock(21)[103]));

        // List, block 63: MAVLink channel 1 serial port (offset 1) set to UART2 (3).
        show(ServicePageController.TAG);
        waitText(service, R.id.etVolume, String.valueOf(board.getBlock(33)[76]));
        // Before the pick, the list shows the name for the stored value and not a number.
        assertEquals("Disabled", ((TextView) view(service, R.id.wsSerialPort)).getText().toString());
        final int ext2Reads = board.countReceived(62);
        // Selects list position 3. The wait then needs the byte at offset 1 to be 3, and the
        // re-read to show the name for that value.
        pick(view(service, R.id.wsSerialPort), 3);
        waitFor("the write of 63", () -> board.getBlock(62)[1] == 3 && board.countReceived(62) > ext2Reads);
        waitText(service, R.id.wsSerialPort, "UART2");
    }

    @Test
    public void anEmptiedNumberFieldWritesTheNearestValueInItsRange() {
        // AdvancedUser is set so that the RC page shows the PWM-rate field.
        MyApplication.Settings.ViewLevelSetting.set(ViewLevel.AdvancedUser);
        connect(activity);
        show(RcSettingsPageController.TAG);
        // PWM rate, block 22 offset 117: stored 5..40, shown x10; the board holds 0, shown as 50.
        waitText(R.string.rc_setting, R.id.etPwmRate, "50");
        EditText rate = view(R.string.rc_setting, R.id.etPwmRate);
        rate.requestFocus();
        // An empty field has no number in it. The controller writes the minimum of the stored
        // range, 5, which is shown as 5 × 10 = 50.
        rate.setText("");
        rate.clearFocus();
        // The display reads 50 both before and after the edit, so only the stored byte shows that
        // the write happened.
        waitFor("the write of 5", () -> board.getBlock(21)[117] == 5);
        waitText(R.string.rc_setting, R.id.etPwmRate, "50");
    }

    @Test
    public void viewLevelShowsAndHidesSections() {
        connect(activity);
        final int hardware = R.string.hardware_settings;
        // HSMiscSettingsSection is a Developer section, HSCalibrateIMUSection an AdvancedUser one.
        show(HardwareSettingsPageController.TAG);
        // At the starting view level, the Developer and AdvancedUser sections are not built at
        // all, so the lookup returns null rather than a hidden view.
        assertNull(view(hardware, R.id.tbI2CHighSpeed));
        assertNull(view(hardware, R.id.btnCalibAcc));
        assertTrue(view(hardware, R.id.spAxisTop).isShown());

        show(SettingsPageController.TAG);
        // Spinner position 3 selects Developer, and the setting takes the new value right away.
        // The page has to be shown again to rebuild its sections at that level.
        pick(view(R.string.settings, R.id.spViewLevel), 3);
        assertEquals(ViewLevel.Developer, (int) MyApplication.Settings.ViewLevelSetting.get());
        show(HardwareSettingsPageController.TAG);
        assertTrue(view(hardware, R.id.tbI2CHighSpeed).isShown());
        assertTrue(view(hardware, R.id.btnCalibAcc).isShown());

        show(SettingsPageController.TAG);
        // After position 1 is picked, the AdvancedUser section stays and the Developer one is
        // gone.
        pick(view(R.string.settings, R.id.spViewLevel), 1);
        show(HardwareSettingsPageController.TAG);
        assertNull(view(hardware, R.id.tbI2CHighSpeed));
        assertTrue(view(hardware, R.id.btnCalibAcc).isShown());
    }
}
