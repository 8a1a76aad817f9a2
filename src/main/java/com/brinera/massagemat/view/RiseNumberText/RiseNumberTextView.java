/*
 * The withNumber overloads and setDuration only store values. start builds a fresh ValueAnimator
 * from whatever is stored at that moment, so they must be called before start to take effect.
 * isInt, set by whichever overload ran last, decides the format of every frame and of the final
 * text. The EndListener is called from the animator's end callback after the final text is
 * written.
 */
package com.brinera.massagemat.view.RiseNumberText;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字增长 TextView: start() 从 0 增长到 withNumber 设定的数值, 结束时显示该数值
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

    /**
     * Called after the exact target has been written when a run ends.
     */
    public interface EndListener {
        void onEndFinish();
    }

    private float number;
    /**
     * True only after the int overload; format reads it to choose whole-number or two-decimal
     * output.
     */
    private boolean isInt;
    private long duration = 1000;
    private EndListener mEndListener;
    private ValueAnimator mAnimator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void withNumber(int num) {
        number = num;
        isInt = true;
    }

    @Override
    public void withNumber(float num) {
        number = num;
        isInt = false;
    }

    /**
     * 金额字符串, 如 "12.50"; 空或非数字按 0
     */
    @Override
    public void withNumber(String num) {
        float value = 0;
        try {
            // A null string makes parseFloat throw NullPointerException, which is caught together
            // with the parse error, so both give 0.
            value = Float.parseFloat(num);
        } catch (NullPointerException | NumberFormatException e) {
            value = 0;
        }
        // Goes through the float overload, so "12.5" shows as "12.50" and never as an integer.
        withNumber(value);
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void start() {
        // Cancelling an animator that is still running also fires its end callback, which writes
        // the current target and notifies the listener before the new run begins.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0, number);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames go through the same format, so an int target of 57 passes through
                // truncated values such as "12" and "56".
                setText(format((Float) animation.getAnimatedValue()));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The last update frame can miss the target by float rounding, so the exact target
                // is written again here.
                setText(format(number));
                if (mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        mAnimator.start();
    }

    private String format(float value) {
        // The int cast truncates toward zero. The "0.00" pattern keeps a leading zero, so 0.4
        // becomes "0.40".
        return isInt ? String.valueOf((int) value) : new DecimalFormat("0.00").format(value);
    }

    @Override
    public void setOnEndListener(EndListener callback) {
        mEndListener = callback;
    }
}
