/*
 * Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which no package registry this
 * build can use serves in that old API. Written from the calls of ChartShowActivity: the chart view
 * with axes (value labels and grid lines on the left, x labels), border, legend, description, a tap
 * that highlights the nearest point and shows the marker view there, the x animation, and
 * saveToPath writing the chart as a PNG. Dragging and zooming are not done: their settings are kept.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public abstract class BarLineChartBase extends View {

    public enum BorderPosition { LEFT, RIGHT, TOP, BOTTOM }

    protected LineData mData;
    /** Share of the points drawn, 0 to 1, while animateX runs. */
    protected float mPhaseX = 1f;
    /** Plot area, set on each draw. */
    protected final RectF mContentRect = new RectF();
    protected boolean mDrawYValues = true;
    protected String mUnit = "";
    protected Typeface mValueTypeface;

    private boolean startAtZero = true;
    private boolean drawBorder = true;
    private BorderPosition[] borderPositions = {BorderPosition.BOTTOM, BorderPosition.LEFT};
    private int borderColor = Color.BLACK;
    private String description = "";
    private boolean invertYAxis;
    private boolean highlightEnabled = true;
    private boolean highlightIndicatorEnabled = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float scaleMinimumX = 1f;
    private float scaleMinimumY = 1f;
    private MarkerView markerView;
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private Legend legend;
    private ValueAnimator animator;
    private int highlightIndex = -1;

    private float yMin;
    private float yMax;
    private float yStep;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");
    private Paint yPaint;
    private Paint xPaint;
    private Paint legendPaint;
    private Paint descPaint;
    private float pad;
    private float bottomArea;
    private boolean xTop;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the data set inside mContentRect. */
    protected abstract void drawData(Canvas canvas);

    public void setData(LineData data) {
        mData = data;
        highlightIndex = -1;
        if (legend == null) {
            legend = new Legend();
        }
        invalidate();
    }

    /** The legend; null until data is set. */
    public Legend getLegend() {
        return legend;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /** The value axis starts at zero instead of at the lowest value. */
    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
        invalidate();
    }

    /** Draws each point's value (with the unit) above it. */
    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
        invalidate();
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
        invalidate();
    }

    /** Sides of the plot area that get a border line. */
    public void setBorderPositions(BorderPosition[] positions) {
        borderPositions = positions;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    /** Text drawn at the bottom right. */
    public void setDescription(String desc) {
        description = desc == null ? "" : desc;
        invalidate();
    }

    /** Unit appended to the drawn values. */
    public void setUnit(String unit) {
        mUnit = unit == null ? "" : unit;
        invalidate();
    }

    /** Puts the highest values at the bottom. */
    public void setInvertYAxisEnabled(boolean enabled) {
        invertYAxis = enabled;
        invalidate();
    }

    /** A tap highlights the nearest point (and shows the marker view there). */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        if (!enabled) {
            highlightIndex = -1;
        }
        invalidate();
    }

    /** Draws cross lines through the highlighted point. */
    public void setHighlightIndicatorEnabled(boolean enabled) {
        highlightIndicatorEnabled = enabled;
        invalidate();
    }

    /** Whether the chart reacts to touches at all. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        scaleMinimumX = scaleX;
        scaleMinimumY = scaleY;
    }

    /** The view shown at the highlighted point. */
    public void setMarkerView(MarkerView v) {
        markerView = v;
        invalidate();
    }

    /** Typeface of the drawn values. */
    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
        invalidate();
    }

    /** Draws the points from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                mPhaseX = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Writes the whole chart (a running animation is finished first) as a PNG to the external
     * storage directory + pathOnSD + "/" + title + ".png" (a "/" is put before a pathOnSD without
     * one). Returns whether the file was written.
     */
    public boolean saveToPath(String title, String pathOnSD) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        String root = Environment.getExternalStorageDirectory().getPath();
        String sep = pathOnSD.startsWith("/") ? "" : "/";
        File file = new File(root + sep + pathOnSD + "/" + title + ".png");
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX());
            performClick();
        }
        return true;
    }

    /** Highlights the point nearest to x, or clears the highlight when it is that point already. */
    private void highlightNearest(float x) {
        if (!highlightEnabled || mData.getDataSet().getYVals().isEmpty() || !computeGeometry()) {
            return;
        }
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (Entry e : mData.getDataSet().getYVals()) {
            float d = Math.abs(xPos(e.getXIndex()) - x);
            if (d < best) {
                best = d;
                nearest = e.getXIndex();
            }
        }
        highlightIndex = nearest == highlightIndex ? -1 : nearest;
        invalidate();
    }

    /** How many entries (from the first) the x animation has reached. */
    protected int drawnEntryCount() {
        int size = mData.getDataSet().getYVals().size();
        return Math.min(size, (int) Math.ceil(size * mPhaseX));
    }

    protected float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** x pixel of an x index. */
    protected float xPos(int xIndex) {
        int n = mData.getXValCount();
        if (n <= 1) {
            return mContentRect.centerX();
        }
        return mContentRect.left + xIndex * mContentRect.width() / (n - 1);
    }

    /** y pixel of a value. */
    protected float yPos(float val) {
        float f = (val - yMin) / (yMax - yMin);
        return invertYAxis ? mContentRect.top + f * mContentRect.height()
                : mContentRect.bottom - f * mContentRect.height();
    }

    /** A drawn value: the number and the unit. */
    protected String formatValue(float val) {
        return valueFormat.format(val) + mUnit;
    }

    /** Paint for the drawn values. */
    protected Paint valuePaint() {
        return textPaint(mValueTypeface, 9f, Color.rgb(63, 63, 63));
    }

    private Paint textPaint(Typeface tf, float sizeDp, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(tf);
        p.setTextSize(px(sizeDp));
        p.setColor(color);
        return p;
    }

    private static float textHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet().getYVals().isEmpty()) {
            Paint p = textPaint(null, 12f, Color.GRAY);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        if (!computeGeometry()) {
            return;
        }
        drawYAxis(canvas);
        drawXAxis(canvas);
        drawBorder(canvas);
        drawData(canvas);
        drawLegend(canvas);
        if (!description.isEmpty()) {
            descPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - pad,
                    getHeight() - getPaddingBottom() - pad - descPaint.getFontMetrics().descent, descPaint);
        }
        drawHighlight(canvas);
    }

    /** Sets the value range, the paints and mContentRect; false when there is no room to draw. */
    private boolean computeGeometry() {
        computeYRange();
        yPaint = textPaint(yLabels.getTypeface(), yLabels.getTextSize(), yLabels.getTextColor());
        xPaint = textPaint(xLabels.getTypeface(), xLabels.getTextSize(), xLabels.getTextColor());
        legendPaint = textPaint(legend.getTypeface(), legend.getTextSize(), legend.getTextColor());
        descPaint = textPaint(null, 12f, Color.BLACK);
        pad = px(8);
        float yLabelWidth = 0;
        for (float v = yMin; v <= yMax + yStep / 2; v += yStep) {
            yLabelWidth = Math.max(yLabelWidth, yPaint.measureText(yLabel(v)));
        }
        float xH = textHeight(xPaint);
        xTop = xLabels.getPosition() == XLabels.XLabelPosition.TOP;
        bottomArea = Math.max(Math.max(textHeight(legendPaint), px(legend.getFormSize())), textHeight(descPaint));
        mContentRect.set(getPaddingLeft() + pad + yLabelWidth + pad / 2,
                getPaddingTop() + pad + (mDrawYValues ? textHeight(valuePaint()) : 0) + (xTop ? xH + pad / 2 : 0),
                getWidth() - getPaddingRight() - pad,
                getHeight() - getPaddingBottom() - pad - bottomArea - pad / 2 - (xTop ? 0 : xH + pad / 2));
        if (mContentRect.width() <= 0 || mContentRect.height() <= 0) {
            mContentRect.setEmpty();
            return false;
        }
        return true;
    }

    /** Value range rounded to a step that gives about getLabelCount() labels. */
    private void computeYRange() {
        LineDataSet set = mData.getDataSet();
        float min = set.getYMin();
        float max = set.getYMax();
        if (startAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max - min < 1e-6f) {
            max = min + 1f;
        }
        double raw = (max - min) / (yLabels.getLabelCount() - 1);
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        yStep = (float) ((norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * mag);
        yMin = (float) (Math.floor(min / yStep) * yStep);
        yMax = (float) (Math.ceil(max / yStep) * yStep);
    }

    private String yLabel(float v) {
        int decimals = yStep >= 1 ? 0 : (int) Math.ceil(-Math.log10(yStep));
        return String.format(java.util.Locale.US, "%." + decimals + "f", v);
    }

    private void drawYAxis(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(px(0.5f));
        paint.setColor(Color.rgb(220, 220, 220));
        yPaint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics fm = yPaint.getFontMetrics();
        for (float v = yMin; v <= yMax + yStep / 2; v += yStep) {
            float y = yPos(v);
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, paint);
            canvas.drawText(yLabel(v), mContentRect.left - px(4), y - (fm.ascent + fm.descent) / 2, yPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        int n = mData.getXValCount();
        float widest = 0;
        for (String s : mData.getXVals()) {
            widest = Math.max(widest, xPaint.measureText(s));
        }
        int every = 1;
        if (xLabels.isAdjustXLabelsEnabled() && n > 1) {
            float space = xLabels.getSpaceBetweenLabels() * xPaint.measureText("h");
            every = Math.max(1, (int) Math.ceil((widest + space) / (mContentRect.width() / (n - 1))));
        }
        Paint.FontMetrics fm = xPaint.getFontMetrics();
        float baseline = xTop ? mContentRect.top - pad / 2 - fm.descent : mContentRect.bottom + pad / 2 - fm.ascent;
        for (int i = 0; i < n; i += every) {
            float x = xPos(i);
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, paint);
            if (i >= mData.getXVals().size()) {
                continue;
            }
            String label = mData.getXVals().get(i);
            float w = xPaint.measureText(label);
            float left = x - w / 2;
            if (xLabels.isAvoidFirstLastClippingEnabled()) {
                left = Math.max(getPaddingLeft(), Math.min(left, getWidth() - getPaddingRight() - w));
            }
            canvas.drawText(label, left, baseline, xPaint);
        }
    }

    private void drawBorder(Canvas canvas) {
        if (!drawBorder || borderPositions == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(px(1));
        paint.setColor(borderColor);
        RectF r = mContentRect;
        for (BorderPosition p : borderPositions) {
            switch (p) {
                case LEFT:
                    canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
                    break;
                case RIGHT:
                    canvas.drawLine(r.right, r.top, r.right, r.bottom, paint);
                    break;
                case TOP:
                    canvas.drawLine(r.left, r.top, r.right, r.top, paint);
                    break;
                default:
                    canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);
                    break;
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        float size = px(legend.getFormSize());
        float x = getPaddingLeft() + pad;
        float cy = getHeight() - getPaddingBottom() - pad - bottomArea / 2;
        paint.setColor(mData.getDataSet().getColor());
        paint.setStyle(Paint.Style.FILL);
        switch (legend.getForm()) {
            case CIRCLE:
                canvas.drawCircle(x + size / 2, cy, size / 2, paint);
                break;
            case LINE:
                paint.setStrokeWidth(px(3));
                canvas.drawLine(x, cy, x + size, cy, paint);
                break;
            default:
                canvas.drawRect(x, cy - size / 2, x + size, cy + size / 2, paint);
                break;
        }
        Paint.FontMetrics fm = legendPaint.getFontMetrics();
        canvas.drawText(mData.getDataSet().getLabel(), x + size + px(5), cy - (fm.ascent + fm.descent) / 2, legendPaint);
    }

    private void drawHighlight(Canvas canvas) {
        if (!highlightEnabled || highlightIndex < 0) {
            return;
        }
        Entry e = mData.getDataSet().getEntryForXIndex(highlightIndex);
        if (e == null || mData.getDataSet().getYVals().indexOf(e) >= drawnEntryCount()) {
            return;
        }
        float x = xPos(e.getXIndex());
        float y = yPos(e.getVal());
        if (highlightIndicatorEnabled) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(px(1));
            paint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, paint);
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, paint);
        }
        if (markerView != null) {
            // The data set index passed here is always 0 because this chart draws a single data
            // set, whereas the library passes the index of the set that holds the highlighted
            // entry.
            markerView.refreshContent(e, 0);
            markerView.draw(canvas, x, y);
        }
    }
}
