/*
 * Runs a paged pull-to-refresh list screen; subclasses supply the adapter, the web request and the
 * handling of extra request codes. initData sets the header and footer labels, calls initAdapter,
 * binds mAdapter, requests the first page through getWebData, then installs the pull and retry
 * listeners. Results with code 0 come back to onComplete, which replaces or extends dataLists,
 * advances page and switches the empty layout between list, no-data and failure views. The
 * listeners set page, isRefresh and flag before calling getWebData. mFromType 1 selects an
 * order-count header and mFromType 10 disables pulling.
 */
package cn.oblavan.manager.root;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.EmptyLayout;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.listview_title)
public abstract class ListActivity extends RootActivity {
    @ViewInject(R.id.llTitle)
    protected LinearLayout llTitle;
    @ViewInject(R.id.rlLeft)
    protected RelativeLayout rlLeft;
    @ViewInject(R.id.tvLeft)
    protected TextView  tvLeft;
    @ViewInject(R.id.rlRight)
    protected RelativeLayout rlRight;
    @ViewInject(R.id.tvTitle)
    protected TextView tvTitle;
    @ViewInject(R.id.tvRight)
    protected TextView tvRight;
    @ViewInject(R.id.ivRight)
    protected ImageView ivRight;
    @ViewInject(R.id.lvDatas)
    protected PullToRefreshListView lvDatas;
    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;
    protected ListView mListView;

    protected List<Map> dataLists = new ArrayList<>();
    protected RootAdapter<Map> mAdapter;
    /**
     * In this class it serves only as a lock object; onComplete notifies it when a page arrives
     * while flag is false.
     */
    private Thread mThread = new Thread();
    /**
     * True means the next non-empty page ends the pull animation. It starts true for the first
     * load; the refresh, load-more and retry paths set it again, and onComplete clears it once
     * used.
     */
    protected boolean flag = true;
    /**
     * When false, a footer pull only ends the animation and requests no further page.
     */
    protected boolean isLoadMore = true;
    /**
     * True means the next non-empty page replaces dataLists instead of being appended. A footer
     * pull sets it false and doRefresh sets it true.
     */
    protected boolean isRefresh = true;
    /**
     * The next page to request. It starts at 1 and advances only after a non-empty page. For
     * example, the first load succeeds and page becomes 2; a footer pull then fetches page 2, and
     * if that page is empty, page stays 2 and a no-more toast shows.
     */
    protected int page = 1;
    private List<Map> mapList;
    /**
     * 1 reads rows from the order array and shows the total header; 10 disables pulling and shows
     * viewLine. Call setFromType before initData, because the pull mode is fixed there.
     */
    private int mFromType = 0;

    public void setFromType(int fromType) {
        this.mFromType = fromType;
    }

    public abstract void initAdapter();

    public abstract void getWebData();

    public abstract void onChildComplete(String result, int code);

    @Override
    public void initData() {
        setLabel(lvDatas);
        mListView = lvDatas.getRefreshableView();
        // initAdapter must assign mAdapter here, because the next line binds whatever it holds and
        // onComplete calls notifyDataSetChanged on it.
        initAdapter();
        mListView.setAdapter(mAdapter);
        // The first request runs with page 1 and with isRefresh and flag at their initial true
        // values, before any listener is installed.
        getWebData();
        initListens();
        if (mFromType == 10) {
            viewLine.setVisibility(View.VISIBLE);
            lvDatas.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * The (true, false) proxy targets the header and the (false, true) proxy targets the footer,
     * so each gets its own pull, refreshing and release texts. Being static, it needs no instance.
     */
    public static void setLabel(PullToRefreshListView lvDatas) {
        ILoadingLayout startLabels = lvDatas.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉可以刷新…");
        startLabels.setRefreshingLabel("正在玩命刷新中…");
        startLabels.setReleaseLabel("松开立即刷新…");

        ILoadingLayout endLabels = lvDatas.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可以加载...");
        endLabels.setRefreshingLabel("正在玩命加载中…");
        endLabels.setReleaseLabel("松开立即加载…");
    }

    @Event(value = {R.id.rlLeft, R.id.rlRight})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            case R.id.rlRight:
                // If no IRightAction has been registered, a click on the right area does nothing.
                if (mIRightAction != null) {
                    mIRightAction.doAction();
                }
                break;

        }
    }

