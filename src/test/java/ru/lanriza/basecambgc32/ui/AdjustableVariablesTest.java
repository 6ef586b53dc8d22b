package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.ui.pages.AdjustableVariablesPageController;
import ru.lanriza.basecambgc32.ui.pages.ProfilePageController;

/** The adjustable-variables page edits trigger and analog slots and polls their state (46). */
public class AdjustableVariablesTest extends AppTest {
    private <T extends View> T view(int id) {
        return page(activity, R.string.adjustable_variables).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int cfgReplies() {
        // Counts replies of 43 the app has received; every slot write is followed by a re-read of
        // 43.
        return TransportStatistics.getPackageStatistic((byte) 43).totalRecvPackCount.get();
    }

    @Test
    public void slotsAreWrittenAndTheStateShowsWhileThePageShows() throws InterruptedException {
        MyApplication.Settings.ViewLevelSetting.set(ViewLevel.AdvancedUser);
        // Each write is followed by a read of 43; the test waits for the app to have its reply,
        // so that a late one cannot undo the next edit.
        final int cfgBase = cfgReplies();
        connectAndShow(AdjustableVariablesPageController.TAG);
        // Baseline after the page shows; two more requests than this prove the page keeps polling.
        final int polled = board.countReceived(46);
        waitFor("the state requests", () -> board.countReceived(46) > polled + 2);
        assertEquals(activity.getString(R.string.no_action), text(R.id.spCurrentAction));

        // Trigger slot 1, Action3 (the action of a centred input) := "Motors on" (11), offset 3.
        pick(view(R.id.spAction3), 13);
        waitFor("the write of 44 and its re-read", () -> board.getBlock(43)[3] == 11
                && board.countReceived(43) == 2 && cfgReplies() - cfgBase == 2);
        waitFor("the current action", () -> activity.getString(R.string.menu_cmd_motors_on)
                .equals(text(R.id.spCurrentAction)));
        assertEquals("0", text(R.id.tvValue));

        // Analog slot 1: parameter P_YAW (2) at offset 61, max 100 at offset 63; the board
        // answers the middle of min..max for that slot.
        pick(view(R.id.spParameterToAdjust), 3);
        waitFor("the write of the parameter and its re-read", () -> board.getBlock(43)[61] == 2
                && board.countReceived(43) == 3 && cfgReplies() - cfgBase == 3);
        ((SeekBar) view(R.id.sbMax).findViewById(R.id.sb_value_vc)).setProgress(100);
        // Runs main-looper work due within 2 s, such as a delayed write of the slider value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the write of the maximum", () -> board.getBlock(43)[63] == 100);
        // 50.0 is the middle of the slot's range with max 100.
        waitFor("the current value", () -> "50.0".equals(text(R.id.tvCurrentValue)));

        activity.onLeftMenuSelected(ProfilePageController.TAG);
        // The first sleep lets a request already on its way arrive. After that, 400 ms with no new
        // 46 shows polling stopped when the page was left.
        Thread.sleep(200);
        int stopped = board.countReceived(46);
        Thread.sleep(400);
        assertEquals(stopped, board.countReceived(46));
    }
}
