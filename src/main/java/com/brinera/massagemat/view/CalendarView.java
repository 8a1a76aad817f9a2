/*
 * Draws and handles one month as a 7×7 grid: row 0 holds the week day names and rows 1 to 6 hold
 * the days, shifted by firstOffset so that the 1st falls under its week day. mMonth holds the
 * month shown, and the paging methods move it and redraw. onTouchEvent maps a released tap back to
 * a day with the inverse of onDraw's index formula, updates mSelectedStart and mSelectedEnd,
 * redraws and calls the listener. onDraw fills every day from the start to the end, both included.
 */
package com.brinera.massagemat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinera.massagemat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month grid: a row of week day names, then the days of the shown month, Sunday first. A tap on
 * a day selects it (or, with setSelectMore(true), a first tap the start and a second the end of a
 * range) and is reported to the OnItemClickListener. clickLeftMonth / clickRightMonth page through
 * the months and return the new month as "yyyy-MM".
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /** first day of the shown month, 00:00 */
    private final Calendar mMonth = Calendar.getInstance();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are null until the first tap; in range mode mSelectedEnd is null while the view waits
     * for the second tap.
     */
    private Date mSelectedStart, mSelectedEnd;
    private boolean mSelectMore;
    private OnItemClickListener mListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The time fields are zeroed so every date from dayOfMonth is at midnight, and
        // before/after comparisons compare days, not times.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.set(Calendar.HOUR_OF_DAY, 0);
        mMonth.set(Calendar.MINUTE, 0);
        mMonth.set(Calendar.SECOND, 0);
        mMonth.set(Calendar.MILLISECOND, 0);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSelectMore(boolean selectMore) {
        mSelectMore = selectMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public String getYearAndmonth() {
        return new SimpleDateFormat("yyyy-MM").format(mMonth.getTime());
    }

    public String clickLeftMonth() {
        mMonth.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        mMonth.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    /** grid cells before the 1st of the month */
    private int firstOffset() {
        // Sunday is column 0: a month whose 1st is a Wednesday gives 4 − 1 = 3 empty cells.
        return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private Date dayOfMonth(int day) {
        Calendar c = (Calendar) mMonth.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven rows: one header plus at most six weeks, because an offset of 6 plus 31 days needs
        // 37 cells.
        float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
        mPaint.setTextSize(cellH * 0.4f);
        // The baseline offset that centres the text vertically in a cell.
        float textDy = cellH / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellW * i + cellW / 2, textDy, mPaint);
        }
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int index = firstOffset() + day - 1;
            // With an offset of 3, day 5 gives index 7, which lands in column 0 of row 2 (row 1 is
            // the first week).
            float left = cellW * (index % 7), top = cellH * (index / 7 + 1);
            Date date = dayOfMonth(day);
            // The range includes both ends; with no end set, only the start is filled.
            boolean selected = mSelectedStart != null && !date.before(mSelectedStart)
                    && !date.after(mSelectedEnd != null ? mSelectedEnd : mSelectedStart);
            if (selected) {
                mPaint.setColor(getResources().getColor(R.color.colorPrimary));
                canvas.drawRect(left + 2, top + 2, left + cellW - 2, top + cellH - 2, mPaint);
            }
            mPaint.setColor(selected ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(day), left + cellW / 2, top + textDy, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
        // view so that ACTION_UP arrives.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int col = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / 7f));
        // The inverse of onDraw's layout: row 2, column 0 with an offset of 3 gives 7 + 0 − 3 + 1
        // = day 5.
        int day = (row - 1) * 7 + col - firstOffset() + 1;
        // Ignores the header row, the blank cells before the 1st and after the last day, and an x
        // equal to the full width, which gives column 7.
        if (row < 1 || col > 6 || day < 1 || day > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        Date down = dayOfMonth(day);
        if (!mSelectMore) {
            mSelectedStart = down;
            mSelectedEnd = down;
        } else if (mSelectedStart == null || mSelectedEnd != null) {
            mSelectedStart = down;
            mSelectedEnd = null;
        } else if (down.before(mSelectedStart)) {
            mSelectedEnd = mSelectedStart;
            mSelectedStart = down;
        } else {
            mSelectedEnd = down;
        }
        invalidate();
        if (mListener != null) {
            // In range mode, the end passed after the first tap is null.
            mListener.OnItemClick(mSelectedStart, mSelectedEnd, down);
        }
        return true;
    }
}
