/*
 * A vertical LinearLayout that stacks a header strip, a subclass-made refreshable view and a
 * footer strip. onInterceptTouchEvent watches a drag and takes it from the child once stripToPull
 * finds a direction allowed by the ptrMode bits and by the subclass's readiness test. onTouchEvent
 * then updates the chosen strip's label from the drag distance. On release past THRESHOLD it marks
 * refreshing and calls the listener. While refreshing no new pull starts, until onRefreshComplete
 * clears the flag and hides both strips.
 */
package com.galvovex.fbncoursierapp.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;

/**
 * A vertical layout holding a header strip, a refreshable view and a footer strip. Dragging the view down
 * at its start (or up at its end, as the ptrMode attribute allows) shows the strip; releasing it past
 * the threshold starts a refresh, which lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Bit flags for ptrMode: 1 lets pulling happen at the start, 2 at the end, and 3 at both.
     */
    private static final int MODE_START = 1, MODE_END = 2;
    /**
     * Indexes into each strip's labels, matching the order of the labels given to its constructor:
     * pull, release, refreshing.
     */
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
    /**
     * Pull distance, in the touch events' raw pixels, at or past which releasing starts a refresh.
     */
    private static final int THRESHOLD = 60;

    protected final T refreshableView;
    private final LoadingStrip header, footer;
    private final int mode, touchSlop;
    private OnRefreshListener2<T> listener;
    /**
     * Strip chosen for the current gesture, or null while no pull is under way.
     */
    private LoadingStrip pulling;
    /**
     * Set when a refresh starts and cleared only by onRefreshComplete.
     */
    private boolean refreshing;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = a.getInt(R.styleable.PullToRefresh_ptrMode, MODE_START);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingStrip(context, "向下拉刷新...", "松开刷新", "正在刷新...");
        // Runs inside this constructor, so a subclass's own instance fields are not yet
        // initialised when it is called.
        refreshableView = createRefreshableView(context, attrs);
        footer = new LoadingStrip(context, "向上拉加载更多", "松开加载", "正在加载...");
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 lets the refreshable view fill whatever space the two strips
        // leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * The returned proxy writes each label into the header, the footer or both, as the two flags
     * choose.
     */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            private void set(int state, CharSequence label) {
                if (includeStart) {
                    header.setLabel(state, label);
                }
                if (includeEnd) {
                    footer.setLabel(state, label);
                }
            }

            @Override
            public void setPullLabel(CharSequence label) {
                set(PULL, label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                set(REFRESHING, label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                set(RELEASE, label);
            }
        };
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /**
     * Clearing refreshing lets stripToPull choose a strip again for the next gesture.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && pulling == null) {
            pulling = stripToPull(event.getY() - startY);
        }
        // Once a strip has been chosen the drag is intercepted, so the rest of the gesture comes
        // to onTouchEvent instead of the child.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    pulling = stripToPull(event.getY() - startY);
                }
                if (pulling != null) {
                    // For the header, startY 100 and a move to y 170 give a distance of 70, which
                    // is at least 60, so the release label shows.
                    pulling.show(distance(event) >= THRESHOLD ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel or a release short of the threshold only hides the strip.
                if (pulling != null && event.getAction() == MotionEvent.ACTION_UP && distance(event) >= THRESHOLD) {
                    refreshing = true;
                    pulling.show(REFRESHING);
                    if (pulling == header) {
                        // A listener must have been set by then, since it is called here without a
                        // check.
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                } else if (pulling != null) {
                    pulling.setVisibility(GONE);
                }
                pulling = null;
                break;
        }
        return true;
    }

    private LoadingStrip stripToPull(float dy) {
        if (refreshing) {
            return null;
        }
        // A pull counts only once the drag passes the touch slop, its mode bit is set and the
        // subclass reports its view is at that edge.
        if (dy > touchSlop && (mode & MODE_START) != 0 && isReadyForPullStart()) {
            return header;
        }
        if (dy < -touchSlop && (mode & MODE_END) != 0 && isReadyForPullEnd()) {
            return footer;
        }
        return null;
    }

    private float distance(MotionEvent event) {
        float dy = event.getY() - startY;
        // The distance is positive in the pull's own direction: a footer dragged to dy -80 gives
        // 80.
        return pulling == header ? dy : -dy;
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * A header or footer strip: a centred label that follows the pull state.
     */
    private static class LoadingStrip extends TextView {
        private final CharSequence[] labels;
        private int state;

        LoadingStrip(Context context, CharSequence... labels) {
            super(context);
            this.labels = labels;
            // Padding of 12 dp above and below, converted to pixels with the screen density.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        void show(int state) {
            this.state = state;
            setText(labels[state]);
            setVisibility(VISIBLE);
        }

        void setLabel(int state, CharSequence label) {
            // Replaces one state's label and re-sets the text from the current state, so a change
            // to the shown label appears at once.
            labels[state] = label;
            setText(labels[this.state]);
        }
    }
}
