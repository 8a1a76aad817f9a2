/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry this
 * build can use serves in that old API. Written from the calls of ChartShowActivity and MyMarkerView:
 * the base of a marker view, a layout shown at the touched point. Subclasses fill it in
 * refreshContent; setOffsets moves it relative to the point.
 */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    private float xOffset;
    private float yOffset;

    /** Inflates layoutResource into this view and measures it. */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** Fills the marker for entry e of data set dataSetIndex before it is drawn. */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    /** Where the marker's top-left corner goes, relative to the touched point, in pixels. */
    public void setOffsets(float x, float y) {
        xOffset = x;
        yOffset = y;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    /** Draws the marker for the point at (posx, posy), moved by the offsets. */
    public void draw(Canvas canvas, float posx, float posy) {
        measureAndLayout();
        canvas.save();
        canvas.translate(posx + getXOffset(), posy + getYOffset());
        draw(canvas);
        canvas.restore();
    }

    private void measureAndLayout() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
