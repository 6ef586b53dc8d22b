/*
 * Draws a response curve on a GraphView: a flat deadband, then a blend of a cubic and a linear
 * term set by a rate from 0 to 100. A small lookup table holds the curve at evenly spaced points,
 * and calculateY interpolates between them. Each setter rebuilds the table or the series and
 * redraws the whole graph.
 */
package ru.lanriza.basecambgc32.ui;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;

import ru.lanriza.basecambgc32.R;

public class ExpoCurve {
	private GraphView mGraphView;
	private GraphViewSeries mGraphSeries;
	private int mMaxVal = 0;
	private int[] mLookup; //expand from 0 to mMaxVal
	private int mDeadband = 0;
	
	
	public ExpoCurve(GraphView gw, int maxVal, int points, int deadband, int color) {
		super();
		mGraphSeries = new GraphViewSeries(null);
		mGraphView = gw;
		// Rounded down to a multiple of points so every lookup segment has the same whole width:
		// maxVal 995 with 10 points gives 990.
		mMaxVal = (maxVal/points)*points;
		mLookup =  new int[points];
		// Fills a linear table and draws once before the deadband is stored; the draw at the end
		// of the constructor repeats it with the deadband applied.
		setExpoRate(0);
		mDeadband = deadband;
		
		mGraphView.addSeries(mGraphSeries);
		mGraphSeries.getStyle().color = color;
		mGraphView.setScrollable(true);
		mGraphView.setShowLegend(false);
		mGraphView.getGraphViewStyle().setShowLabels(false);
		mGraphView.getGraphViewStyle().setGridColor(ContextCompat.getColor(gw.getContext(), R.color.graph_background_border)); 
		mGraphView.setBackgroundColor(Color.TRANSPARENT);
		mGraphView.getGraphViewStyle().setNumHorizontalLabels(1);
		mGraphView.getGraphViewStyle().setNumVerticalLabels(20);
		
		drawExpoCurve();
	}
	// lookup[i] = mMaxVal * (rate * (i/n)^3 + (100 - rate) * (i/n)) / 100, n = points
	
	private void drawExpoCurve() {
		// There is one point for each integer x from 0 to mMaxVal minus 1. Points below the
		// deadband are zero, and the rest follow the curve shifted right by the deadband.
		GraphView.GraphViewData[] vals = new GraphView.GraphViewData[mMaxVal];
		for (int i = 0; i < mMaxVal; i++) {
			int y = i < mDeadband? 0 : calculateY(i-mDeadband); 
			vals[i] = new GraphView.GraphViewData(i, y);
		}
		
		mGraphSeries.resetData(vals);
	}
	

	public void setExpoRate(int rate) {
		rate = constrain(rate, 0, 100);
		// rate  0 - 100
		for (int i = 0; i < mLookup.length; i++) {
			// This is the formula above in integer form. For example, rate 100, n 10, i 5 and max
			// 990 give 5*990*25/1000 = 123. The product is taken in long, as it can pass the int
			// range for large points or maxVal.
			mLookup[i] = (int) ((rate*(i*i) + (100-rate)*(mLookup.length * mLookup.length)) * (long) i * mMaxVal / (100*(mLookup.length * mLookup.length * mLookup.length) ));
		}
		
		drawExpoCurve();
	}
	
	public void setDeadband(int deadband) {
		mDeadband = deadband;
		drawExpoCurve();
	}
	
	private int calculateY(int x) {
		int step = mMaxVal/mLookup.length;
		
		
		// With max 990, 10 points and rate 100, step is 99, so x 544 falls in segment 5 with
		// remainder 49, giving 123 + (213 - 123) * 49 / 99 = 167.
		int pos = Math.abs(x)/step;
		int val = 0;
		// The last segment has no next table entry, so it interpolates from the final entry up to
		// mMaxVal.
		if (pos >= mLookup.length-1 ) {
			val = mLookup[mLookup.length-1] + (mMaxVal-mLookup[mLookup.length-1])*(Math.abs(x) - (mLookup.length-1)*step)/step;
		} else {
			val = mLookup[pos] + (mLookup[pos+1]-mLookup[pos])*(Math.abs(x) % step)/step;
		}
		
		if (x < 0) {
			return -val;
		} else {
			return val;
		}
	}
	
    public static int constrain(int amount, int low, int high) {
        return amount < low ? low : (amount > high ? high : amount);
    }
}
