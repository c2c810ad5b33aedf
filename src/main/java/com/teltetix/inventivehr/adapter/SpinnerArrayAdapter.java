/*
 * Thin ArrayAdapter subclass that gives names to two inherited calls: setting the drop-down row
 * layout and finding an item's position.
 */
package com.teltetix.inventivehr.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter for spinners and auto-complete fields, with a separate drop-down row layout.
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    public SpinnerArrayAdapter(Context context, int layoutRes, List<T> items) {
        super(context, layoutRes, items);
    }

    public SpinnerArrayAdapter(Context context, int layoutRes, T[] items) {
        super(context, layoutRes, items);
    }

    public void setDropDownLayout(int layoutRes) {
        setDropDownViewResource(layoutRes);
    }

    /**
     * Returns the position of the first item equal to the given one, or -1 when it is not in the
     * list.
     */
    public int getPositionOf(T item) {
        return getPosition(item);
    }
}
