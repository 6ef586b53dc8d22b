/*
 * Stand-in: part of the small replacement for the GraphView 3.x chart library (see GraphView).
 * Joins each series' points with straight lines.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] points, int count, Paint paint) {
        for (int i = 1; i < count; i++)
            canvas.drawLine(points[2 * i - 2], points[2 * i - 1], points[2 * i], points[2 * i + 1], paint);
    }
}
