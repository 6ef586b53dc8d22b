/*
 * Tests the profiles page of MainActivity, which is connected and showing that page before each
 * test, against both the screen and the board's state. The marked profile is the one whose name is
 * drawn in black while the other four are gray. A switch, a rename with a save, and a re-read are
 * each confirmed by what the board received and stored.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.pages.ProfilePageController;
import ru.lanriza.basecambgc32.ui.pages.StabilizationSettingsPageController;

/** The profiles page switches, renames and saves the board's profiles. */
public class ProfilesTest extends AppTest {
    /**
     * The five name views in on-screen order: entry i is profile i + 1 on screen and profile index
     * i on the board.
     */
    private static final int[] NAMES = {R.id.tvProfileName1, R.id.tvProfileName2, R.id.tvProfileName3,
            R.id.tvProfileName4, R.id.tvProfileName5};

    @Before
    public void showProfiles() {
        connectAndShow(ProfilePageController.TAG);
    }

    /**
     * Looks only inside the profile page, so ids shared with other pages, such as btn_refresh,
     * find this page's view.
     */
    private <T extends View> T view(int id) {
        return page(activity, R.string.profile).findViewById(id);
    }

    /**
     * True only when this profile is black and every other one is gray. An index outside 0..4
     * means all five must be gray.
     */
    private boolean marked(int profile) {
        for (int i = 0; i < NAMES.length; i++) {
            int colour = activity.getColor(i == profile ? R.color.black_text : R.color.text_gray);
            if (((TextView) view(NAMES[i])).getCurrentTextColor() != colour) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void tappingAProfileSwitchesTheBoardAndMarksIt() {
        MyApplication.Settings.ViewLevelSetting.set(ViewLevel.AdvancedUser);
        waitFor("profile 1 marked", () -> marked(0));

        view(R.id.tvProfileName3).performClick();
        waitFor("profile 3 on the board and marked", () -> board.getCurrentProfile() == 2 && marked(2));
        // One tap sends exactly one command 69.
        assertEquals(1, board.countReceived(69));

        // The re-read profile's own values show: its roll P is 10 + its index on the stand-in.
        activity.onLeftMenuSelected(StabilizationSettingsPageController.TAG);
        // Profile index 2 gives a roll P of 10 + 2 = 12.
        waitFor("profile 3's roll P", () -> "12".equals(((TextView) page(activity,
                R.string.stabilization_settings).findViewById(R.id.rollP)).getText().toString()));
    }

    @Test
    public void renamedProfilesAreSavedToTheBoard() {
        waitFor("the board's names", () -> "Photo".equals(((TextView) view(R.id.tvProfileName2)).getText().toString()));

        view(R.id.btnProfileEdit2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_profile_name);
        assertEquals("Photo", name.getText().toString());
        name.setText("Studio");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Studio", ((TextView) view(R.id.tvProfileName2)).getText().toString());
        // Renaming only changes the screen; the board keeps Photo until Save is pressed.
        assertEquals("Photo", board.getProfileName(1));

        view(R.id.btnSaveProfile).performClick();
        // The save counts as done once one command 29 has arrived and the Save button is enabled
        // again.
        waitFor("the write of 29", () -> board.countReceived(29) == 1 && view(R.id.btnSaveProfile).isEnabled());
        String[] expected = {"Video", "Studio", "Walk", "Car", "Tripod"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], board.getProfileName(i));
        }
        // A wait shown right after a hide gets a dialog of its own.
        AwaitingDialog wait = AwaitingDialog.show(activity, "first");
        Dialog first = ShadowDialog.getLatestDialog();
        wait.hide();
        wait.show("second");
        // The first dialog must be closed and the latest one showing, so the second wait did not
        // reuse the dialog just hidden.
        waitFor("the second wait's dialog", () -> !first.isShowing() && ShadowDialog.getLatestDialog().isShowing());
        wait.hide();

        // The refresh button reads the names again.
        int reads = board.countReceived(28);
        page(activity, R.string.profile).findViewById(R.id.btn_refresh).performClick();
        // Only a new read of command 28 ends the wait. The names then must still be the saved
        // ones.
        waitFor("the re-read", () -> board.countReceived(28) > reads);
        View page = page(activity, R.string.profile);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) page.findViewById(NAMES[i])).getText().toString());
        }
    }
}
