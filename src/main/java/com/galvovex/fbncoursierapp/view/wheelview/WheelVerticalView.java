/*
 * Draws a vertical wheel and turns it with vertical drags, using AbstractWheel's state. Each item
 * gets an equal share of the inner height. onDraw paints the current item's text in black at the
 * middle, with neighbours above and below in gray, all shifted by offset. A touch sequence calls
 * startScrolling on down, scrollBy on each later event and finishScrolling on up or cancel.
 */
package com.galvovex.fbncoursierapp.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A vertical wheel: it draws the visible items' texts, the current one in the middle and darker, and
 * turns as it is dragged up or down.
 */
public class WheelVerticalView extends AbstractWheel {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected int getItemDimension() {
        // With an inner height of 500 and 5 visible items, each item is 100 pixels tall.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each item asks for twice the text height: 48 px text and 5 items give 480 px plus
        // padding. The adapter must therefore be set before measuring.
        int height = (int) (viewAdapter.getTextSize() * 2) * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewAdapter.getItemsCount();
        int size = getItemDimension();
        paint.setTextSize(viewAdapter.getTextSize());
        // The ascent/descent term puts the middle of the text, not its baseline, at the centre;
        // offset then moves every item by the drag.
        float centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (paint.ascent() + paint.descent()) / 2 + offset;
        // One extra item is drawn beyond each side of the visible ones, so items sliding in during
        // a drag already show; 5 visible items draw i from -3 to 3.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // A cyclic wheel wraps: current item 0 with i = -1 and 10 items draws item 9.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(viewAdapter.getItemText(index).toString(), getWidth() / 2f, centre + i * size, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            // Keeps a scrolling parent from taking over the drag once the wheel has been touched.
            getParent().requestDisallowInterceptTouchEvent(true);
            startScrolling();
        } else {
            int delta = (int) (event.getY() - lastY);
            // lastY advances only by the whole pixels applied, so the fractional remainder carries
            // into the next event.
            lastY += delta;
            scrollBy(delta);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                finishScrolling();
            }
        }
        return true;
    }
}
