/*
 * Checks that a number field shows its source's raw value through the adapter's scale and format.
 * It also checks that losing focus commits the typed value, clamped to the adapter's range. The
 * write is then reported to `dataSourceApplyer` with the number the source was created with.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;

@RunWith(RobolectricTestRunner.class)
public class NumberEditControllerTest {

    @Test
    public void showsFormattedValueAndCommitsClampedValueOnFocusLoss() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        EditText field = new EditText(activity);
        field.setId(5);
        Button other = new Button(activity);
        // A second view that can take focus in touch mode gives the field something to lose focus
        // to; a plain `Button` cannot take focus in touch mode.
        other.setFocusableInTouchMode(true);
        root.addView(field);
        root.addView(other);
        activity.setContentView(root);
        // The controller requires a keyboard listener, and this test needs none of its callbacks.
        IInputNumberListener keyboard = new IInputNumberListener() {
            public void onFinishEditing() { }
            public void onStartEditing(EditText e, NumericDataAdapter a) { }
            public void onValueChanged(EditText e, NumericDataAdapter a) { }
        };
        DeviceDataSource<Integer> gain = new DeviceDataSource<>(123, null, "gain", 9);
        ArrayList<Integer> writes = new ArrayList<>();
        ControllerInitializeParams params = new ControllerInitializeParams(root, activity, keyboard, null);
        params.dataSourceApplyer = writes::add;
        new NumberEditController(5, gain, new NumericDataAdapter(0, 200, "0.0", 0.1f)).initalize(params);
        // The raw value 123 × 0.1 with the format "0.0" gives "12.3".
        assertEquals("12.3", field.getText().toString());

        field.requestFocus();
        field.setText("99");
        // Moving focus away commits the text. 99 / 0.1 = 990 raw, which is clamped to the maximum
        // of 200 and shown as "20.0".
        other.requestFocus();
        assertEquals(200, (int) gain.get());
        assertEquals("20.0", field.getText().toString());
        assertEquals(1, writes.size());
        assertEquals(9, (int) writes.get(0));
    }
}
