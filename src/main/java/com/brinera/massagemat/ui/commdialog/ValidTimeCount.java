/*
 * Counts down on a send-code button. Each tick disables it and shows the resend-wait string with
 * the seconds left. onFinish restores the resend text and enables the button.
 */
package com.brinera.massagemat.ui.commdialog;

import android.os.CountDownTimer;
import android.widget.Button;

import com.brinera.massagemat.R;

/** The "send code" button's wait: disabled with the seconds left, then enabled to send again. */
public class ValidTimeCount extends CountDownTimer {

    private final Button mButton;

    public ValidTimeCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        // Adding 999 before dividing rounds up, so 59001 ms shows 60 and the last part of a second
        // shows 1, not 0.
        mButton.setText(mButton.getContext().getString(R.string.core_resend_wait, (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        mButton.setText(R.string.core_resend_code);
        mButton.setEnabled(true);
    }
}
