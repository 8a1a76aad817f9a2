/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry this
 * build can use serves in that old API. Written from the calls of ChartShowActivity and MyMarkerView:
 * the x labels and the data set of a line chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final LineDataSet dataSet;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public LineDataSet getDataSet() {
        return dataSet;
    }

    /** Number of x positions: the labels, or more when an entry's index lies beyond them. */
    public int getXValCount() {
        int n = xVals.size();
        for (Entry e : dataSet.getYVals()) {
            n = Math.max(n, e.getXIndex() + 1);
        }
        return n;
    }
}
