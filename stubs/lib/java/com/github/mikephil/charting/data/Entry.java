/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry this
 * build can use serves in that old API. Written from the calls of ChartShowActivity and MyMarkerView:
 * one point of a data set, its value and the index of its x label.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + xIndex + " val: " + val;
    }
}
