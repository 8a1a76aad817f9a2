/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry this
 * build can use serves in that old API. Written from the calls of ChartShowActivity and MyMarkerView:
 * how the value labels on the left axis are drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

public class YLabels {

    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private Typeface typeface;
    private int labelCount = 6;

    /** Text size in dp (6 to 24). */
    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** About how many labels (and grid lines) the axis gets (2 to 25). */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return labelCount;
    }
}
