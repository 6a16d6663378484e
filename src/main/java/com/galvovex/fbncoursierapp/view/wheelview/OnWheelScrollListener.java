package com.galvovex.fbncoursierapp.view.wheelview;

/**
 * Told when a wheel starts being turned and when it has come to rest.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
