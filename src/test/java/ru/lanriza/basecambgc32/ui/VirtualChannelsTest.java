package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.pages.VirtualChannelsPageController;

/** The Virtual channels page: the list, its dialog, the values sent (45) and the stored list. */
public class VirtualChannelsTest extends AppTest {
    /**
     * The looper must idle after selecting the page, or the list and its views are not there yet;
     * also used on a second activity below.
     */
    private static RecyclerView list(MainActivity activity) {
        activity.onLeftMenuSelected(VirtualChannelsPageController.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DragListView) page(activity, R.string.virtual_channels).findViewById(R.id.dlv_channel_list))
                .getRecyclerView();
    }

    private static View item(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));  // a frame lays the list out
        // The holder is null for a position not laid out, which would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) item(list, position, R.id.tv_channel_name)).getText().toString();
    }

    /** Fills the channel dialog (number 1..32 as shown) and saves it. */
    private static void fill(String name, int number, int min, int max) {
        // Takes the latest dialog, so it must be called right after the click that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        // The spinner lists numbers 1..32, so position is number - 1.
        pick(dialog.findViewById(R.id.ws_channel_number), number - 1);
        ((EditText) dialog.findViewById(R.id.et_minimum_value)).setText(String.valueOf(min));
        ((EditText) dialog.findViewById(R.id.et_maximum_value)).setText(String.valueOf(max));
        dialog.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value the last 45 gave the channel slot 0..31 (-10000: no channel). */
    private int sent(int slot) {
        byte[] p = board.lastPayload(45);
        // Two bytes per slot, little-endian and signed: slot 6 is bytes 12 and 13. MIN_VALUE when
        // 45 was never received, so no wait for 0 or -10000 can pass early.
        return p == null ? Integer.MIN_VALUE : (short) ((p[2 * slot] & 0xFF) | (p[2 * slot + 1] & 0xFF) << 8);
    }

    /** Waits for the board to get a value, letting the page's 100 ms write throttle run. */
    private void waitSent(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the clock by 100 ms, so a throttled write gets out between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void channelsAreEditedSentAndKept() {
        connect(activity);
        RecyclerView list = list(activity);
        View page = page(activity, R.string.virtual_channels);

        page.findViewById(R.id.btn_add_channel).performClick();
        // An empty minimum is refused with a word, and the dialog stays for a correction.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_minimum_value)).setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.virtual_channel_range_not_number), ShadowToast.getTextOfLatestToast());
        fill("Pan", 5, -100, 300);
        // A new channel sends 0 in its slot (number 5, slot 4); a slot with no channel sends
        // -10000.
        waitSent("channel 5 sent", () -> sent(4) == 0 && sent(0) == -10000);
        page.findViewById(R.id.btn_add_channel).performClick();
        fill("Tilt", 2, 0, 50);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows show the number in two digits, in the order the channels were added.
        assertEquals("05 Pan", name(list, 0));
        assertEquals("02 Tilt", name(list, 1));
        waitSent("channel 2 sent", () -> sent(1) == 0 && sent(4) == 0);

        // Edit the first: new name, number and range.
        item(list, 0, R.id.btn_settings).performClick();
        fill("Zoom", 7, 0, 1000);
        assertEquals("07 Zoom", name(list, 0));
        // Renumbering frees the old slot 4, which goes back to -10000.
        waitSent("channel 7 sent", () -> sent(6) == 0 && sent(4) == -10000);

        // The slider sends its value in the channel's slot.
        SeekBar slider = (SeekBar) item(list, 0, R.id.sb_value_vc);
        // The slider's maximum is the channel's; with minimum 0 its progress is sent as is.
        assertEquals(1000, slider.getMax());
        slider.setProgress(640);
        waitSent("the value", () -> sent(6) == 640);

        // Remove the second in edit mode.
        page.findViewById(R.id.btn_start_editing).performClick();
        View remove = item(list, 1, R.id.btn_channel_remove);
        // Remove buttons are visible only after edit mode is started.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        // Removing a channel clears its slot and leaves the others' values.
        waitSent("channel 2 gone", () -> sent(1) == -10000 && sent(6) == 640);

        // A new start shows the same list.
        RecyclerView again = list(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("07 Zoom", name(again, 0));
    }
}
