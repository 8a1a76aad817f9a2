/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry this
 * build can use serves in that old API. Written from the calls of ChartShowActivity: the line chart
 * view, drawing its data set as a straight or cubic line (optionally filled), point circles and
 * values, on the axes that BarLineChartBase draws.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws the one data set in drawData: each entry's x index and value become pixel positions,
 * joined by straight lines or by cubic curves whose control points lean toward the neighbouring
 * points by the cubic intensity. The line may be filled down to the content bottom, with circles
 * at the points and value labels kept inside the view width.
 */
public class LineChart extends BarLineChartBase {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        LineDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        int n = drawnEntryCount();
        if (n == 0) {
            return;
        }
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = xPos(entries.get(i).getXIndex());
            ys[i] = yPos(entries.get(i).getVal());
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        float k = set.getCubicIntensity();
        for (int i = 1; i < n; i++) {
            if (set.isDrawCubicEnabled()) {
                int prev = Math.max(i - 2, 0);
                int next = Math.min(i + 1, n - 1);
                path.cubicTo(xs[i - 1] + (xs[i] - xs[prev]) * k, ys[i - 1] + (ys[i] - ys[prev]) * k,
                        xs[i] - (xs[next] - xs[i - 1]) * k, ys[i] - (ys[next] - ys[i - 1]) * k, xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        linePaint.setColor(set.getColor());
        if (set.isDrawFilledEnabled() && n > 1) {
            Path fill = new Path(path);
            fill.lineTo(xs[n - 1], mContentRect.bottom);
            fill.lineTo(xs[0], mContentRect.bottom);
            fill.close();
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setAlpha(85);
            canvas.drawPath(fill, linePaint);
            linePaint.setAlpha(255);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(px(set.getLineWidth()));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(path, linePaint);

        float radius = set.isDrawCirclesEnabled() ? px(set.getCircleSize()) : 0;
        if (radius > 0) {
            linePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                canvas.drawCircle(xs[i], ys[i], radius, linePaint);
            }
        }
        if (mDrawYValues) {
            Paint vp = valuePaint();
            vp.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                String text = formatValue(entries.get(i).getVal());
                float half = vp.measureText(text) / 2;
                // Kept inside the view, like the first and last x labels.
                float x = Math.max(half, Math.min(xs[i], getWidth() - half));
                canvas.drawText(text, x, ys[i] - radius - px(4), vp);
            }
        }
    }
}
