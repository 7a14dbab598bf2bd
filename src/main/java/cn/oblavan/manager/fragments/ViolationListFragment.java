/*
 * Lists violations for a status given in the arguments, in a sticky-header list loaded ten rows
 * per page from /violation/list, with optional start and end date bounds. The isRequested flag
 * allows one request at a time. The initial load, scroll paging, pull-to-refresh, the empty-layout
 * retry and date changes all pass through it, and onComplete or onFailure clears it. A refresh
 * resets the page to 1 and makes onComplete replace the rows instead of appending. The date picker
 * returns a month or a range, which is turned into the two bounds; the clear icon empties them,
 * and a row tap opens the violation detail.
 */
package cn.oblavan.manager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.SelectDateAct;
import cn.oblavan.manager.act.ViolationDetailAct;
import cn.oblavan.manager.adapters.ViolationListAdapter;
import cn.oblavan.manager.entity.ViolationBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.EmptyLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 违章列表
 */
@ContentView(R.layout.violation_list)
public class ViolationListFragment extends RootFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.uphl)
    private StickyListHeadersListView mListView;
    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.iv_clean_date)
    private ImageView iv_clean_date;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout swipeRefreshView;
    @ViewInject(R.id.list_head)
    private View listHead;

    /**
     * 1 means an explicit range and anything else a single month; it only decides how the date
     * label is written.
     */
    private int dimension = 2;
    private int mStatus = 0;

    private boolean isFirst;
    /**
     * Next page to request. It starts at 1 and moves forward only after a successful, non-empty
     * page.
     */
    private int page = 1;
    /**
     * Set by doRefresh so that the next onComplete drops the old rows before adding new ones.
     */
    protected boolean isRefresh;

    private ReParam rp = new ReParam();
    private ViolationListAdapter mAdapter;

    /**
     * Empty strings mean no date filter and are sent to the server as they are.
     */
    private String date_start = "";
    private String date_end = "";
    private String date = "";

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is then
     * notified.
     */
    private List<ViolationBean.DataBean.RowsBean> dataLists = new ArrayList<>();

    @Override
    public void initData() {
        // The arguments must hold status; mStatus is sent unchanged with every request.
        mStatus = getArguments().getInt("status");
        mAdapter = new ViolationListAdapter(getActivity(), dataLists);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        initListener();
        getWebData();
        // The refresh indicator colors are applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            swipeRefreshView.setProgressBackgroundColorSchemeColor(getResources().getColor(android.R.color.holo_orange_light));
            swipeRefreshView.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_dark),
                    getResources().getColor(android.R.color.holo_red_dark),
                    getResources().getColor(android.R.color.holo_green_dark));
        }

        swipeRefreshView.setOnRefreshListener(this);
    }

    /**
     * Set when a request starts, and cleared in onComplete and onFailure.
     */
    private boolean isRequested = false;

    private void getWebData() {
        // A call made while a request is outstanding is dropped, for example repeated scroll
        // events at the end of the list.
        if (isRequested) {
            return;
        } else {
            isRequested = true;
        }
        rp.clear();
        rp.put("start_date", date_start);
        rp.put("end_date", date_end);
        rp.put("status",mStatus);
        rp.put("page", page);
        rp.put("page_count", 10);
        // Tag 2 is passed along, but onComplete handles every result the same way whatever the
        // tag.
        doRequest("/violation/list", rp, 2, "数据加载中..", true);
    }

    private void doRefresh() {
        // While a load is running, the refresh is ignored entirely. Otherwise it returns to page 1
        // and marks the coming result as a replacement.
        if (isRequested) {
            return;
        } else {
            isRefresh = true;
            page = 1;
            getWebData();
            isRequested = true;
        }
    }

    @Override
    public void onComplete(String result, int tag) {
        // The old rows are cleared whether or not the refresh succeeded, so a failed refresh also
        // empties the list.
        if (isRefresh) {
            isRefresh = false;
            dataLists.clear();
        }
        if (isSuccess(result)) {
            listHead.setVisibility(View.GONE);
            ViolationBean bean = new Gson().fromJson(result, ViolationBean.class);
            List<ViolationBean.DataBean.RowsBean> rows = bean.getData().getRows();
            // A non-empty page is appended and the page number advances; after the first ten rows,
            // page becomes 2. An empty page leaves page unchanged, so the next scroll asks for the
            // same page again.
            if (rows.size() > 0) {
                dataLists.addAll(rows);
                mAdapter.notifyDataSetChanged();
                if (page == 1) {
                    mEmptyLayout.complete(mListView);
                }
                page++;
            } else {
                // An empty first page means there are no violations at all. The date header, the
                // no-data view and a toast are shown.
                if (page == 1) {
                    if (dimension == 1) {
                        tvDate.setText(date_start + "\n" + date_end);
                    } else {
                        tvDate.setText(date);
                    }
                    listHead.setVisibility(View.VISIBLE);
                    mEmptyLayout.setTvStatusMargin();
                    mEmptyLayout.setBackgroundColor(Color.WHITE);
                    mEmptyLayout.noDatas(mListView, R.mipmap.no_collection, getString(R.string.no_violation));
                    ToastUtil.show(getActivity(), getString(R.string.no_violation));
                }
            }
        } else {
            // A server error on the first page replaces the list with the failure view; on later
            // pages only a toast is shown and the loaded rows stay.
            if (page == 1) {
                mEmptyLayout.failure(mListView, 0, getResultMsg(result));
            } else {
                ToastUtil.show(getActivity(), getResultMsg(result));
            }
        }
        // Cleared after every outcome, so the next scroll, retry or refresh can start.
        isRequested = false;
        // While a date filter is set, the header with the date label and the clear icon stays
        // visible, even above a non-empty list.
        if (!TextUtil.isEmpty(date_start)) {
            if (dimension == 1) {
                tvDate.setText(date_start + "\n" + date_end);
            } else {
                tvDate.setText(date);
            }
            iv_clean_date.setVisibility(View.VISIBLE);
            listHead.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(getActivity(), msg);
        // The toast is always shown, but only a first-page failure swaps the list for the failure
        // view.
        if (page == 1) {
            mEmptyLayout.failure(mListView, 0, msg);
        }
        isRequested = false;
    }

    private void initListener() {
        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                // The retry calls getWebData directly, keeping the current page and date filter
                // rather than resetting them.
                getWebData();
            }
        }, false);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling starts or stops with the last row visible, the next page is
                // requested; isRequested keeps these requests from overlapping.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_IDLE) {
                    if (mListView.getLastVisiblePosition() == mAdapter.getCount() - 1) {
                        getWebData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //处理上下拉刷新与UnpinnedHeaderList的冲突
                boolean enable = false;
                // Pull-to-refresh is enabled only when the first row sits exactly at the top, so a
                // downward swipe in mid-list scrolls instead of refreshing. With one or no child
                // views it stays disabled.
                if (mListView != null && mListView.getChildCount() > 1) {
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshView.setEnabled(enable);
            }
        });

        // An item-level click reported by the adapter also opens the date picker, with the same
        // request code 10.
        mAdapter.setOnItemClick(new RootAdapter.onItemClick() {
            @Override
            public void onClick(String key, int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectDateAct.class);
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecordRunningFragment");
        isFirst = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (data != null) {
                // fromType 1 carries a start/end range; any other value is read as a month string.
                dimension = data.getIntExtra("fromType", 0);
                if (dimension == 1) {
                    date_start = data.getStringExtra("date_start");
                    date_end = data.getStringExtra("date_end");
                    date = date_start + "\n" + date_end;
                } else {
                    date = data.getStringExtra("date");
                    if (!TextUtil.isEmpty(date)) {
                        // A yyyy-MM value is split on the dash: dates[0] is the year and dates[1]
                        // the month. DateUtil then turns these into the first and last day of that
                        // month.
                        String[] dates = date.split("-");
                        int year = UnitUtil.toInt(dates[0]);
                        int month = UnitUtil.toInt(dates[1]);

                        date_start = DateUtil.getTimeFormat(DateUtil.getSupportBeginDayofMonth(year, month));
                        date_end = DateUtil.getTimeFormat(DateUtil.getSupportEndDayofMonth(year, month));
                    } else {
                        // An empty month clears both bounds, which removes the date filter.
                        date_start = "";
                        date_end = "";
                    }

                }
                // Reloads from page 1 with the new bounds; onComplete writes the date label
                // afterwards.
                doRefresh();
            }
        }
    }

    @Event(value = {R.id.iv_clean_date, R.id.tv_date})
    private void onEventClick(View v) {
        switch (v.getId()) {
            /**
             * 选择时间
             */
            case R.id.tv_date:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectDateAct.class);
                startActivityForResult(intent, 10);
                break;
            case R.id.iv_clean_date:
                // Emptying both bounds removes the filter. The header is hidden first and shows
                // again only if the reload finds no rows.
                date_start = "";
                date_end = "";
                listHead.setVisibility(View.GONE);
                doRefresh();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row bean is passed whole to ViolationDetailAct.
        ViolationBean.DataBean.RowsBean item = dataLists.get(position);
        IntentUtil.jump(getActivity(), ViolationDetailAct.class, item);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once instead of waiting for the load, and the reload itself
        // goes through the same isRequested check.
        swipeRefreshView.setRefreshing(false);
        doRefresh();
    }
}
