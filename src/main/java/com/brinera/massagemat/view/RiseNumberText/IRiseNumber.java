/*
 * Contract for an animated number view: set a target and duration, then call start.
 */
package com.brinera.massagemat.view.RiseNumberText;

public interface IRiseNumber {
    void withNumber(int num);

    void withNumber(float num);

    void withNumber(String num);

    void setDuration(long duration);

    void start();

    void setOnEndListener(RiseNumberTextView.EndListener callback);
}
