package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stand-in for PullToRefresh's PullToRefreshListView (not served by any registry): a
 * PullToRefreshBase around a real ListView. The header loading row is the ListView's header view,
 * so item positions start at 1 (the callers read their data at position - 1); the footer loading
 * row is its footer view. Both rows are not selectable.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes (divider, selector, ...) are the list's; its own id and visibility
        // are kept apart from this view's.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setVisibility(VISIBLE);
        // The rows are wrapped so that hiding a loading row leaves no gap in the list.
        FrameLayout header = new FrameLayout(context);
        header.addView(mHeaderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(header, null, false);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(mFooterLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footer, null, false);
        return listView;
    }
}
