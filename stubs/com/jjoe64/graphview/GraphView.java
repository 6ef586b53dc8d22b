/*
 * Stand-in: a small replacement for the GraphView 3.x chart library, which no registry serves
 * (only 4.x, with another API, is published). Own code written from this app's callers; it holds
 * only the members they use. It draws the grid and each series over the viewport (x) and the
 * bounds (y): manual y bounds if set, else the data's min and max.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public abstract class GraphView extends View {

    /** One point of a series. */
    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private final ArrayList<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final GraphViewStyle style = new GraphViewStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double viewportStart, viewportSize; // size 0: all the data is shown
    private boolean manualYBounds, scrollable;
    private double manualMaxY, manualMinY;

    /**
     * The title is ignored, while the library draws it on the graph.
     */
    public GraphView(Context context, String title) {
        super(context);
    }

    /** Draws one series' points as (x, y) pixel pairs in the series' style. */
    protected abstract void drawSeries(Canvas canvas, float[] points, int count, Paint paint);

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void addSeries(GraphViewSeries s) {
        s.graphViews.add(this);
        series.add(s);
        invalidate();
    }

    public void removeSeries(GraphViewSeries s) {
        s.graphViews.remove(this);
        series.remove(s);
        invalidate();
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    /** Lets appendData(..., scrollToEnd=true, ...) move the viewport to the newest point. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYBounds = true;
        invalidate();
    }

    /** The series here carry no titles, so there is no legend to show. */
    public void setShowLegend(boolean showLegend) {
    }

    void scrollToEnd(double lastX) {
        // Does nothing when not scrollable, where the library throws IllegalStateException.
        if (scrollable && viewportSize > 0)
            viewportStart = lastX - viewportSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = viewportStart, maxX = viewportStart + viewportSize;
        double minY = manualMinY, maxY = manualMaxY;
        if (viewportSize <= 0 || !manualYBounds) {
            double loX = Double.MAX_VALUE, hiX = -Double.MAX_VALUE, loY = Double.MAX_VALUE, hiY = -Double.MAX_VALUE;
            for (GraphViewSeries s : series) {
                for (GraphViewData d : s.values) {
                    loX = Math.min(loX, d.valueX);
                    hiX = Math.max(hiX, d.valueX);
                    loY = Math.min(loY, d.valueY);
                    hiY = Math.max(hiY, d.valueY);
                }
            }
            if (viewportSize <= 0) {
                minX = loX;
                maxX = hiX;
            }
            if (!manualYBounds) {
                minY = loY;
                maxY = hiY;
            }
        }
        float w = getWidth(), h = getHeight();
        paint.setStrokeWidth(1);
        paint.setColor(style.gridColor);
        paint.setTextSize(h / 20 + 8);
        int nx = style.numHorizontalLabels, ny = style.numVerticalLabels;
        for (int i = 0; i < nx; i++) {
            float x = nx > 1 ? (w - 1) * i / (nx - 1) : 0;
            canvas.drawLine(x, 0, x, h, paint);
            // Labels are rounded to whole numbers, while the library shows decimals for small
            // ranges.
            if (style.showLabels && maxX >= minX)
                canvas.drawText(String.valueOf(Math.round(minX + (maxX - minX) * i / Math.max(1, nx - 1))), x + 2, h - 2, paint);
        }
        for (int i = 0; i < ny; i++) {
            float y = ny > 1 ? (h - 1) * i / (ny - 1) : 0;
            canvas.drawLine(0, y, w, y, paint);
            if (style.showLabels && maxY >= minY)
                canvas.drawText(String.valueOf(Math.round(maxY - (maxY - minY) * i / Math.max(1, ny - 1))), 2, y + paint.getTextSize(), paint);
        }
        if (!(maxX > minX)) maxX = minX + 1; // a single point or no data
        if (!(maxY > minY)) maxY = minY + 1;
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        paint.setStrokeWidth(3);
        for (GraphViewSeries s : series) {
            GraphViewData[] values = s.values;
            float[] points = new float[values.length * 2];
            for (int i = 0; i < values.length; i++) {
                points[2 * i] = (float) ((values[i].valueX - minX) / (maxX - minX) * w);
                points[2 * i + 1] = (float) (h - (values[i].valueY - minY) / (maxY - minY) * h);
            }
            paint.setColor(s.getStyle().color);
            drawSeries(canvas, points, values.length, paint);
        }
        canvas.restore();
    }
}
