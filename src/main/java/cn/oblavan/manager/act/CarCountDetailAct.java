/*
 * Shows either vehicle counts or a paged vehicle list, depending on the intent extra "stringkey"
 * (1 or 2). Both views can be narrowed by a city and a branch chosen from popups. Their ids go
 * into every summary and list request as dep_id and branch_id, and 0 means no filter. Each call
 * goes through doRequest with a request code, and onComplete routes each reply by that code: it
 * fills the counts, appends a list page, rebuilds the city list, or builds and opens the branch
 * popup. One ReParam is cleared and refilled for each request, and one isShow flag tracks open
 * popups for the tabs and the back key.
 */
package cn.oblavan.manager.act;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.CarDetailAdapter;
import cn.oblavan.manager.adapters.MainAdapter;
import cn.oblavan.manager.adapters.MoreAdapter;
import cn.oblavan.manager.entity.Bean;
import cn.oblavan.manager.entity.BranchBean;
import cn.oblavan.manager.entity.CarDetailBean;
import cn.oblavan.manager.entity.CityBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ScreenUtils;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.EmptyLayout;
import cn.oblavan.manager.wight.RadioButtonPlus;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆汇总/明细
 */
@ContentView(R.layout.act_car_count_detail)
public class CarCountDetailAct extends RootActivity {
    /**
     * Cleared whenever a popup closes, so the tab that opened it no longer shows as checked.
     */
    @ViewInject(R.id.rg_root)
    private RadioGroup rgRoot;
    /**
     * Holds the counts; hidden in list mode so only the pull-to-refresh list is visible.
     */
    @ViewInject(R.id.sv_count)
    private ScrollView svCount;
    @ViewInject(R.id.tv_cnt)
    TextView tvCnt;
    @ViewInject(R.id.rlRoot)
    private RelativeLayout rlRoot;
    @ViewInject(R.id.view_line)
    private View viewLine;
    @ViewInject(R.id.tv_cnt_cartype_3)
    TextView tvCntCartype3;

    //车辆情况汇总
    @ViewInject(R.id.tv_cnt_cartype_4)
    TextView tvCntCartype4;

    /**
     * Each view below shows the summary value stored under the key of the same name in onComplete,
     * for example cnt_cartype_4_bound.
     */
    @ViewInject(R.id.cnt_cartype_4)
    TextView cntCartype4;
    @ViewInject(R.id.cnt_cartype_4_bound)
    TextView cntCartype4Bound;
    @ViewInject(R.id.cnt_cartype_4_unbound)
    TextView cntCartype4Unbound;
    @ViewInject(R.id.cnt_cartype_is_tailboard)
    TextView cntCartypeIsTailboard;
    @ViewInject(R.id.cnt_is_tailboard_bound)
    TextView cntIsTailboardBound;
    @ViewInject(R.id.cnt_is_tailboard_unbound)
    TextView cntIsTailboardUnbound;

    @ViewInject(R.id.cnt_cartype_3)
    TextView cntCartype3;
    @ViewInject(R.id.cnt_cartype_3_bound)
    TextView cntCartype3Bound;
    @ViewInject(R.id.cnt_cartype_3_unbound)
    TextView cntCartype3Unbound;
    @ViewInject(R.id.rbp_city)
    RadioButtonPlus rbpCity;
    @ViewInject(R.id.rbp_branch)
    RadioButtonPlus rbpBranch;
    @ViewInject(R.id.ptr_lv)
    private PullToRefreshListView ptr_lv;
    @ViewInject(R.id.mEmptyLayout)
    private EmptyLayout emptyLayout;
    /**
     * Shared by all requests. Each builder creates it once, then clears it and re-adds only the
     * filters that apply, so a filter from an earlier request is not sent again.
     */
    private ReParam rp;

    private TextView tvNoBranch;

    /**
     * Replaced in initData by the city stored in preferences before any request is made.
     */
    private String city = "东莞市";

    private List<String> lists;
    /** 放置的父级列表的适配器 */
    private MainAdapter mainAdapter;
    private ListView mainlist;
    /** 放置的子级列表的适配器 */
    private MoreAdapter moreAdapter;
    private ListView morelist;
    /** 父级所选的项item */
    private int mainPosition;
    /** 子级所选的项item */
    private int morePosition;
    /** 父级当前点击的项item */
    private int midPosition;
    /** 上一次所选的item */
    private int lastMorePos;

