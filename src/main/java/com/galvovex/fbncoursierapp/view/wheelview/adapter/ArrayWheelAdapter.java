/*
 * Supplies a wheel's items from an array, showing each element's toString(). The text size is kept
 * in pixels, converted from sp with the context's display metrics, and starts at 24 sp.
 */
package com.galvovex.fbncoursierapp.view.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;

/**
 * Wheel items taken from an array, each shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context context;
    private final T[] items;
    private float textSize;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        // The array is held as given, so later changes to its elements show on the next draw.
        this.items = items;
        setTextSize(24);
    }

    /**
     * @param size the text size in sp
     */
    public void setTextSize(int size) {
        // With a scaled density of 2, 24 sp becomes 48 pixels.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return items[index].toString();
    }

    @Override
    public float getTextSize() {
        return textSize;
    }
}
