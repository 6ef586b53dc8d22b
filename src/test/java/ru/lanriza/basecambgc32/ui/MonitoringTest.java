/*
 * Drives the Monitoring page against the board's real-time stream and reads widget state through
 * reflection: graph series, viewport and bounds, WellTextView text and RCDataView data. Pause,
 * resume and rate changes are verified by decoding the last payload the board got for command 85.
 * Before points are counted, the main looper is idled by hand so that UI updates already posted
 * have run.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.page;
import static ru.lanriza.basecambgc32.ui.Screen.waitFor;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.pages.MonitoringPageController;

/** The Monitoring page against the stand-in board's real-time stream. */
public class MonitoringTest extends AppTest {
    private View find(int id) {
        // Lookups are scoped to the Monitoring page, so ids shared with other pages do not
        // collide.
        return page(activity, R.string.monitoring).findViewById(id);
    }

    /** The text a WellTextView draws. */
    private String text(int id) {
        return ReflectionHelpers.getField(find(id), "mText");
    }

    /** Stream interval the board was last asked for (85), in 0.8 ms steps. */
    private int interval() {
        byte[] p = board.lastPayload(85);
        // Bytes 1 and 2 form a little-endian 16-bit value, and masking with 0xFF stops sign
        // extension. Bytes 0x7D, 0x00 give 125. p is null before any request, so callers check
        // lastPayload first when that can happen.
        return (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
    }

    @Test
    public void streamShowsInValuesAndGraphPausesAndZooms() {
        connectAndShow(MonitoringPageController.TAG);
        // The graph is the first child of the ll_rt_graph container.
        GraphView graph = (GraphView) ((ViewGroup) find(R.id.ll_rt_graph)).getChildAt(0);
        List<GraphViewSeries> series = ReflectionHelpers.getField(graph, "series");
        // The third series, checked against the z acceleration label below.
        GraphViewSeries accZ = series.get(2);

        // The level board: 1 g (512) on z, centred RC inputs.
        waitFor("the values", () -> "512".equals(text(R.id.tvAccZ)) && points(accZ) > 2);
        // mData is 0 for the centred roll RC input.
        assertEquals(0f, (float) ReflectionHelpers.getField(find(R.id.bvRcRoll), "mData"), 0);
        GraphView.GraphViewData[] values = ReflectionHelpers.getField(accZ, "values");
        // The newest point on the graph carries the same 512 that the label shows.
        assertEquals(512, values[values.length - 1].valueY, 0);

        // Pause asks for interval 0 and the graph stands still.
        find(R.id.btnPause).performClick();
        // Pause sends an interval of 0, read back from the board's last payload.
        assertEquals(0, interval());
        // The pause button's background switches to the play icon.
        assertEquals(R.drawable.bg_btn_play, shadowOf(find(R.id.btnPause).getBackground()).getCreatedFromResId());
        // Idling here flushes updates posted before the pause. The idle after the sleep flushes
        // anything that arrived since, so equal counts mean no new points.
        shadowOf(Looper.getMainLooper()).idle();
        int paused = points(accZ);
        try {
            Thread.sleep(300);  // three stream periods
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the test method needs no throws clause.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, points(accZ));

        // Resume asks for the set rate (10 Hz: 125 steps) again and the graph moves on.
        find(R.id.btnPause).performClick();
        // 10 Hz: 1000 / 10 / 0.8 = 125 steps.
        assertEquals(125, interval());
        waitFor("the stream again", () -> points(accZ) > paused + 2);

        // Zoom: x viewport 150 points by 20 % steps, y bounds +-1500 likewise.
        find(R.id.btnZoomInBot).performClick();
        // 150 x 0.8 = 120.
        assertEquals(120.0, ReflectionHelpers.getField(graph, "viewportSize"), 0);
        find(R.id.btnZoomOutBot).performClick();
        find(R.id.btnZoomOutBot).performClick();
        // 120 x 1.2 = 144, then 144 x 1.2 = 172.8. With a zero delta the test expects exactly
        // 172.0, a whole number.
        assertEquals(172.0, ReflectionHelpers.getField(graph, "viewportSize"), 0);
        find(R.id.btnZoomInLeft).performClick();
        // 1500 x 0.8 = 1200 at the top, mirrored at the bottom.
        assertEquals(1200.0, ReflectionHelpers.getField(graph, "manualMaxY"), 0);
        assertEquals(-1200.0, ReflectionHelpers.getField(graph, "manualMinY"), 0);
        find(R.id.btnZoomOutLeft).performClick();
        // 1200 x 1.2 = 1440.
        assertEquals(1440.0, ReflectionHelpers.getField(graph, "manualMaxY"), 0);
    }

    @Test
    public void aNewRefreshRateReachesTheRunningStream() {
        connectAndShow(MonitoringPageController.TAG);
        // The null check comes first because interval() dereferences the payload.
        waitFor("the stream", () -> board.lastPayload(85) != null && interval() == 125);
        EditText rate = (EditText) find(R.id.etFramerate);
        // Focus, new text, then clearing focus commits the value, as with the edit field in
        // MainActivityTest.
        rate.requestFocus();
        rate.setText("20");
        rate.clearFocus();
        // 20 Hz: 1000 / 20 / 0.8 = 62 steps.
        waitFor("the new interval", () -> interval() == 62);
    }

    private static int points(GraphViewSeries s) {
        // Each array element is one plotted point, so the length is the point count.
        return ((Object[]) ReflectionHelpers.getField(s, "values")).length;
    }
}
