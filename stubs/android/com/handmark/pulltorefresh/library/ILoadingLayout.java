package com.handmark.pulltorefresh.library;

/**
 * Stand-in for PullToRefresh's ILoadingLayout (not served by any registry): the label setters of
 * a pull header/footer, as called by ListActivity.setLabel.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
