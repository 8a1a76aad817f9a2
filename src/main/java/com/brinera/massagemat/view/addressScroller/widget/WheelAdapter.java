/*
 * Gives a wheel its item count, item text and maximum item length.
 */
package com.brinera.massagemat.view.addressScroller.widget;

public  interface WheelAdapter  {
    public int getItemsCount();
    public String getItem(int index);
    public int getMaximumLength();
}
