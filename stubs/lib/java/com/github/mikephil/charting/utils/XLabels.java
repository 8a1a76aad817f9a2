/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry this
 * build can use serves in that old API. Written from the calls of ChartShowActivity and MyMarkerView:
 * how the x labels are drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

public class XLabels {

    public enum XLabelPosition { TOP, BOTTOM }

    private XLabelPosition position = XLabelPosition.TOP;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private Typeface typeface;
    private boolean avoidFirstLastClipping;
    private boolean adjustXLabels = true;
    private int spaceBetweenLabels = 4;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }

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

    /** Moves the first and last label inside the chart instead of centring them on their point. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }

    /** Skips labels so that those drawn do not overlap. */
    public void setAdjustXLabels(boolean enabled) {
        adjustXLabels = enabled;
    }

    public boolean isAdjustXLabelsEnabled() {
        return adjustXLabels;
    }

    /** Free space between two labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
