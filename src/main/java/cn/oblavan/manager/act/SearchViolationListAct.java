/*
 * Searches violation records by keyword, with an optional status and date range, and shows the
 * results page by page. The keyword comes from the search box or from a saved history label.
 * Enter, the search button, pull-to-refresh and a date choice all go through doRefresh, which
 * resets paging and calls inputSearch. Scrolling to the last row calls inputSearch alone, which
 * loads the next page. onComplete appends each non-empty page to dataLists, advances page and
 * clears isRequested, so only refreshes can overlap a request that is still loading. A date picked
 * in SelectDateAct sets date_start and date_end, which go into every later request until they are
 * cleared.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.ViolationListAdapter;
import cn.oblavan.manager.entity.ViolationBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.SearchUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.ClearEditText;
import cn.oblavan.manager.wight.EmptyLayout;
import cn.oblavan.manager.wight.FlowLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@ContentView(R.layout.act_search_violation)
public class SearchViolationListAct extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.ll_history_parent)
    LinearLayout llHistoryParent;
    @ViewInject(R.id.et_search)
    ClearEditText etSearch;
    @ViewInject(R.id.fl_layout)
    FlowLayout fl_layout;
    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;
    /**
     * Last trimmed query read from the search box; onItemClick saves it to the search history.
     */
    private String input = "";
    @ViewInject(R.id.uphl)
    private StickyListHeadersListView mListView;
    /**
     * Rows of every page loaded since the last refresh, shared with mAdapter; emptied only when
     * isRefresh is set and a non-empty page arrives.
     */
    private List<ViolationBean.DataBean.RowsBean> dataLists = new ArrayList<>();
    /**
     * Reused request parameters, cleared before each list request.
     */
    private ReParam rp = new ReParam();
    private ViolationListAdapter mAdapter;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout swipeRefreshView;
    private boolean isRefresh = true;
    private boolean flag = true;
    private LayoutInflater mInflater;
    private List<Map> mapList;
    private Thread mThread = new Thread();
    /**
     * 1 when SelectDateAct returned an explicit start and end, any other value for a single month;
     * it decides whether tvDate shows the range on two lines or the month string.
     */
    private int dimension = 2;
    /**
     * Status filter from the launching intent's "stringkey" extra, -1 when absent, sent unchanged
     * as "status".
     */
    private int mStatus = 0;

    @Override
    public void initData() {
        mStatus = getIntent().getIntExtra("stringkey", -1);
        // Saved keywords fill the history area before any search runs.
        initFlowView(SearchUtil.getStrArray("manager_search_violation"));
        mAdapter = new ViolationListAdapter(this, dataLists);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        initListener();

        // The swipe spinner colours are only customised on API 23 and up; older devices keep the
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            swipeRefreshView.setProgressBackgroundColorSchemeColor(getResources().getColor(android.R.color.holo_orange_light));
            swipeRefreshView.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_dark),
                    getResources().getColor(android.R.color.holo_red_dark),
                    getResources().getColor(android.R.color.holo_green_dark));
        }
        swipeRefreshView.setOnRefreshListener(this);
    }

    /**
     * Appends one clickable label per saved keyword, walking from the last entry down to index 1,
     * and shows the history area only when the list is non-empty. It never clears fl_layout, so
     * callers that rebuild it call removeAllViews first.
     */
    private void initFlowView(List<String> list) {

        mInflater = LayoutInflater.from(this);
        if (list.size() > 0) {
            for (int i = list.size() - 1; i > 0; i--) {
                final String keyword = list.get(i);
                TextView tv = (TextView) mInflater.inflate(R.layout.search_label_tv, fl_layout, false);
                tv.setText(keyword);
                // A label only fills the box and resets paging to page 1; the search starts when
                // the user presses Enter or the search button.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        etSearch.setText(keyword);
                        etSearch.setSelection(keyword.length());
                        SearchViolationListAct.this.page = 1;
                    }
                });
                fl_layout.addView(tv);
            }
            llHistoryParent.setVisibility(View.VISIBLE);
        } else {
            llHistoryParent.setVisibility(View.GONE);
        }

    }

    private void initListener() {

        etSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Fires once per key press, on ACTION_DOWN only; returning false leaves the key to
                // the edit text's own handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    doRefresh();
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Retry from the empty or failure view repeats the current page rather than refreshing.
        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                inputSearch();
            }
        }, false);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the last row while touching or after settling asks for the next page;
                // inputSearch ignores this while isRequested is true, so repeated scroll events do
                // not send duplicates.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && mListView.getLastVisiblePosition() == mAdapter.getCount() - 1) {
                    inputSearch();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only when more than two rows are laid out and the
                // first row sits exactly at the top, so a swipe down inside the list scrolls it
                // instead of refreshing.
                boolean enable = false;
                if (mListView != null && mListView.getChildCount() > 2) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshView.setEnabled(enable);
            }
        });
        // Tapping the adapter's date control opens SelectDateAct; its result arrives in
        // onActivityResult under request code 10.
        mAdapter.setOnItemClick(new RootAdapter.onItemClick() {
            @Override
            public void onClick(String string, int id) {
                Intent intent = new Intent();
                intent.setClass(SearchViolationListAct.this, SelectDateAct.class);
                startActivityForResult(intent, 10);

            }
        });
    }

    /**
     * Page number sent with the next list request; starts at 1 and advances only after a page with
     * rows, so a page that comes back empty is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * With empty input no request is sent: paging restarts at 1 and the history labels are
     * rebuilt. Otherwise isRequested stays true until onComplete, onFailure or a refresh clears it.
     */
    private void inputSearch() {
        input = etSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            if(!isRequested) {
                isRequested = true;
                // Parameters are rebuilt each time, so the current page, status, keyword and date
                // range always go together; empty date strings are sent as they are.
                rp.clear();
                rp.put("page", page);
                rp.put("status", mStatus);
                rp.put("search", input);
                rp.put("start_date", date_start);
                rp.put("end_date", date_end);
                // Pre-incrementing requestNo marks this as the newest request; onComplete compares
                // the reply code against it.
                doRequest("/violation/list", rp, ++requestNo, "数据加载中..", true);
            }
        } else {
            page = 1;
            fl_layout.removeAllViews();
            initFlowView(SearchUtil.getStrArray("manager_search_violation"));
            ToastUtil.show(this, getString(R.string.search_violation_list));
        }
    }

    private void doRefresh() {
        // isRefresh makes the next non-empty result replace dataLists instead of being appended to
        // it. A refresh is sent even while a page is loading; that page's reply is then dropped.
        isRefresh = true;
        page = 1;
        flag = true;
        isRequested = false;
        inputSearch();
    }



    /**
     * True while a list request is outstanding; blocks inputSearch from sending another.
     */
    private boolean isRequested = false;
    /**
     * Numbers each list request; its reply is handled only while no later request was sent.
     */
    private int requestNo;
    @Override
    public void onComplete(String result, int code) {
        // Stale replies leave all state untouched, including isRequested, which the newer
        // request's reply will clear.
        if (code != requestNo) {
            return;
        }
        if (isSuccess(result)) {
            // The date header is hidden here and shown again at the end when a date filter is set.
            listHead.setVisibility(View.GONE);
            ViolationBean violationBean = new Gson().fromJson(result, ViolationBean.class);
            List<ViolationBean.DataBean.RowsBean> list = violationBean.getData().getRows();
            if (list.size() > 0) {
                llHistoryParent.setVisibility(View.GONE);
                rlSearchList.setVisibility(View.VISIBLE);
                // The first non-empty page after a refresh replaces the old rows; later pages
                // append. Example: a refresh at page 1 returns 20 rows, dataLists then holds those
                // 20 and page becomes 2; scrolling to the end requests page 2 and appends to them.
                if (isRefresh) {
                    isRefresh = false;
                    dataLists.clear();
                }
                dataLists.addAll(list);
                mAdapter.notifyDataSetChanged();
                if(page == 1) {
                    mEmptyLayout.complete(mListView);
                }
                page++;

            } else {
                // An empty page 1 means no matches: the history labels are rebuilt, the date
                // header shows the active filter and the empty view reports no violations.
                // isRefresh stays set, so the next non-empty result still replaces the list. An
                // empty later page leaves the loaded rows on screen.
                rlSearchList.setVisibility(View.VISIBLE);
                if(page == 1) {
                    fl_layout.removeAllViews();
                    initFlowView(SearchUtil.getStrArray("manager_search_violation"));
                    llHistoryParent.setVisibility(View.VISIBLE);
                    if (dimension == 1) {
                        tvDate.setText(date_start+"\n" + date_end);
                    } else {
                        tvDate.setText(date);
                    }
                    listHead.setVisibility(View.VISIBLE);
                    mEmptyLayout.setTvStatusMargin();
                    mEmptyLayout.setBackgroundColor(Color.WHITE);
                    mEmptyLayout.noDatas(mListView, R.mipmap.no_collection, getString(R.string.no_violation));
                    ToastUtil.show(this, getString(R.string.no_violation));
                }

            }
        } else {
            // A failed first page replaces the list with the failure view; a failed later page
            // only shows a toast, so the loaded rows stay.
            if(page == 1) {
                mEmptyLayout.failure(mListView, 0, getMsg(result));
            } else {
                ToastUtil.show(this, getMsg(result));
            }
        }
        // Cleared on every handled reply, success or not, so the next scroll or retry can request
        // again.
        isRequested = false;
        // Runs after every handled reply, so an active date filter keeps its header and clear icon
        // visible even after a failure.
        if (!TextUtil.isEmpty(date_start)) {
            if (dimension == 1) {
                tvDate.setText(date_start+"\n" + date_end);
            } else {
                tvDate.setText(date);
            }
            iv_clean_date.setVisibility(View.VISIBLE);
            listHead.setVisibility(View.VISIBLE);
        }
    }

    @ViewInject(R.id.list_head)
    private View listHead;
    @ViewInject(R.id.iv_clean_date)
    private ImageView iv_clean_date;

    @Override
    public void onFailure(String error) {
        ToastUtil.show(this, error);
        // Unlike onComplete, this runs whatever request failed; the failure view only replaces an
        // empty list, and isRequested is cleared either way.
        if(dataLists.size() == 0)
        mEmptyLayout.failure(mListView, 0, error);
        isRequested = false;
    }

    @Event({R.id.iv_delete, R.id.tv_search, R.id.iv_left, R.id.iv_clean_date})
    private void onEventClick(View view) {
        switch (view.getId()) {
            // Clears both the shown labels and the stored history under the same key.
            case R.id.iv_delete:
                fl_layout.removeAllViews();
                SearchUtil.clear("manager_search_violation");
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_search:
                doRefresh();
                break;
            // Removes the date filter; date keeps its old text but is only shown once date_start
            // is set again.
            case R.id.iv_clean_date:
                date_start = "";
                date_end = "";
                listHead.setVisibility(View.GONE);
                doRefresh();
                break;
        }
    }
    @ViewInject(R.id.rl_search_list)
    private RelativeLayout rlSearchList;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request code 10 is the SelectDateAct launch from the adapter's click handler.
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        // fromType 1 means an explicit range; any other value, including the
                        // default 0, is treated as a year-month string.
                        dimension = data.getIntExtra("fromType", 0);
                        if (dimension == 1) {
                            date_start = data.getStringExtra("date_start");
                            date_end = data.getStringExtra("date_end");
                            date = date_start+"\n" + date_end;
                        } else {
                            date = data.getStringExtra("date");
                            // The month string is split at "-" into year and month, and DateUtil's
                            // first and last day of that month become the start and end dates.
                            String[] yearMonth = date.split("-");
                            int year = UnitUtil.toInt(yearMonth[0]);
                            int month = UnitUtil.toInt(yearMonth[1]);
                            date_start = DateUtil.getTimeFormat(DateUtil.getSupportBeginDayofMonth(year, month));
                            date_end = DateUtil.getTimeFormat(DateUtil.getSupportEndDayofMonth(year, month));
                        }
                        // A new date range always restarts the search from page 1.
                        doRefresh();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once rather than when the reply arrives.
        swipeRefreshView.setRefreshing(false);

        doRefresh();
    }

    /**
     * Empty strings mean no date filter; date holds the text shown in tvDate for a single month or
     * a range.
     */
    private String date_start = "", date_end = "", date = "";

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Opening a record is what saves the current keyword to history; the row at the same
        // position in dataLists is passed to the detail screen.
        SearchUtil.save(input, "manager_search_violation");
        IntentUtil.jump(this, ViolationDetailAct.class, dataLists.get(position));
    }
}
