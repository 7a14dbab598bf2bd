/*
 * Searches the orders of one item, whose id and name come from the intent, and lists the results
 * page by page with pull-to-refresh. Typing, the Enter key, the search button, pull-down and
 * tapping a history label all go through doRefresh, which restarts at page 1. Pull-up reuses the
 * current page. inputSearch builds the /order/list request, and onComplete either replaces or
 * appends dataLists and then advances page. An empty keyword shows the saved history labels
 * instead of searching. Opening an order saves the keyword to that history.
 */
package cn.oblavan.manager.act;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.OrderRecordAdapter;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.SearchUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.ClearEditText;
import cn.oblavan.manager.wight.EmptyLayout;
import cn.oblavan.manager.wight.FlowLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * SearchOrderListAct.java
 * 搜索,订单搜索
 */
@ContentView(R.layout.act_search_order)
public class SearchOrderListAct extends RootActivity {

    @ViewInject(R.id.ptr_lv)
    private PullToRefreshListView ptr_lv;
    @ViewInject(R.id.et_search)
    ClearEditText etSearch;
    @ViewInject(R.id.mEmptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.fl_layout)
    FlowLayout fl_layout;
    @ViewInject(R.id.ll_history_parent)
    LinearLayout llHistoryParent;
    @ViewInject(R.id.rl_search_list)
    private RelativeLayout rlSearchList;

    /**
     * Item id from the "mapkey" extra, sent as biao_id on every search.
     */
    private String biaoId;
    private String input = "";
    /**
     * Name from the "stringkey" extra, added to each order map before the detail screen opens.
     */
    private String biao_name;
    private List<Map> mapList;
    private LayoutInflater mInflater;

    //列表数据
    protected List<Map> dataLists = new ArrayList<>();

    private ReParam rp = new ReParam();
    /**
     * True means the next successful page replaces the list rather than appending to it. It is
     * reset once that page is applied.
     */
    private boolean isRefresh = true;
    /**
     * True while a request was started from a refresh or load and the pull-to-refresh control
     * still waits for onRefreshComplete.
     */
    private boolean flag = true;
    private boolean isLoadMore = true;//是否加载更多

    private ListView mListView;
    private OrderRecordAdapter mAdapter;
    private Thread mThread = new Thread();
    /**
     * Page to request next. Each non-empty reply advances it, so after page 1 loads, a pull-up
     * asks for page 2.
     */
    private int page = 1;//页码，默认从1开始
    /**
     * Numbers each list request; its reply is handled only while no later request was sent.
     */
    private int requestNo;

    @Override
    public void initData() {
        biaoId = getIntent().getStringExtra("mapkey");
        biao_name = getIntent().getStringExtra("stringkey");

        List<String> history = SearchUtil.getStrArray("manager_search_array");//取搜索历史
        initFlowView(history);
        mAdapter = new OrderRecordAdapter(this, dataLists);
        mListView = ptr_lv.getRefreshableView();
        mListView.setAdapter(mAdapter);

        initListener();
    }

