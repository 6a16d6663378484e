/*
 * Makes a ListView the refreshable view of PullToRefreshBase. The base class asks
 * isReadyForPullStart and isReadyForPullEnd whether the list sits at its top or bottom edge before
 * a pull may begin. An empty list counts as being at both edges. The setters pass straight through
 * to the inner ListView.
 */
package com.galvovex.fbncoursierapp.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled down at its top or up at its bottom to refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's attributes are passed to the ListView as well, so list attributes written
        // on this view apply to it.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        View first = refreshableView.getChildAt(0);
        // Ready at the top only when position 0 is visible and the first child's top is not above
        // the top padding.
        return first == null || refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= refreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        // Ready at the bottom only when the adapter's last item is visible and its bottom lies
        // inside the bottom padding.
        return last == null || refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                && last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        refreshableView.setOnScrollListener(listener);
    }
}
