/*
 * setTotaCount removes the old children and adds one fixed-size ImageView per page, with no image
 * yet. It then passes the remembered index through setSelectedIndex, which paints every dot.
 * mSelectedIndex is the only state kept between calls.
 */
package com.brinera.massagemat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinera.massagemat.R;

/**
 * 轮播图页码圆点: 每页一个, 当前页高亮
 */
public class IndicatorView extends LinearLayout {

    private int mSelectedIndex = 0;

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setTotaCount(int count) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // 8 dp dots with 4 dp of margin on each side; at density 2 that gives 16-pixel dots spaced
        // 16 pixels apart.
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        // The old index is clamped into the new range: index 5 with 3 pages becomes 2, and 0 pages
        // gives 0 with no dots drawn.
        setSelectedIndex(Math.min(mSelectedIndex, Math.max(count - 1, 0)));
    }

    public void setSelectedIndex(int index) {
        // There is no range check. An index outside the dots is still stored, and every dot is
        // left with the default image.
        mSelectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index
                    ? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}
