package com.galvovex.fbncoursierapp.view.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.galvovex.fbncoursierapp.view.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items turned by dragging: it keeps the items, the current item and the listeners, and
 * turns one item for each item size dragged. Subclasses draw it and feed it the drag along their axis.
 */
public abstract class AbstractWheel extends View {
    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    protected int visibleItems = 5;
    protected boolean cyclic;
    /** How far, in pixels, the items are moved from their resting places. */
    protected int offset;
    private Interpolator interpolator;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size of one item along the wheel's axis, in pixels. */
    protected abstract int getItemDimension();

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The interpolator of the settling after a drag. */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    protected void startScrolling() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    /** Moves the items by delta pixels towards the end of the axis, so earlier items come in. */
    protected void scrollBy(int delta) {
        int count = viewAdapter.getItemsCount();
        int size = getItemDimension();
        offset += delta;
        int item = currentItem - offset / size;
        offset %= size;
        if (cyclic) {
            item = (item % count + count) % count;
        } else {
            item = Math.max(0, Math.min(count - 1, item));
            if (item == 0 && offset > 0 || item == count - 1 && offset < 0) {
                offset = 0;
            }
        }
        setCurrentItem(item);
        invalidate();
    }

    /** Settles on the nearest item and then tells the scrolling listeners. */
    protected void finishScrolling() {
        int size = getItemDimension();
        if (Math.abs(offset) > size / 2) {
            scrollBy((offset > 0 ? size : -size) - offset);
        }
        ValueAnimator animator = ValueAnimator.ofInt(offset, 0);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(AbstractWheel.this);
                }
            }
        });
        animator.start();
    }
}
