package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PullToRefresh's PullToRefreshBase (not served by any registry): a vertical layout
 * around a refreshable view with a loading row at each end. No touch dragging: a pull is made
 * with {@link #setRefreshing()} (pull-down, header end) or {@link #pullUpToRefresh()} (pull-up,
 * footer end). Either calls the one OnRefreshListener; isHeaderShown/isFooterShown tell which end
 * it was until onRefreshComplete. Mode is BOTH unless set to DISABLED.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    final LoadingLayout mHeaderLayout;
    final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Pull-down: the header end refreshes and the listener is called. */
    public final void setRefreshing() {
        pull(mHeaderLayout);
    }

    /** Pull-up: the footer end refreshes and the listener is called. */
    public final void pullUpToRefresh() {
        pull(mFooterLayout);
    }

    private void pull(LoadingLayout end) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return;
        }
        end.setRefreshing(true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final boolean isRefreshing() {
        return mHeaderLayout.isRefreshing() || mFooterLayout.isRefreshing();
    }

    public boolean isHeaderShown() {
        return mHeaderLayout.isRefreshing();
    }

    public boolean isFooterShown() {
        return mFooterLayout.isRefreshing();
    }

    public final void onRefreshComplete() {
        mHeaderLayout.setRefreshing(false);
        mFooterLayout.setRefreshing(false);
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<ILoadingLayout> layouts = new ArrayList<>();
        if (includeStart) {
            layouts.add(mHeaderLayout);
        }
        if (includeEnd) {
            layouts.add(mFooterLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (ILoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (ILoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (ILoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }
        };
    }
}
