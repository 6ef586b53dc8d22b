/*
 * Checks that a toggle bound to one bit of a flags source sets and clears only that bit when
 * clicked, reporting each click to `dataSourceApplyer`. It also checks that a change made directly
 * on the source moves the button without sending a write.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;

@RunWith(RobolectricTestRunner.class)
public class ToogleEditControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * 0x25 is binary 100101: bit 2 is set and bit 3 is clear. JUnit makes a new instance for each
     * test, so both tests start from this value with an empty write list.
     */
    private final DeviceDataSource<Integer> flags = new DeviceDataSource<>(0x25, null, "flags", 42);
    private final ArrayList<Integer> writes = new ArrayList<>();
    private final ToggleButton button = new ToggleButton(context);

    private void bindBit(int bit) {
        button.setId(7);
        LinearLayout root = new LinearLayout(context);
        root.addView(button);
        ControllerInitializeParams params = new ControllerInitializeParams(root, context, null, null);
        params.dataSourceApplyer = writes::add;
        new ToogleEditController(7, flags, bit).initalize(params);
    }

    @Test
    public void userToggleSetsAndClearsOnlyItsBitAndSavesIt() {
        bindBit(3);
        assertFalse(button.isChecked());
        button.performClick();
        // Setting bit 3 gives 0x25 | 0x08 = 0x2D. The second click clears it again, back to 0x25.
        assertEquals(0x2D, (int) flags.get());
        button.performClick();
        assertEquals(0x25, (int) flags.get());
        assertEquals(2, writes.size());
        // The number recorded for each write is the 42 the source was created with.
        assertEquals(42, (int) writes.get(0));
    }

    @Test
    public void sourceChangeMovesTheButtonWithoutAnEdit() {
        bindBit(2);
        // Bit 2 is set in 0x25, so the button starts checked. 0x21 clears that bit, and the change
        // comes from the source rather than a click, so no write is recorded.
        assertTrue(button.isChecked());
        flags.set(0x21);
        assertFalse(button.isChecked());
        assertEquals(0x21, (int) flags.get());
        assertTrue(writes.isEmpty());
    }
}