    private void initFlowView(List<String> history) {
        mInflater = LayoutInflater.from(this);

        // Builds one label per stored keyword, starting from the last entry and counting down
        // while the index is above 0.
        int size = history.size();
        if (size > 0) {
            for (int i = (size - 1); i > 0; i--) {
                final String keyword = history.get(i);
                TextView label = (TextView) mInflater.inflate(R.layout.search_label_tv, fl_layout, false);
                label.setText(keyword);//搜索历史
                label.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Setting the text fires the text watcher, which runs doRefresh, so
                        // tapping a label also starts the search.
                        etSearch.setText(keyword);
                        etSearch.setSelection(keyword.length());
                        page = 1;
                    }
                });
                fl_layout.addView(label);
            }
            llHistoryParent.setVisibility(View.VISIBLE);
        } else {
            llHistoryParent.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press triggers a single refresh.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doRefresh();
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit restarts the search from page 1. Clearing the field lands in the
                // empty-keyword branch of inputSearch.
                doRefresh();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (ptr_lv.isHeaderShown()) {//下拉刷新
                    doRefresh();
                } else if (ptr_lv.isFooterShown()) {//上拉加载更多
                    // A load-more keeps the current page and clears isRefresh, so the reply is
                    // appended.
                    if (isLoadMore) {//可以加载更多时，进行请求
                        isRefresh = false;
                        flag = true;
                        inputSearch();
                    } else {
                        ptr_lv.onRefreshComplete();//刷新完成，刷新控件
                    }
                } else {
                    ptr_lv.onRefreshComplete();//刷新完成，刷新控件
                }
            }
        });

        emptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                // Retries with whatever page and isRefresh state are current.
                inputSearch();
            }
        }, false);

        mAdapter.setOnClick(new RootAdapter.onIClick() {
            @Override
            public void onClick(Map map, int position) {
                // Only the keyword of a search whose result the user opened is stored in history.
                SearchUtil.save(input, "manager_search_array");//保存搜索历史
                map.put("biao_name", biao_name);
                IntentUtil.jump(SearchOrderListAct.this, OrderRecordDetailAct.class, map);

            }
        });
    }

    /**
     * 搜索方法，并调用接口
     */
    private void inputSearch() {
        input = etSearch.getText().toString().trim();

        if (!TextUtils.isEmpty(input)) {
            rp.clear();
            rp.put("biao_id", biaoId);
            rp.put("page", page);
            rp.put("search", input);

            // The pre-incremented requestNo is both the request code and the marker that
            // onComplete compares against.
            doRequest("/order/list", rp, ++requestNo, "数据加载中..", true);
        } else {
            page = 1;
            // The labels are removed before the rebuild so the history is not added twice.
            fl_layout.removeAllViews();

            List<String> history = SearchUtil.getStrArray("manager_search_array");//取搜索历史
            initFlowView(history);
            ToastUtil.show(this, getString(R.string.search_order_list));
        }
    }

    /**
     * 搜索，和下拉刷新
     */
    private void doRefresh() {
        isRefresh = true;
        page = 1;
        flag = true;
        inputSearch();
    }

    @Override
    public void onComplete(String result, int type) {
        // A reply overtaken by a newer search is dropped, so it neither mixes in nor moves page.
        if (type != requestNo) {
            return;
        }
        if (isSuccess(result)) {

            Map content = getContent(result);
            mapList = ResultUtil.getTargetLists(content.toString(), "order");

            if (mapList != null && mapList.size() > 0) {
                llHistoryParent.setVisibility(View.GONE);
                rlSearchList.setVisibility(View.VISIBLE);
                emptyLayout.complete(ptr_lv);

                // On a refresh the old rows are dropped only once the new page is non-empty, so an
                // empty reply keeps the previous list.
                if (isRefresh) {
                    dataLists.clear();
                    isRefresh = false;
                }

                dataLists.addAll(mapList);
                mAdapter.notifyDataSetChanged();

                if (flag) {
                    flag = false;
                    ptr_lv.onRefreshComplete();//刷新完成，刷新控件
                } else {
                    synchronized (mThread) {
                        mThread.notify();
                    }
                }

                //页码++
                page++;
            } else {
                llHistoryParent.setVisibility(View.VISIBLE);
                rlSearchList.setVisibility(View.VISIBLE);
                ptr_lv.onRefreshComplete();//刷新完成，刷新控件

                // With page still 1 nothing has loaded yet, so the no-results screen is shown. A
                // later page only reports that no more data exists.
                if (page == 1) {
                    emptyLayout.noDatas(ptr_lv, R.mipmap.no_search_info, "");
                    ToastUtil.show(this, getString(R.string.no_search_info));
                } else {
                    ToastUtil.show(this, getString(R.string.no_more_datas));
                }
            }
        } else {
            ToastUtil.show(this, getMsg(result));
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
        ptr_lv.onRefreshComplete();//刷新完成，刷新控件

        // Rows that are already loaded stay visible after a failure. The error screen appears only
        // when the list is empty.
        if (dataLists.size() == 0) {
            emptyLayout.failure(ptr_lv, R.mipmap.default_network, msg);
        }
    }

    @Event({R.id.iv_left, R.id.tv_search, R.id.iv_delete})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_search:
                doRefresh();
                break;
            case R.id.iv_delete:
                fl_layout.removeAllViews();
                // The stored history is cleared together with the labels on screen, so it does not
                // come back on the next rebuild.
                SearchUtil.clear("manager_search_array");
                break;
        }
    }
}
