/*
 * Stand-in: part of the small replacement for the GraphView 3.x chart library (see GraphView).
 * A series of points, ordered by x, drawn in its style's colour.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.ArrayList;

public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public int color = 0xff0077cc;
    }

    private final GraphViewSeriesStyle style = new GraphViewSeriesStyle();
    final ArrayList<GraphView> graphViews = new ArrayList<GraphView>();
    GraphViewData[] values;

    /** A null array gives an empty series. */
    public GraphViewSeries(GraphViewData[] values) {
        this.values = values == null ? new GraphViewData[0] : values;
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    /** Adds a point at the end, keeping at most maxDataCount of the newest points. */
    public void appendData(GraphViewData value, boolean scrollToEnd, int maxDataCount) {
        int keep = Math.max(0, Math.min(values.length, maxDataCount - 1));
        GraphViewData[] next = new GraphViewData[keep + 1];
        System.arraycopy(values, values.length - keep, next, 0, keep);
        next[keep] = value;
        values = next;
        for (GraphView g : graphViews) {
            if (scrollToEnd)
                g.scrollToEnd(value.valueX);
            g.invalidate();
        }
    }

    public void resetData(GraphViewData[] values) {
        this.values = values == null ? new GraphViewData[0] : values;
        for (GraphView g : graphViews)
            g.invalidate();
    }
}