    /** 存放数据 */
    private List<Bean.AddressEntity> mainList;

    /** 分部管理适配器 */
    private MainAdapter branchAdapter;
    /** 存放分部管理数据 */
    private List<Bean.AddressEntity> branchList;



    /**
     * cityPopWindow and branchPopWindow are rebuilt each time they open. selectPop is built once
     * and shown again, so its filter inputs persist.
     */
    private PopupWindow cityPopWindow,branchPopWindow,selectPop;
    /**
     * One flag for all three popups, read by the three tab clicks and the back key. Every dismiss
     * path resets it to false.
     */
    private boolean isShow = false;
    /**
     * Sent as dep_id. 0 stands for the unlimited entry or an unmatched city name; in that case no
     * dep_id is sent and the branch tab will not open.
     */
    private int cityId;
    /**
     * Sent as branch_id. 0 means no branch filter, and it goes back to 0 whenever the city
     * changes.
     */
    private int branchId;

    /**
     * Request codes passed to doRequest and matched in onComplete to route each reply, so the four
     * values must stay distinct.
     */
    private final int doSummary = 100;
    private final int doCarDetail = 103;
    private final int doCity = 101;
    private final int doBranch = 102;

    /**
     * 1 selects the summary and 2 the list. The default 100 matches neither, so then only the city
     * list is requested.
     */
    private int from;

    /**
     * The city the branch list was fetched for; -1 matches no real city id.
     */
    private int oldCityId = -1;
    /**
     * Row highlighted when the branch popup opens; reset to 0 each time a fresh branch list
     * arrives.
     */
    private int branchPosition;

    private CarDetailAdapter adapter;
    /**
     * Next page to ask for. It starts at 1 and grows only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * Index of the checked status button in the filter popup, sent as bind_status; -1 means no
     * status filter.
     */
    private int selectStatus = -1;
    private ListView mListView;
    /**
     * Only used as the lock object that onComplete notifies after a page that did not end a pull.
     */
    private Thread mThread = new Thread();
    /**
     * True when the next non-empty page must end the pull-to-refresh animation. doRefresh and the
     * footer pull set it, and a delivered page clears it.
     */
    private boolean flag = true;
    /**
     * When false, a footer pull just ends the animation instead of requesting another page.
     */
    private boolean isLoadMore = true;
    /**
     * When true, the next non-empty page replaces carLists instead of being appended. It is
     * cleared after that page.
     */
    private boolean isRefresh = true;
    /**
     * The same list object is handed to CarDetailAdapter and changed in place before
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private List<CarDetailBean.DataBean.RowsBean> carLists = new ArrayList<>();
    /**
     * Filters copied from the filter popup on confirm. An empty string means the key is left out
     * of the request.
     */
    private String carNum = "";
    private String driverName = "";

