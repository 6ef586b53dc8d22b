/*
 * Stand-in: part of the small replacement for the GraphView 3.x chart library (see GraphView).
 * The grid lines stand where the labels do: numHorizontalLabels vertical lines across the x
 * axis, numVerticalLabels horizontal lines up the y axis.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    int gridColor = Color.DKGRAY;
    boolean showLabels = true;
    int numHorizontalLabels = 5;
    int numVerticalLabels = 5;

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setNumHorizontalLabels(int numHorizontalLabels) {
        this.numHorizontalLabels = numHorizontalLabels;
    }

    public void setNumVerticalLabels(int numVerticalLabels) {
        this.numVerticalLabels = numVerticalLabels;
    }
}
