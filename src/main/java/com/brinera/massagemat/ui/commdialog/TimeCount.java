package com.brinera.massagemat.ui.commdialog;

import android.os.CountDownTimer;
import android.widget.Button;

/** Disables the button and shows the seconds left; at the end shows finishText and enables it. */
public class TimeCount extends CountDownTimer {

    private final Button mButton;
    private final String mFinishText;

    public TimeCount(long millisInFuture, long countDownInterval, Button button, String finishText) {
        super(millisInFuture, countDownInterval);
        mButton = button;
        mFinishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        mButton.setText(mFinishText + "(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        mButton.setText(mFinishText);
        mButton.setEnabled(true);
    }
}