    @Override
    public void initData() {
        headBack();
        // The stored city is put on the tab first, because the matching loop below reads the tab
        // text back to find cityId.
        city = SharedPreUtil.getCity(this);
        rbpCity.setText(city);
        String result = getString("cityBean");
        // JSON cached from an earlier dep_list reply in onComplete, so the city popup can open
        // before the fresh request returns.
        if(!result.isEmpty()){
            Gson gson = new Gson();
            CityBean cityBean = gson.fromJson(result, CityBean.class);
            List<CityBean.DataBean> areaList = cityBean.getData();
            mainList = new ArrayList<Bean.AddressEntity>();
            List<Bean.AddressEntity> mlList = new ArrayList<>();
            String cityName = rbpCity.getText().toString();
            // The unlimited row with id 0 goes first, and only when there is at least one city.
            // For example, areas A(id 7) and B(id 9) give [unlimited(0), A(7), B(9)], and a tab
            // text of "B" sets cityId to 9.
            if (areaList.size() > 0){
                Bean.AddressEntity unlimited = new Bean.AddressEntity();
                unlimited.setCustId(0);
                unlimited.setName(getString(R.string.unlimited));
                mlList.add(unlimited);
            }
            for (int j = 0; j < areaList.size(); j++) {
                Bean.AddressEntity data = new Bean.AddressEntity();
                int id = areaList.get(j).getId();
                data.setCustId(id);
                String region_name = areaList.get(j).getRegion_name();
                data.setName(region_name);
                mlList.add(data);
                if (region_name.equals(cityName)){
                    cityId = id;
                }
            }
            mainList.addAll(mlList);
        }
        // Always refetches the cities. The doCity reply rebuilds mainList, may reset cityId, and
        // recaches the JSON.
        doRequest("/system/dep_list", null, doCity);

        from = getIntent().getIntExtra("stringkey", 100);
        if(from == 1){
            setHeadName(R.string.car_collect);
            doSummary();
        }else if(from == 2){
            setHeadName(R.string.car_detail);
            // The right header image is the rlRight view, whose click opens the filter popup.
            setHeadRightImg(R.mipmap.select,true);
            svCount.setVisibility(View.GONE);
            // The adapter wraps carLists itself, so in-place changes appear after
            // notifyDataSetChanged.
            adapter = new CarDetailAdapter(this,carLists);
            mListView = ptr_lv.getRefreshableView();
            mListView.setAdapter(adapter);
            // Must run after mListView is assigned, since initListener sets the item click on it.
            initListener();
            doCarDetail();
        }
    }

    /**
     * Asks for counts under the current city and branch; the reply arrives in onComplete under
     * doSummary.
     */
    private void doSummary() {
        if(rp == null){
            rp = new ReParam();
        }else{
            rp.clear();
        }
        // A zero id means no filter, so the key is left out rather than sent as 0.
        if(branchId != 0){
            rp.put("branch_id", branchId);
        }
        if(cityId != 0){
            rp.put("dep_id", cityId);
        }
        doRequest("/car/summary", rp, doSummary,true);
    }

