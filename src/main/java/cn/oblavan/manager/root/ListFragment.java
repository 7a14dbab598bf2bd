/*
 * Base screen for a paged, pull-to-refresh list whose subclasses supply the adapter and the
 * request. initData gets the inner ListView, attaches the subclass adapter, fires the first
 * request and then installs the pull and retry listeners. Responses with type 0 land in
 * onComplete, which parses a page of rows, appends them to dataLists and advances page. Other
 * types go to onChildComplete. The fields page, flag, isRefresh and isRequested carry state
 * between a pull gesture and the response it triggers.
 */
package cn.oblavan.manager.root;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.EmptyLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.listview_title)
public abstract class ListFragment extends RootFragment{

    @ViewInject(R.id.llTitle)
    protected LinearLayout llTitle;
    @ViewInject(R.id.tvLeft)
    protected TextView tvLeft;
    @ViewInject(R.id.tvTitle)
    protected TextView tvTitle;
    @ViewInject(R.id.ivLeft)
    protected ImageView ivLeft;
    @ViewInject(R.id.tvRight)
    protected TextView tvRight;
    @ViewInject(R.id.lvDatas)
    protected PullToRefreshListView lvDatas;
    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;
    @ViewInject(R.id.rlRight)
    protected RelativeLayout rlRight;
    @ViewInject(R.id.rlLeft)
    protected RelativeLayout rlLeft;
    @ViewInject(R.id.tv_count)
    private TextView tvCount;
    @ViewInject(R.id.tv_vio_count)
    private TextView tv_vio_count;
    @ViewInject(R.id.ll_list_head)
    private LinearLayout llListHead;
    @ViewInject(R.id.ll_violation_list_head)
    private LinearLayout ll_violation_list_head;
    @ViewInject(R.id.ic_title)
    private View icTitle;

    private ListView mListView;
    protected RootAdapter<Map> mAdapter;
    /**
     * Every row loaded so far; each successful page is appended here, and a refresh clears it once
     * new rows arrive.
     */
    protected List<Map> dataLists = new ArrayList<>();
    /**
     * Rows parsed from the most recent type-0 response.
     */
    private List<Map> mapList;
    /**
     * Used only as a monitor; onComplete notifies it when a page arrives while flag is false.
     */
    private Thread mThread = new Thread();
    /**
     * True while a pending request must close the pull indicator when it completes; reset after
     * the first non-empty page closes it.
     */
    protected boolean flag = true;
    /**
     * When false, a footer pull only closes the indicator and requests nothing.
     */
    protected boolean isLoadMore = true;
    /**
     * Next page to request, starting at 1; page 1 decides whether an empty or failed result shows
     * the empty layout or only a toast.
     */
    protected int page = 1 ;
    protected boolean isRefresh;
    /**
     * Blocks doRefresh from starting another refresh until onComplete or onFailure clears it.
     */
    private boolean isRequested = false;
    /**
     * Value 1 reads the "order" list from the response content and shows the order-total header; 2
     * shows the violation header; any other value reads rows with getRowsList.
     */
    protected int fromType = -1; //订单详情的标识

    public void setFromType(int type) {
        this.fromType = type;
    }

    @Override
    public void initData() {
        // mAdapter must be created before it is set on the list, and the first request starts
        // before the listeners exist.
        TextUtil.setLabel(lvDatas);
        mListView = lvDatas.getRefreshableView();
        initAdapter();
        mListView.setAdapter(mAdapter);
        getWebData();
        initListens();
    }

