package com.brinera.massagemat.view.addressScroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel widget that OnWheelChangedListener, OnWheelClickedListener and OnWheelScrollListener
 * report about. No screen of the app shows a wheel, so only the type exists.
 */
public class WheelView extends View {
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