    private void initListener() {
        ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull restarts from page 1; a footer pull asks for the page held in page
                // and appends it.
                if (ptr_lv.isHeaderShown()) { // 下拉刷新
                    doRefresh();
                } else if (ptr_lv.isFooterShown()) { // 上拉加载更多
                    if (isLoadMore) {
                        // isRefresh false makes the page append, and flag true makes its arrival
                        // end the animation.
                        isRefresh = false;
                        flag = true;
                        doCarDetail();
                    } else {
                        ptr_lv.onRefreshComplete();
                    }
                } else {
                    ptr_lv.onRefreshComplete();
                }
            }
        });
        emptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                // Retries with the current page number and filters, without resetting page or
                // isRefresh.
                doCarDetail();
            }
        }, false);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh ListView has its loading header at position 0, so data row n
                // sits at position n+1. Tapping position 3 opens carLists index 2.
                CarDetailBean.DataBean.RowsBean bean = carLists.get(position - 1);
                Map<String,Object> map = new HashMap<>();
                // The current city and branch go with the car's number and id to CarDetailAct.
                map.put("dep_id",cityId);
                map.put("branch_id",branchId);
                map.put("number",bean.getNumber());
                map.put("car_id",bean.getId());
                IntentUtil.jump(CarCountDetailAct.this,CarDetailAct.class,map);
            }
        });
    }

    /**
     * Resets paging so the next reply replaces the whole list and ends the pull animation.
     */
    private void doRefresh() {
        isRefresh = true;
        page = 1;
        flag = true;
        doCarDetail();
    }

    /**
     * Builds the list request from page, city, branch, plate, driver and status filters; the reply
     * arrives in onComplete under doCarDetail.
     */
    private void doCarDetail() {
        if(rp == null){
            rp = new ReParam();
        }else{
            rp.clear();
        }
        rp.put("page", page);
        // Five rows per page.
        rp.put("page_count", 5);
        if(branchId != 0){
            rp.put("branch_id", branchId);
        }
        if(cityId != 0){
            rp.put("dep_id", cityId);
        }
        if(!carNum.isEmpty()){
            rp.put("number", carNum);
        }
        if(!driverName.isEmpty()){
            rp.put("driver_name", driverName);
        }
        // bind_status is the child index of the checked status button in the filter popup.
        if(selectStatus != -1){
            rp.put("bind_status",selectStatus);
        }

        doRequest("/car/lists", rp, doCarDetail,true);
    }

    @Override
    public void onComplete(String result, int type) {
        // Logs every reply with its request code before dispatching it.
        spm("车辆汇总明细/接口返回：请求码type=" + type + "，接口结果=" + result);
        switch (type){
            case doSummary:
                if(isSuccess(result)){
                    Map inMap = getContent(result);
                    // cnt_cartype_4 and cnt_cartype_3 each fill two views, the headline counts and
                    // the detail block below.
                    tvCnt.setText(getData(inMap,"cnt"));
                    tvCntCartype4.setText(getData(inMap,"cnt_cartype_4"));
                    tvCntCartype3.setText(getData(inMap,"cnt_cartype_3"));

                    cntCartype4.setText(getData(inMap,"cnt_cartype_4"));
                    cntCartype4Bound.setText(getData(inMap,"cnt_cartype_4_bound"));
                    cntCartype4Unbound.setText(getData(inMap,"cnt_cartype_4_unbound"));
                    cntCartypeIsTailboard.setText(getData(inMap,"cnt_cartype_is_tailboard"));
                    cntIsTailboardBound.setText(getData(inMap,"cnt_is_tailboard_bound"));
                    cntIsTailboardUnbound.setText(getData(inMap,"cnt_is_tailboard_unbound"));

                    cntCartype3.setText(getData(inMap,"cnt_cartype_3"));
                    cntCartype3Bound.setText(getData(inMap,"cnt_cartype_3_bound"));
                    cntCartype3Unbound.setText(getData(inMap,"cnt_cartype_3_unbound"));
                }else{
                    ToastUtil.show(this,getMsg(result));

                }
                break;
            case doCarDetail:
                if(isSuccess(result)){
                    Gson gson = new Gson();
                    // Gson maps the whole reply to typed row beans.
                    CarDetailBean carDetailBean = gson.fromJson(result, CarDetailBean.class);
                    List<CarDetailBean.DataBean.RowsBean> newList = carDetailBean.getData().getRows();

                    // An empty page means the end of the data; a non-empty one is shown and
                    // advances paging.
                    if(newList != null  && newList.size() > 0){
                        emptyLayout.complete(ptr_lv);
                        // A refresh clears the old rows only once new rows have arrived, so a
                        // failed refresh keeps the old list visible.
                        if(isRefresh){
                            carLists.clear();
                            isRefresh = false;
                        }
                        carLists.addAll(newList);
                        adapter.notifyDataSetChanged();
                        // After a refresh or a footer pull, flag is true and the animation ends
                        // here; otherwise the lock object is notified instead.
                        if (flag){
                            flag = false;
                            //刷新完成
                            ptr_lv.onRefreshComplete();
                        }else{
                            synchronized (mThread) {
                                mThread.notify();
                            }
                        }
                        // page advances only here, so an empty or failed reply leaves the next
                        // request asking for the same page. After pages 1 and 2 load, page is 3;
                        // an empty page 3 shows the no-more toast and page stays 3.
                        page +=1;
                    }else{
                        ptr_lv.onRefreshComplete();
                        // An empty page 1 means nothing matches the filters, so the empty layout
                        // covers the list; later empty pages only show a toast.
                        if(page == 1){
                            emptyLayout.noDatas(ptr_lv,R.mipmap.default_message,getString(R.string.no_data));
                            ToastUtil.show(this,getString(R.string.no_data));
                        }else{
                            ToastUtil.show(this,getString(R.string.no_more_datas));
                        }

                    }
                }else{
                    // A server-side error shows the network error layout with the server message.
                    emptyLayout.failure(ptr_lv,R.mipmap.default_network,getMsg(result));
                }
                break;
            case doCity:
                // Builds the same list as initData. Matching the tab text again may move cityId to
                // the id of the freshly fetched city.
                if(isSuccess(result)){
                    Gson gson = new Gson();
                    CityBean cityBean = gson.fromJson(result, CityBean.class);
                    List<CityBean.DataBean> areaList = cityBean.getData();
                    mainList = new ArrayList<Bean.AddressEntity>();
                    List<Bean.AddressEntity> mlList = new ArrayList<>();
                    String cityName = rbpCity.getText().toString();
                    if (areaList.size() > 0){
                        Bean.AddressEntity unlimited = new Bean.AddressEntity();
                        unlimited.setCustId(0);
                        unlimited.setName(getString(R.string.unlimited));
                        mlList.add(unlimited);
                    }
                    for (int j = 0; j < areaList.size(); j++) {
                        Bean.AddressEntity data = new Bean.AddressEntity();
                        int id = areaList.get(j).getId();
                        data.setCustId(id);
                        String region_name = areaList.get(j).getRegion_name();
                        data.setName(region_name);
                        mlList.add(data);
                        if (region_name.equals(cityName)){
                            cityId = id;
                        }
                    }
                    mainList.addAll(mlList);
                    // Saved after the list is built, for initData to reuse on the next start.
                    setString("cityBean",result);
                }
                break;
            case doBranch:
                if (isSuccess(result)){
                    // A malformed reply only logs the exception, and no popup opens.
                    try {
                        Gson gson = new Gson();
                        BranchBean branchBean = gson.fromJson(result, BranchBean.class);
                        List<BranchBean.DataBean> areaList = branchBean.getData();
                        branchList = new ArrayList<Bean.AddressEntity>();
                        List<Bean.AddressEntity> mlList = new ArrayList<>();
                        // The same unlimited-first layout as the city list. An empty branch reply
                        // stays empty, which downBranchPop shows as the no-branch text.
                        if (areaList.size() > 0){
                            Bean.AddressEntity unlimited = new Bean.AddressEntity();
                            unlimited.setCustId(0);
                            unlimited.setName(getString(R.string.unlimited));
                            mlList.add(unlimited);
                        }
                        for (int j = 0; j < areaList.size(); j++) {
                            Bean.AddressEntity data = new Bean.AddressEntity();
                            int id = areaList.get(j).getId();
                            data.setCustId(id);
                            String region_name = areaList.get(j).getName();
                            data.setName(region_name);
                            mlList.add(data);
                        }
                        branchList.addAll(mlList);
                        // Records which city this list belongs to, so reopening the branch tab for
                        // the same city reuses branchList without a request.
                        oldCityId = cityId;
                        // The old highlighted index may not exist in the new list; 0 is the
                        // unlimited row or the first branch.
                        branchPosition = 0;
                        downBranchPop("选择分部",branchList);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.show(this,getMsg(result));

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String failure) {
        // Ends any pull animation. The error layout covers the list only when no rows are loaded,
        // so rows already shown stay visible.
        ptr_lv.onRefreshComplete();
        ToastUtil.show(this, failure);
        if(carLists.size() == 0){
            emptyLayout.failure(ptr_lv,R.mipmap.default_network,failure);

        }
    }

    /**
     * xUtils routes clicks on these three views here. Each click closes its popup if isShow says
     * one is open, and opens it otherwise.
     */
    @Event({R.id.rbp_city, R.id.rbp_branch, R.id.rlRight})
    private void onEventClick(View view){
        switch (view.getId()){
            case R.id.rbp_city:
                // isShow is shared, so a second tap closes the popup whenever any popup is marked
                // open.
                if(cityPopWindow != null && isShow){
                    rgRoot.clearCheck();
                    cityPopWindow.dismiss();
                    isShow = false;
                }else{
                    isShow = true;
                    // Opens only when the tab ended up checked and the city list has entries.
                    if(rbpCity.isChecked()){
                        if(mainList != null && mainList.size()>0){
                            downCityPop("选择城市",mainList);
                        }
                    }
                }

                break;
            case R.id.rbp_branch:
                if(branchPopWindow != null && isShow){
                    rgRoot.clearCheck();

                    branchPopWindow.dismiss();
                    isShow = false;
                }else{
                    isShow = true;
                    // A branch needs a real city; cityId 0 means unlimited or an unmatched name,
                    // so the tab is unchecked and a toast is shown.
                    if(cityId != 0){
                        // Refetches only when the city differs from the one the branch list came
                        // from; oldCityId starts at -1, so the first tap always fetches. The reply
                        // opens the popup from onComplete.
                        if(oldCityId != cityId){
                            if(rp == null){
                                rp = new ReParam();
                            }else{
                                rp.clear();
                            }
                            rp.put("dep_id", cityId);
                            doRequest("/system/branch_list", rp, doBranch, true);

                        }else{
                            if(branchList != null){
                                downBranchPop("选择分部",branchList);

                            }
                        }
                    }else{
                        rgRoot.clearCheck();
                        isShow = false;
                        ToastUtil.show(this,"请先选择城市");
                    }
                }

                break;
            case R.id.rlRight:
                if(selectPop != null && isShow){

                    selectPop.dismiss();
                    isShow = false;
                }else{
                    isShow = true;
                    // The first tap builds the popup; later taps show the same instance, keeping
                    // the typed text and checked status.
                    if(selectPop == null){
                        showSelectPop();
                    }else{
                        selectPop.showAsDropDown(viewLine);
                    }
                }
                break;
        }
    }

    /**
     * Builds a fresh city popup on each call. The parameter shadows the field and is passed that
     * same field by its caller.
     */
    private void downCityPop(String title, final List<Bean.AddressEntity> mainList) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_city_branch, null);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int statusHeight = ScreenUtils.getStatusHeight(this);
        int rlHeight = rlRoot.getHeight();
        int rgHeight = rgRoot.getHeight();
        int viewHeight = viewLine.getHeight();
        // The popup fills the screen below viewLine: screen height minus the status bar, the
        // header, the radio group and the line. For example, 1920 - 72 - 144 - 120 - 2 = 1582 px.
        int listHeight = (screenHeight - statusHeight - rlHeight - rgHeight - viewHeight);
        cityPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        cityPopWindow.setTouchable(true);
        // The background drawable lets outside touches dismiss the popup, and its translucent dark
        // color dims what lies behind.
        cityPopWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
        cityPopWindow.setOutsideTouchable(true);
        TextView tvTitle = view.findViewById(R.id.tv_city_branch);
        ListView lv = view.findViewById(R.id.lv_city_branch);
        tvTitle.setText(title);
        mainAdapter = new MainAdapter(this, mainList);
        // Highlights the city last picked here.
        mainAdapter.setSelectItem(mainPosition);
        lv.setAdapter(mainAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rbpCity.setText(mainList.get(position).getName());
                // The id before the pick is kept to detect a change. If city 7 is shown and
                // unlimited is picked, cityId becomes 0, which differs, so the branch resets and
                // the data reloads without dep_id.
                int shownCityId = cityId;
                cityId = mainList.get(position).getCustId();
                mainAdapter.setSelectItem(position);
                mainAdapter.notifyDataSetChanged();
                mainPosition = position;

                cityPopWindow.dismiss();
                rgRoot.clearCheck();
                isShow = false;
                // A pick that differs from the city shown resets the branch and reloads.
                if(cityId != shownCityId){//城市变动，分部重置
                    rbpBranch.setText(R.string.select_branch);
                    branchId = 0;
                    // The reload matches the mode: counts for 1, and the list from page 1 for 2.
                    if(from == 1){
                        doSummary();

                    }else if(from == 2){
                        doRefresh();
                    }
                }
            }
        });
        // A tap on the popup's root view, outside the list rows, closes it without changing the
        // selection.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgRoot.clearCheck();
                cityPopWindow.dismiss();
                isShow = false;

            }
        });
        cityPopWindow.showAsDropDown(viewLine);
    }

    /**
     * Called from onComplete after a fresh branch fetch, or from the branch tab when the cached
     * list is for the same city.
     */
    private void downBranchPop(String title, final List<Bean.AddressEntity> branchList) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_city_branch, null);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int statusHeight = ScreenUtils.getStatusHeight(this);
        int rlHeight = rlRoot.getHeight();
        int rgHeight = rgRoot.getHeight();
        int viewHeight = viewLine.getHeight();
        int listHeight = (screenHeight - statusHeight - rlHeight - rgHeight - viewHeight);
        branchPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        branchPopWindow.setTouchable(true);
        branchPopWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
        branchPopWindow.setOutsideTouchable(true);
        TextView tvTitle = view.findViewById(R.id.tv_city_branch);
        tvNoBranch = view.findViewById(R.id.tv_no_branch);
        ListView lv = view.findViewById(R.id.lv_city_branch);
        tvTitle.setText(title);
        // Empty only when the server sent no branches, because otherwise the unlimited row is
        // present.
        if(branchList.size() <= 0){
            tvNoBranch.setVisibility(View.VISIBLE);
        }
        branchAdapter = new MainAdapter(this, branchList);
        branchAdapter.setSelectItem(branchPosition);
        lv.setAdapter(branchAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field branchList; both callers pass that same field, so it matches the
                // parameter.
                rbpBranch.setText(CarCountDetailAct.this.branchList.get(position).getName());
                branchId = CarCountDetailAct.this.branchList.get(position).getCustId();
                // Unlike the city popup, this reloads on every pick, even when the same branch is
                // picked again.
                if(from == 1){
                    doSummary();
                }else if(from == 2){
                    doRefresh();
                }
                branchAdapter.setSelectItem(position);
                branchAdapter.notifyDataSetChanged();
                branchPosition = position;

                branchPopWindow.dismiss();
                rgRoot.clearCheck();
                isShow = false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgRoot.clearCheck();
                branchPopWindow.dismiss();
                isShow = false;
            }
        });
        branchPopWindow.showAsDropDown(viewLine);
    }

    /**
     * 筛选pop
     */
    private void showSelectPop() {
        // Called once from onEventClick; later openings reshow the same selectPop.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_car_detail_select, null);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int statusHeight = ScreenUtils.getStatusHeight(this);
        int rlHeight = rlRoot.getHeight();
        int rgHeight = rgRoot.getHeight();
        int viewHeight = viewLine.getHeight();
        int listHeight = (screenHeight - statusHeight - rlHeight - rgHeight - viewHeight);
        selectPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        selectPop.setTouchable(true);
        selectPop.setBackgroundDrawable(new ColorDrawable(0x50000000));
        selectPop.setOutsideTouchable(true);
        // Focusable so the two EditTexts can receive keyboard input.
        selectPop.setFocusable(true);

        final EditText cet_car_num = view.findViewById(R.id.cet_car_num);
        final EditText cet_driver_name = view.findViewById(R.id.cet_driver_name);
        final RadioGroup rg_status = view.findViewById(R.id.rg_status);
        TextView tvReSet = view.findViewById(R.id.tv_reSet);
        TextView tvSure = view.findViewById(R.id.tv_sure);

//将大写
        cet_car_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watcher is removed before setText, because setText would call onTextChanged
                // again and recurse. The cursor is moved to the end because setText resets it.
                // Typing "a" after "AB" gives "ABa", which is rewritten to "ABA" with the cursor
                // at 3.
                cet_car_num.removeTextChangedListener(this);
                cet_car_num.setText(charSequence.toString().toUpperCase());
                cet_car_num.setSelection(charSequence.toString().length());
                cet_car_num.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rg_status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked button into its child index, and the cast expects every child
                // to be a RadioButton; if the second is checked, selectStatus is 1. When the group
                // is cleared no button is checked, and selectStatus keeps the -1 that reset
                // assigns first.
                int radioButtonCount = rg_status.getChildCount();
                for (int i= 0; i< radioButtonCount; i++) {
                    RadioButton radioButton = (RadioButton)rg_status.getChildAt(i);
                    if (radioButton.isChecked()) {
                        // selectStatus is read by the next list request, so a status change
                        // applies even on a footer pull before confirm; the text fields apply only
                        // on confirm.
                        selectStatus = i;
                    }
                }
            }
        });


       View.OnClickListener clickListener = new View.OnClickListener(){

           @Override
           public void onClick(View v) {
               switch (v.getId()){
                   case R.id.tv_reSet:
                       // Reset clears the inputs only; the list reloads on confirm.
                       cet_car_num.setText("");
                       cet_driver_name.setText("");
                       selectStatus = -1;
                       rg_status.clearCheck();

                       break;
                   case R.id.tv_sure:
                       // Confirm copies the texts into the filters and reloads from page 1.
                       carNum = cet_car_num.getText().toString();
                       driverName = cet_driver_name.getText().toString();
                       doRefresh();
                       selectPop.dismiss();

                       isShow = false;
                       break;

               }
           }
       };
       tvReSet.setOnClickListener(clickListener);
        tvSure.setOnClickListener(clickListener);
        // A tap on the popup's root view closes it without applying the text fields.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPop.dismiss();
                isShow = false;
            }
        });
        selectPop.showAsDropDown(viewLine);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes every popup that is showing; it leaves the screen only when isShow is
        // false. Returning true stops the default back handling as well.
        if (KeyEvent.KEYCODE_BACK  == keyCode) {
            if (isShow){
                if(cityPopWindow != null && cityPopWindow.isShowing()){
                    cityPopWindow.dismiss();
                }
                if(selectPop != null && selectPop.isShowing()){
                    selectPop.dismiss();
                }
                if(branchPopWindow != null && branchPopWindow.isShowing()){
                    branchPopWindow.dismiss();
                }
                rgRoot.clearCheck();
                isShow = false;
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a two-level picker: the left list holds mainList entries and the right list holds the
     * chosen entry's area strings. mainPosition is the committed pick and midPosition the row
     * being browsed.
     */
    private void downPopwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_down, null);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int statusHeight = ScreenUtils.getStatusHeight(this);
        int rlHeight = rlRoot.getHeight();
        int rgHeight = rgRoot.getHeight();
        int viewHeight = viewLine.getHeight();
        int listHeight = (screenHeight - statusHeight - rlHeight - rgHeight - viewHeight);
        cityPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        cityPopWindow.setTouchable(true);
        cityPopWindow.setBackgroundDrawable(new ColorDrawable(0x50000000));
        cityPopWindow.setOutsideTouchable(true);
        mainlist = view.findViewById(R.id.classify_mainlist);
        morelist = view.findViewById(R.id.classify_morelist);
        // Requires mainList to be non-null, and mainPosition must index into it for the initial
        // sublist below.
        mainAdapter = new MainAdapter(this, mainList);
        mainAdapter.setSelectItem(mainPosition);
        mainlist.setAdapter(mainAdapter);
        mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> area = mainList.get(position).getArea();
                // Browsing another parent resets the sub pick to 0 before initAdapter looks for
                // the current branch label.
                morePosition = 0;
                initAdapter(area);
                mainAdapter.setSelectItem(position);
                mainAdapter.notifyDataSetChanged();
                // 记录主菜单的位置
                midPosition = position;
            }
        });
        mainlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        initAdapter(mainList.get(mainPosition).getArea());
        morelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the name from the browsed parent, then commits that parent as
                // mainPosition.
                city = mainList.get(midPosition).getName();
                String branch = (String) moreAdapter.getItem(position);
                rbpCity.setText(city);
                rbpBranch.setText(branch);
                ToastUtil.show(CarCountDetailAct.this, city + "->" + branch);
                cityPopWindow.dismiss();
                rgRoot.clearCheck();
                moreAdapter.setSelectItem(position);
                moreAdapter.notifyDataSetChanged();
                mainPosition = midPosition;
                // 更新选择的条目位置
                morePosition = position;
                // 记录上次选择的位置
                lastMorePos = morePosition;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rgRoot.clearCheck();
                // Closing without a pick puts the browsed row back to the committed one.
                midPosition = mainPosition;
                cityPopWindow.dismiss();
                isShow = false;
            }
        });
        cityPopWindow.showAsDropDown(viewLine);
    }

    /**
     * Builds the sub adapter and highlights the entry equal to the trimmed branch tab text; with
     * no match, morePosition keeps its value. For ["X","Y"] and tab text "Y", morePosition becomes
     * 1 and that row is scrolled into view.
     */
    private void initAdapter(List<String> list) {
        moreAdapter = new MoreAdapter(this, list);
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).equals(rbpBranch.getText().toString().trim())) {
                morePosition = j;
                break;
            }
        }
        moreAdapter.setSelectItem(morePosition);
        morelist.setAdapter(moreAdapter);
        moreAdapter.notifyDataSetChanged();
        morelist.smoothScrollToPosition(morePosition);
    }
}