    private void initListens() {
        lvDatas.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull restarts from page 1; a footer pull requests the current page
                // without clearing rows; any other pull state just closes the indicator.
                if(lvDatas.isHeaderShown()){
                    doRefresh();
                } else if(lvDatas.isFooterShown()){
                    if(isLoadMore){
                        isRefresh= false;
                        flag = true;
                        getWebData();
                    }else{
                        lvDatas.onRefreshComplete();
                    }
                }else{
                    lvDatas.onRefreshComplete();
                }
            }
        });
        // Retry from the empty layout runs the custom hook when one is set, otherwise repeats the
        // default request.
        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                if(null == mICustomRefresh){
                    flag = true;
                    getWebData();
                }else{
                    mICustomRefresh.refresh();
                }
            }
        },false);
    }

    /**
     * Ignored while isRequested is true; it sets page to 1 and isRefresh so the next non-empty
     * result replaces the old rows.
     */
    protected void doRefresh() {
         if (!isRequested) {  //防止两次请求成功
            isRefresh = true;
            page = 1;
            getWebData();
            flag = true;
            isRequested = true;
        }
    }

    /**
     * Must assign mAdapter, because initData passes it to the list right after this call.
     */
    public abstract void initAdapter();

    /**
     * Expected to send the list request so that its result reaches onComplete with type 0.
     */
    public abstract void getWebData();

    private ICustomRefresh mICustomRefresh;

    public interface ICustomRefresh{
        void refresh();
    }

    protected void setCustomLis(ICustomRefresh iCustomRefresh){
        this.mICustomRefresh = iCustomRefresh;
    }

    /**
     * Example: a refresh returning 10 rows clears dataLists, adds the 10, closes the indicator,
     * shows the list and sets page to 2. A later footer pull returning 0 rows finds page 2, so
     * only the "no more data" toast appears.
     */
    @Override
    public void onComplete(String result, int type) {
        spm("订单列表/接口返回：请求码type="+type+"，接口结果="+result);
        if(0 == type){
            if (isSuccess(result)) {
                isRequested = false;
                if (fromType != 1) {
                    mapList = getRowsList(result);
                } else {
                    mapList = ResultUtil.getTargetLists(getContent(result).toString(), "order");
                }
                if (mapList != null && mapList.size() > 0) {
                    // Old rows are dropped only when the refresh brought rows; an empty refresh
                    // result leaves them in dataLists.
                    if (isRefresh) {
                        dataLists.clear();
                        mAdapter.notifyDataSetChanged();
                        isRefresh = false;
                    }
                    if (fromType == 1) {
                        setHeadVis();
                        Map mData = getContent(result);
                        tvCount.setText("总共" + getData(mData, "order_total") + "单");
                    } else if (fromType == 2) {
                        setViolationHeadVis();
                        Map mData = getContent(result);
                        tv_vio_count.setText("共" + getData(mData, "order_total") + "条违章");
                    }
                    dataLists.addAll(mapList);
                    mAdapter.notifyDataSetChanged();
                    // A pull-started request closes the indicator. Otherwise any thread waiting on
                    // mThread is woken.
                    if(flag){
                        flag= false;
                        lvDatas.onRefreshComplete();
                    }else{
                        synchronized (mThread) {
                            mThread.notify();
                        }
                    }
                    // On the first page the empty or failure layout gives way to the list.
                    if(page == 1){
                        mEmptyLayout.complete(lvDatas);
                    }
                    // page advances only after a non-empty page, so an empty page is requested
                    // again on the next pull.
                    page++;
                }else{
                    lvDatas.onRefreshComplete();
                    // With no rows on page 1, the headers still show zero totals for fromType 1
                    // and 2.
                    if(page == 1){
                        //无数据
                        mEmptyLayout.noDatas(lvDatas, R.mipmap.default_order,getString(R.string.no_data));
                        //处理订单详情无订单信息的情况
                        if (1 == fromType) {
                            setHeadVis();
                            tvCount.setText("总共0单");
                        } else if (2 == fromType) {
                            setViolationHeadVis();
                            tv_vio_count.setText("共0条违章");
                            //违章处理
                            mEmptyLayout.setTvStatusMargin();
                            mEmptyLayout.setBackgroundColor(Color.WHITE);
                            // For violations the empty layout is shown again with its own margin,
                            // white background, image and text, replacing the default one set
                            // above.
                            mEmptyLayout.noDatas(lvDatas, R.mipmap.no_collection, getString(R.string.no_violation));
                            ToastUtil.show(getActivity(), getString(R.string.no_violation));
                        }
                    }else{
                        //toast显示无更多数据
                        ToastUtil.show(getActivity(), getString(R.string.no_more_datas));
                    }
                }
            } else {
                // A server-side failure on page 1 shows the failure layout; on later pages only a
                // toast.
                isRequested = false;
                lvDatas.onRefreshComplete();
                if (page == 1) {
                    mEmptyLayout.failure(lvDatas, 0, getResultMsg(result));
                } else {
                    ToastUtil.show(getActivity(), getResultMsg(result));
                }
            }
        }else{
            // Non-list responses are left to the subclass.
            onChildComplete(result,type);
        }
    }

    public abstract void onChildComplete(String result, int type);

    /**
     * Transport failure always toasts the message and shows the failure layout only on page 1.
     * isRefresh stays set, so the next successful non-empty result still clears the old rows.
     */
    @Override
    public void onFailure(String msg) {
        isRequested = false;
        lvDatas.onRefreshComplete();
        ToastUtil.show(getActivity(), msg);
        if (page == 1) {
            mEmptyLayout.failure(lvDatas, 0, msg);
        }
    }


    protected void setLoadMore(boolean isLoadMore){
        this.isLoadMore = isLoadMore;
    }

    protected void setNoTitle() {
        llTitle.setVisibility(View.GONE);
    }

    protected void setTitle(String title) {
        tvTitle.setText(title);
    }

    protected void setTitleColor(int color) {
        llTitle.setBackgroundColor(color);
    }

    protected void setNoLeft() {
        rlLeft.setVisibility(View.GONE);
    }

    protected void setNoRight() {
        rlRight.setVisibility(View.GONE);
    }

    protected void setNoLR() {
        setNoLeft();
        setNoRight();
    }

    protected void setHeadVis() {
        llListHead.setVisibility(View.VISIBLE);
    }

    protected void setViolationHeadVis() {
        ll_violation_list_head.setVisibility(View.VISIBLE);
    }

    protected void setTitleNoVis() {
        icTitle.setVisibility(View.GONE);
    }

    /**
     * Null until initData has run.
     */
    protected ListView getListView(){
        return mListView;
    }

}
