/*
 * Each constructor runs init, which loads the mark with its intrinsic bounds and adds a text
 * watcher. The watcher and onFocusChanged both call updateClear, so the right compound drawable
 * follows every text and focus change. onTouchEvent then treats a non-null right drawable as the
 * sign that the mark is visible. That right slot is the only state the three methods share, so
 * anything else placed there would be overwritten.
 */
package com.brinera.massagemat.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brinera.massagemat.R;

/** An EditText with a clear mark at its right end while it has focus and text; tapping the mark empties it. */
public class EditTextWithClear extends AppCompatEditText {

    private Drawable mClear;

    public EditTextWithClear(Context context) {
        super(context);
        init();
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClear = ContextCompat.getDrawable(getContext(), R.drawable.core_edit_clear);
        // Bounds have to be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws each drawable at the bounds it already carries.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        // Text set from XML attributes during the super constructor came before the watcher
        // existed, so the mark's state is worked out once here as well.
        updateClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        // Only the right slot, index 2, changes; left, top and bottom drawables set elsewhere are
        // passed back unchanged.
        setCompoundDrawables(d[0], d[1], show ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is one mark width inside the right padding: with width 300, padding 16 and
        // a 48-pixel mark, a lift at x 236 or more clears. Only ACTION_UP is consumed; the down
        // and move events still reach super.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getIntrinsicWidth()) {
            // Emptying the text fires afterTextChanged, which hides the mark again through
            // updateClear.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
