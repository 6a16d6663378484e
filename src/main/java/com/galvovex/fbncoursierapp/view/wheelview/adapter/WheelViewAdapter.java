package com.galvovex.fbncoursierapp.view.wheelview.adapter;

/**
 * The items a wheel shows: their count, their texts and the text size in pixels.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);

    float getTextSize();
}
