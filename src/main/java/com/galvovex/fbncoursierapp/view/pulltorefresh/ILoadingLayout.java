package com.galvovex.fbncoursierapp.view.pulltorefresh;

/**
 * The labels a pull-to-refresh strip shows while pulled, past the release point, and while refreshing.
 */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
