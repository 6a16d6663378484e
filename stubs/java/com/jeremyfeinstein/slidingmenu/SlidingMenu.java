package com.jeremyfeinstein.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the outside library com.jeremyfeinstein.slidingmenu: a left menu laid over the activity's content.
 * The SlidingMenu view itself is the overlay, VISIBLE while the menu is open (so isShown() tells whether it is open)
 * and GONE while closed. The menu pane covers the left part; the content stays visible behindOffset pixels wide at
 * the right. While sliding is enabled, a tap on that visible content or a swipe to the left closes the menu.
 * Opening and closing are instant.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menuPane;
	private final View shadow;
	private final int touchSlop;
	private boolean slidingEnabled;
	private float downX;
	private OnOpenListener onOpenListener;
	private OnClosedListener onClosedListener;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuPane = new FrameLayout(context);
		menuPane.setBackgroundColor(Color.WHITE);
		addView(menuPane, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadow = new View(context);
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setVisibility(GONE);
	}

	/** Only a left menu exists here. */
	public void setMode(int mode) {
	}

	/** The menu is not dragged open from the content, so there is no touch mode to choose. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Opening is instant, so there is no slide for the menu to fade in. */
	public void setFadeDegree(float fadeDegree) {
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffset(int offset) {
		((LayoutParams) menuPane.getLayoutParams()).rightMargin = offset;
		((LayoutParams) shadow.getLayoutParams()).rightMargin = offset;
		requestLayout();
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, menuPane, true);
	}

	public void showMenu(boolean animate) {
		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
			if (onOpenListener != null) {
				onOpenListener.onOpen();
			}
		}
	}

	private void close() {
		setVisibility(GONE);
		if (onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return slidingEnabled && ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX - ev.getX() > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (slidingEnabled && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& (downX >= menuPane.getRight() || downX - ev.getX() > touchSlop)) {
			close();
		}
		return true;
	}
}