    private void initListens() {
        lvDatas.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Mode 10 blocks both fetch branches, so a pull there only ends the animation.
                if (lvDatas.isHeaderShown() && mFromType != 10) {
                    doRefresh();
                } else if (lvDatas.isFooterShown()) {
                    if (isLoadMore && mFromType != 10) {
                        // page keeps the value advanced by the last success, so this request
                        // fetches the next page and its rows are appended.
                        isRefresh = false;
                        flag = true;
                        getWebData();
                    } else {
                        // onRefreshComplete has to be called on every path that skips a request;
                        // otherwise the loading indicator stays visible.
                        lvDatas.onRefreshComplete();
                    }
                } else {
                    lvDatas.onRefreshComplete();
                }
            }

        });

        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                // Retry leaves page and isRefresh as they were, so it re-requests the page that
                // failed and replaces or appends just as that request would have.
                flag = true;
                getWebData();
            }
        }, false);
    }

    /**
     * dataLists is cleared only when the new first page has rows. A refresh that returns nothing
     * keeps the old rows in dataLists.
     */
    protected void doRefresh() {
        isRefresh = true;
        page = 1;
        flag = true;
        getWebData();
    }

    @Override
    public void onComplete(String result, int code) {
        spm("刷新=" + result);
        // Only code 0 is treated as the list page. Any other code goes to onChildComplete, so
        // subclasses must give their extra requests nonzero codes.
        if (code == 0) {
            if (isSuccess(result)) {
                if (mFromType == 1) {
                    mapList = ResultUtil.getDataArray(result, "order");
                } else {
                    mapList = getRowsList(result);
                }
                // A null row list and an empty one are both treated as no data.
                if (mapList != null && mapList.size() > 0) {
                    if (isRefresh) {
                        dataLists.clear();
                        mAdapter.notifyDataSetChanged();
                        isRefresh = false;
                    }

                    if (mFromType == 1) {
                        setHeadVis();
                        Map map = getContent(result);
                        // The count comes from the order_total field of the result content; for
                        // example, an order_total of 12 shows 总共12单.
                        tvCount.setText("总共" + getData(map, Const.Keys.order_total) + "单");
                    }
                    dataLists.addAll(mapList);
                    mAdapter.notifyDataSetChanged();
                    // With flag true the pull animation ends. Otherwise any thread waiting on
                    // mThread is woken, and the animation is not ended here.
                    if (flag) {
                        flag = false;
                        lvDatas.onRefreshComplete();
                    } else {
                        synchronized (mThread) {
                            mThread.notify();
                        }
                    }
                    if (page == 1) {
                        mEmptyLayout.complete(lvDatas);
                    }
                    // page is incremented after the page-1 check, so complete runs only for the
                    // first page.
                    page++;
                } else {
                    lvDatas.onRefreshComplete();
                    // A first page with no rows shows the no-data view and a toast. An empty later
                    // page means the end of the list was reached.
                    if (page == 1) {
                        mEmptyLayout.noDatas(lvDatas, R.mipmap.default_message, getString(R.string.no_data));
                        ToastUtil.show(this, getString(R.string.no_data));
                        if (mFromType == 1) {
                            setHeadVis();
                            tvCount.setText("总共0单");
                        }
                    } else {
                        ToastUtil.show(this, getString(R.string.no_more_datas));
                    }
                }
            } else {
                // For an unsuccessful result on a later page, the no-more toast is shown, not the
                // message that getMsg extracts.
                lvDatas.onRefreshComplete();
                if (page == 1) {
                    mEmptyLayout.failure(lvDatas, 0, getMsg(result));
                } else {
                    ToastUtil.show(this, getString(R.string.no_more_datas));
                }
            }
        } else {
            onChildComplete(result, code);
        }
    }

    /**
     * This uses the same page split as onComplete: page 1 shows the failure view, and later pages
     * show only a toast with msg.
     */
    @Override
    public void onFailure(String msg) {
        lvDatas.onRefreshComplete();
        if (page == 1) {
            mEmptyLayout.failure(lvDatas, 0, msg);
        } else {
            ToastUtil.show(this, msg);
        }
    }

    protected void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    protected void setNoTitle() {
        llTitle.setVisibility(View.GONE);
    }

    /**
     * These views are injected like the fields above. Only setHeadVis, setHeadInVis, onComplete
     * and initData use them.
     */
    @ViewInject(R.id.ll_list_head)
    private LinearLayout llListHead;
    @ViewInject(R.id.tv_count)
    private TextView tvCount;

    @ViewInject(R.id.view_line)
    private View viewLine;

    protected void setHeadInVis() {
        llListHead.setVisibility(View.GONE);
    }

    protected void setHeadVis() {
        llListHead.setVisibility(View.VISIBLE);
    }

    protected void setNoLeft() {
        rlLeft.setVisibility(View.GONE);
    }

    protected void setNoRight() {
        // INVISIBLE, unlike GONE, keeps the right area's space in the title bar.
        rlRight.setVisibility(View.INVISIBLE);
    }

    protected void setNoTvRight() {
        // This hides the icon but keeps its space and removes the text; setNoIvRight does the
        // reverse.
        ivRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.GONE);
    }
    protected void setNoIvRight() {
        ivRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.INVISIBLE);
    }

    protected void setNoLR() {
        setNoLeft();
        setNoRight();
    }

    protected void setTitle(String title) {
        tvTitle.setText(title);
    }

    protected ListView getListView() {
        return mListView;
    }

    /**
     * Callback for clicks on the right title area, registered through setRightAction.
     */
    public interface IRightAction {
        void doAction();
    }

    private IRightAction mIRightAction;

    protected void setRightAction(IRightAction mIRightAction) {
        this.mIRightAction = mIRightAction;
    }
}
