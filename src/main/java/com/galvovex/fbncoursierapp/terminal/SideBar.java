/*
 * Draws the 27 index letters in equal slots down its height and turns touches into a slot index.
 * onTouchEvent maps the finger's y to a slot, keeps it in choose, calls the listener only when the
 * slot changes and mirrors the letter in the TextView; onDraw then paints that slot blue.
 * setTextView must come before the first touch, which always reaches the TextView.
 */
package com.galvovex.fbncoursierapp.terminal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical index of the letters A to Z and "#". Touching it reports the letter under the finger and
 * shows it in the given TextView until the finger is lifted.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 540-pixel-high bar each slot is 540 / 27 = 20 pixels, with 14-pixel text.
        float letterHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(letterHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, letterHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a slot and clamps it, so dragging past either end still gives A or #; y =
        // 105 on that bar gives 105 / 540 * 27 = 5.25, which is index 5, F.
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            textView.setVisibility(GONE);
        } else if (index != choose) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            textView.setText(LETTERS[index]);
            textView.setVisibility(VISIBLE);
        }
        invalidate();
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
