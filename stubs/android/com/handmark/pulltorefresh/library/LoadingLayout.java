package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for PullToRefresh's LoadingLayout (not served by any registry): the row shown at one end
 * of the list while that end refreshes. It keeps its labels and shows the refreshing label.
 */
class LoadingLayout extends TextView implements ILoadingLayout {

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    private boolean mRefreshing;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setVisibility(GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    boolean isRefreshing() {
        return mRefreshing;
    }

    void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        setText(refreshing ? mRefreshingLabel : null);
        setVisibility(refreshing ? VISIBLE : GONE);
    }
}
