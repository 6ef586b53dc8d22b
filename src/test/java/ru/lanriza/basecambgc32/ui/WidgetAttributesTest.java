/*
 * Checks that custom widgets inflated from the app's layouts get their attribute values. Values
 * are read through the widgets' getters where they exist, and otherwise from private fields
 * through Robolectric's `ReflectionHelpers`. The layouts are inflated with a fully set-up
 * `MainActivity` as the context, so its theme and resources apply. The other tests check that
 * widgets built in code keep their default range and drawable, and that a long expo curve is
 * non-decreasing.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.widget.MSFJoystck;
import ru.lanriza.basecambgc32.widget.MSFSeekBar;
import ru.lanriza.basecambgc32.widget.ProgressBattery;
import ru.lanriza.basecambgc32.widget.SeekBarEx;

/** The widgets that read their XML attributes by index get the values the app's layouts set. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAttributesTest {

    @Test
    public void widgetsGetTheAttributeValuesOfTheirLayouts() {
        // A fully set-up activity supplies both the inflation context and the main screen and
        // right panel, whose own views are checked further down.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);

        View analog = inflater.inflate(R.layout.f_av_analog_type, parent, false);
        SeekBarEx min = analog.findViewById(R.id.sbMin);
        SeekBarEx max = analog.findViewById(R.id.sbMax);
        // The header, value and range are joined into one string, so a failing assertion shows all
        // four values together.
        assertEquals("Minimum 0 0..255", min.getHeaderName() + " " + min.getValue() + " " + min.getMinValue() + ".." + min.getMaxValue());
        assertEquals("Maximum 255 0..255", max.getHeaderName() + " " + max.getValue() + " " + max.getMinValue() + ".." + max.getMaxValue());

        View control = inflater.inflate(R.layout.f_c_control_screen, parent, false);
        MSFJoystck joystick = control.findViewById(R.id.joystick);
        assertEquals("x -500..500 y -500..500", "x " + joystick.getMinX() + ".." + joystick.getMaxX()
                + " y " + joystick.getMinY() + ".." + joystick.getMaxY());
        MSFSeekBar yaw = control.findViewById(R.id.seekBarYaw);
        assertEquals("-500..500 at 0", yaw.getMin() + ".." + yaw.getMax() + " at " + yaw.getPosition());

        View monitoring = inflater.inflate(R.layout.f_m_monitoring, parent, false);
        int[] bars = {R.id.bvRcRoll, R.id.bvRcPitch, R.id.bvRcYaw, R.id.bvRcCmd, R.id.bvExtFcRoll, R.id.bvExtFcPitch};
        String[] labels = {"RC_ROLL", "RC_PITCH", "RC_YAW", "RC_CMD", "FC_ROLL", "FC_PITCH"};
        for (int i = 0; i < bars.length; i++) {
            // The label has no getter, so the private `mLabel` field is read directly.
            assertEquals(labels[i], ReflectionHelpers.getField(monitoring.findViewById(bars[i]), "mLabel"));
        }

        // The activity's own views: the main screen's buttons and the right panel's meters.
        View button = activity.findViewById(R.id.btn_about);
        assertEquals(activity.getString(R.string.about),
                ((TextView) button.findViewById(R.id.main_button_text)).getText().toString());
        // Each main button keeps two drawable ids, one for the normal state and one for the
        // disabled state, and both come from the layout.
        assertEquals(R.drawable.ic_main_button, (int) ReflectionHelpers.getField(button, "normalImageResourceId"));
        assertEquals(R.drawable.ic_main_button_disabled, (int) ReflectionHelpers.getField(button, "disabledImageResourceId"));
        // All three meters must carry the same background and arrow drawables.
        for (int id : new int[] {R.id.rmRoll, R.id.rmPitch, R.id.rmYaw}) {
            View meter = activity.findViewById(id);
            assertEquals(R.drawable.bg_monitor_1, (int) ReflectionHelpers.getField(meter, "mBGResId"));
            assertEquals(R.drawable.arrow_2, (int) ReflectionHelpers.getField(meter, "mArrowResId"));
        }
    }

    @Test
    public void widgetsMadeInCodeKeepTheirRangeAndDrawable() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without attributes, the bar uses its default range of 0..100, which holds the
        // value 40 set here.
        SeekBarEx bar = new SeekBarEx(activity);
        bar.setValue(40);
        assertEquals("40 0..100", bar.getValue() + " " + bar.getMinValue() + ".." + bar.getMaxValue());
        ProgressBattery battery = new ProgressBattery(activity);
        // The getter must return the same drawable object the widget holds, not a new one.
        assertSame(ReflectionHelpers.getField(battery, "mProgressDrawable"), battery.getProgressDrawable());
    }

    @Test
    public void aLongExpoCurveRisesToItsEnd() {
        ExpoCurve curve = new ExpoCurve(new LineGraphView(RuntimeEnvironment.getApplication(), ""), 1000, 30, 0, Color.BLUE);
        // The points are read from the curve's private series through two reflective field reads.
        GraphView.GraphViewData[] points = ReflectionHelpers.getField(ReflectionHelpers.getField(curve, "mGraphSeries"), "values");
        assertEquals(990, points.length);
        for (int i = 1; i < points.length; i++) {
            // Each point's y must be no lower than the one before it, so the curve never falls
            // anywhere along its length.
            assertTrue("at " + i, points[i].valueY >= points[i - 1].valueY);
        }
        assertTrue(points[989].valueY > 950);
    }
}
