package com.brinera.massagemat.view.addressScroller.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    // Get view item
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Counterpart of getItem for positions that have no item; convertView, when given, may be
     * reused.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    // Get count of items
    public int getItemsCount();

    // Register DataSetObserver
    public void registerDataSetObserver(DataSetObserver observer);

    // Unregister DataSetObserver
    public void unregisterDataSetObserver(DataSetObserver observer);
}
