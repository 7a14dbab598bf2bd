/*
 * Lets the user pick drivers from a paged server list. In assignment mode several drivers are
 * picked for an entry identified by biao_id; when an order_id is passed in, a single replacement
 * driver is picked for that order. Each request goes out through doRequest with a request code and
 * returns to onComplete, which merges the page into driverLists and searchList and marks rows
 * found in arrDriveIds. Every check or uncheck must move three things together: the row's select
 * flag, the driverIds strings with their count num, and the SelectedDriversDb table, which
 * doRefresh, searches and onActivityResult read back. The choice leaves either through setResult
 * with code 24 or through a change_driver request that closes the screen on success.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.DriverAdapter;
import cn.oblavan.manager.db.SelectedDriversDb;
import cn.oblavan.manager.dialogs.AgencyPayDialog;
import cn.oblavan.manager.entity.Driver;
import cn.oblavan.manager.entity.DriverGridBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.RootApp;
import cn.oblavan.manager.utils.CommonHelper;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.ClearEditText;
import cn.oblavan.manager.wight.EmptyLayout;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations tie this class to its layout, its view fields and its click handler by
 * resource id.
 */
@ContentView(R.layout.act_arrange_driver)
public class ArrangeDriverAct extends RootActivity {
    @ViewInject(R.id.mEmptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.cb_all_no)
    private CheckBox cb_all_no;
    @ViewInject(R.id.cet_search)
    private ClearEditText cetSearch;
    @ViewInject(R.id.tv_had_select)
    private TextView tv_had_select;
    @ViewInject(R.id.btn_sure)
    private Button btnSure;
    @ViewInject(R.id.ll_search)
    private LinearLayout ll_search;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout llBottom;
    @ViewInject(R.id.ll_select_all)
    private LinearLayout llSelectAll;
    @ViewInject(R.id.ptr_lv)
    private PullToRefreshListView ptr_lv;

    /**
     * Every loaded row in arrival order, shown through the first adapter; outside a search it
     * holds the same rows as searchList.
     */
    private List<Driver.DataBean.RowsBean> driverLists = new ArrayList<>();
    /**
     * Rows shown by searchAdapter once a search has created it; onComplete and onActivityResult
     * copy one list into the other so both end with the same rows.
     */
    private List<Driver.DataBean.RowsBean> searchList=new ArrayList<>();
    /**
     * Selected driver ids as strings, so List.toString gives the bracketed form that
     * getArrDriverIds and the btn_sure handler strip; kept in step with num and the stored table.
     */
    private List<String> driverIds = new ArrayList<>();
    private DriverAdapter adapter;
    private DriverAdapter searchAdapter;
    /**
     * Count of selected drivers shown in the label; a positive value enables btnSure and lets the
     * label open the selected-drivers screen.
     */
    private int num = 0;

    /**
     * Request codes handed to doRequest and switched on in onComplete; in change mode both the
     * plain list and a search come back as doArrangeDriver.
     */
    private final int doDriverList = 100;
    private final int doArrangeDriver=101;
    private final int doDriverSearch=102;
    private final int doChangeDriver=103;

    private ListView mListView;
    /**
     * Id list with its outer brackets removed by getArrDriverIds, such as "3, 7".
     */
    private String driver_ids;
    /**
     * Sent back to the caller and to the selected-drivers screen; onActivityResult may replace it.
     */
    private String biaoId;
    private DbManager dbManager;
    /**
     * Ids parsed from the latest id list; each loaded page marks its matching rows as selected.
     * Parts can carry a leading space, so readers trim them.
     */
    private String[] arrDriveIds;
    /**
     * Trimmed search text; when non-empty, refresh, load-more and retry call searchDriver instead
     * of getWebData.
     */
    private String input_search;
    /**
     * Shared request parameters, cleared and refilled by getWebData and searchDriver so no key
     * from the previous request carries over.
     */
    private ReParam rp = new ReParam();
    /**
     * Next page to request; reset to 1 on refresh or a new query and increased after each
     * non-empty page.
     */
    protected int page = 1;
    /**
     * Used only as a monitor: a response that arrives while flag is false calls notify on it.
     */
    private Thread mThread = new Thread();
    /**
     * True while the pull indicator waits; the next non-empty response closes it and clears the
     * flag.
     */
    protected boolean flag = true;
    /**
     * Gates footer loading; when false, pulling the footer only closes the indicator.
     */
    protected boolean isLoadMore = true;
    /**
     * Set by every text edit; in change mode, an empty searchList with this set makes the next
     * page replace driverLists, and that branch clears the flag.
     */
    private boolean isSearch;
    /**
     * When true the next non-empty page replaces the lists instead of appending; the first such
     * response clears it.
     */
    protected boolean isRefresh = true;
    /**
     * A non-empty value switches to change mode: single selection, no select-all, the
     * change-driver endpoints and a reason dialog on confirm.
     */
    private String mOrderId;
    private int changeDriverId;

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.arrange_driver);

        // Every selection change below is written to the SelectedDriversDb table through this
        // handle.
        dbManager= RootApp.getDbManager();
        Map mapData = (Map) getIntent().getSerializableExtra("mapkey");
        // Local variable shadowing the field; getArrDriverIds stores the stripped form in the
        // field.
        String driver_ids = getData(mapData, "driver_ids");
        biaoId = getData(mapData, "biao_id");
        mOrderId = getData(mapData, "order_id");    //变更司机的订单Id
        // The order id alone decides the mode; the label starts with the current driver's name.
        if (!TextUtils.isEmpty(mOrderId)) {
            llSelectAll.setVisibility(View.GONE);
            setHeadName(R.string.change_driver);
            tv_had_select.setText("当前选择司机：" + getData(mapData, "driver_name"));
            tv_had_select.setVisibility(View.VISIBLE);
            try {
                // Change mode empties the stored selection table, so later reads of it start from
                // nothing.
                dbManager.delete(SelectedDriversDb.class);
            } catch (DbException ex) {
                ex.printStackTrace();
            }
        } else {
            // Assignment mode fills driverIds, num and the label from the incoming list, expected
            // in bracketed form such as "[3, 7]".
            getArrDriverIds(driver_ids);
        }
        adapter = new DriverAdapter(ArrangeDriverAct.this, driverLists);
        mListView = ptr_lv.getRefreshableView();
        mListView.setDivider(null);
        mListView.setAdapter(adapter);

        // Loads page 1; flag starts true, so this response closes the refresh indicator.
        getWebData();
        initListeners();
    }

    private void getArrDriverIds(String driver_ids) {
        // Strips the first and last character, expecting the bracketed form List.toString()
        // produces: "[3, 7]" becomes "3, 7", which splits into "3" and " 7", and each part is
        // trimmed when added in place of driverIds. The input needs at least two characters; "[]"
        // leaves arrDriveIds null and the count unchanged.
        this.driver_ids = (String) driver_ids.subSequence(1, driver_ids.length() - 1);
        arrDriveIds = null;
        if (this.driver_ids != null && !this.driver_ids.isEmpty()) {
            arrDriveIds = this.driver_ids.split(",");
            int length = arrDriveIds.length;
            if (length > 0) {
                num = length;
                tv_had_select.setText("已选择：" + length + "人");
                tv_had_select.setVisibility(View.VISIBLE);
                btnSure.setEnabled(true);
                driverIds.clear();
                for (int i = 0; i < arrDriveIds.length; i++) {
                    driverIds.add(arrDriveIds[i].trim());
                }
            }
        }
    }

    private void initListeners() {
        // Select-all covers only the rows loaded so far. Checking marks each of them, rebuilds
        // driverIds from them and replaces the stored table with one entry per row; unchecking
        // clears all three and disables btnSure.
        cb_all_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                driverIds.clear();
                if (isChecked) {
                    num = 0;
                    List<SelectedDriversDb> list = new ArrayList<>();
                    for (int i = 0; i < driverLists.size(); i++) {
                        Driver.DataBean.RowsBean rowsBean = driverLists.get(i);
                        rowsBean.setSelect(true);
                        driverIds.add(rowsBean.getId() + "");
                        if (rowsBean.isSelect()) {
                            // Every row was just set selected, so num ends equal to
                            // driverLists.size(), for example 20 after two pages of 10.
                            num++;
                        }
                        SelectedDriversDb driver = new SelectedDriversDb(rowsBean.getId(), rowsBean.getRealname(), rowsBean.getAvatar(),
                                rowsBean.getTel(), rowsBean.getCar_number(), rowsBean.getCar_type(),-1,-1);
                        list.add(driver);
                    }
                    try {
                        // Clearing first leaves the table with exactly the rows in list, without
                        // entries saved by earlier taps.
                        dbManager.delete(SelectedDriversDb.class);//先清空数据库数据
                        dbManager.save(list);
                    } catch (DbException ex) {
                        ex.printStackTrace();
                    }
                    (searchAdapter != null ? searchAdapter : adapter).notifyDataSetChanged();
                    cb_all_no.setText("全不选");
                    tv_had_select.setText("已选择：" + num + "人");
                    tv_had_select.setVisibility(View.VISIBLE);
                    btnSure.setEnabled(true);
                } else {
                    num = 0;
                    for (int i = 0; i < driverLists.size(); i++) {
                        driverLists.get(i).setSelect(false);
                        (searchAdapter != null ? searchAdapter : adapter).notifyDataSetChanged();
                        if (driverLists.get(i).isSelect()) {
                            num++;
                        }
                    }
                    try {
                        dbManager.delete(SelectedDriversDb.class);//先清空数据库数据
                    } catch (DbException ex) {
                        ex.printStackTrace();
                    }
                    cb_all_no.setText("全选");
                    tv_had_select.setText("已选择：" + num + "人");
                    tv_had_select.setVisibility(View.VISIBLE);
                    btnSure.setEnabled(false);
                }
            }
        });

        // Toggles the tapped row's checkbox and copies the new state into the row, driverIds, num
        // and the stored table. The position is reduced by one to index the backing list, so
        // position 1 is row 0.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In change mode every row is unchecked first, so at most one row stays marked.
                if (!TextUtils.isEmpty(mOrderId)) {
                    for (int i = 0; i < driverLists.size(); i++) {
                        driverLists.get(i).setSelect(false);
                        adapter.notifyDataSetChanged();
                    }
                }

                DriverAdapter.ViewHolder holder = (DriverAdapter.ViewHolder) view.getTag();
                holder.checkBox.toggle();
                // Outside a search the row comes from driverLists, during one from searchList;
                // both branches update the same shared state.
                if (!isSearch) {
                    Driver.DataBean.RowsBean row = driverLists.get(position - 1);
                    row.setSelect(holder.checkBox.isChecked());
                    int driverId = row.getId();
                    // changeDriverId is the driver id that writeReason sends.
                    changeDriverId = driverId;
                    if (holder.checkBox.isChecked()) {
                        driverIds.add(driverId + "");
                        num++;
                        SelectedDriversDb driver = new SelectedDriversDb(driverId, row.getRealname(), row.getAvatar(),
                                row.getTel(), row.getCar_number(), row.getCar_type(),-1,-1);
                        try {
                            dbManager.save(driver);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // remove(Object) drops the first equal string only, and the table delete
                        // removes stored rows by driver_id.
                        driverIds.remove(driverId + "");
                        num--;
                        try {
                            dbManager.delete(SelectedDriversDb.class, WhereBuilder.b("driver_id", "=", driverId));//添加一个删除条件
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (isSearch) {
                    Driver.DataBean.RowsBean row = searchList.get(position - 1);
                    row.setSelect(holder.checkBox.isChecked());
                    int driverId = row.getId();
                    changeDriverId = driverId;
                    if (holder.checkBox.isChecked()) {
                        driverIds.add(driverId + "");
                        num++;
                        SelectedDriversDb driver = new SelectedDriversDb(driverId, row.getRealname(), row.getAvatar(),
                                row.getTel(), row.getCar_number(), row.getCar_type(),-1,-1);
                        try {
                            dbManager.save(driver);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        driverIds.remove(driverId + "");
                        num--;
                        try {
                            dbManager.delete(SelectedDriversDb.class, WhereBuilder.b("driver_id", "=", driverId));//添加一个删除条件
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (num > 0) {
                    btnSure.setEnabled(true);
                } else {
                    btnSure.setEnabled(false);
                }
                // Assignment mode shows the running count. Change mode shows the tapped driver's
                // name, resets num to 0 and keeps btnSure enabled, because confirming there sends
                // changeDriverId rather than a count.
                if (TextUtils.isEmpty(mOrderId)) {
                    tv_had_select.setText("已选择：" + num + "人");
                } else {
                    tv_had_select.setText("当前选择司机：" + holder.tvDriverName.getText().toString().trim());
                    num = 0;
                    btnSure.setEnabled(true);
                }
                tv_had_select.setVisibility(View.VISIBLE);
            }
        });

        // Pulling the header reloads from page 1. Pulling the footer asks for the next page of the
        // active query with isRefresh false, so rows are appended. Any other state only closes the
        // indicator.
        ptr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (ptr_lv.isHeaderShown()) {//下拉刷新
                    doRefresh();
                } else if (ptr_lv.isFooterShown()) {//上拉加载
                    if (isLoadMore) {
                        isRefresh = false;
                        flag = true;
                        if (input_search != null && !input_search.isEmpty()) {
                            searchDriver(input_search);
                        } else {
                            getWebData();
                        }
                    } else {
                        ptr_lv.onRefreshComplete();
                    }
                }else{
                    ptr_lv.onRefreshComplete();
                }
            }
        });
        // Retry from the empty view repeats the current query at the current page, without
        // resetting it.
        emptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                if (input_search != null && !input_search.isEmpty()) {
                    searchDriver(input_search);
                } else {
                    getWebData();
                }
            }
        }, false);

        cetSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs on every edit and resets searchList. Non-empty text starts a fresh search from
            // page 1. Empty text re-marks loaded rows from driverIds and rebuilds searchList from
            // driverLists.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                input_search = cetSearch.getText().toString().trim();
                isSearch = true;
                searchList.clear();
                if (input_search != null && !input_search.isEmpty()) {//搜索
                    page = 1;
                    searchDriver(input_search);
                } else {
                    if (TextUtils.isEmpty(mOrderId)) {
                        llSelectAll.setVisibility(View.VISIBLE);
                    }

                    // A row becomes selected when its id equals any id in driverIds; rows without
                    // a match keep their current flag.
                    for (int i3 = 0; i3 < driverLists.size(); i3++) {
                        int row_id = driverLists.get(i3).getId();
                        for (int i4 = 0; i4 < driverIds.size(); i4++) {
                            int driverID = UnitUtil.toInt(driverIds.get(i4));
                            if (row_id == driverID) {
                                driverLists.get(i3).setSelect(true);
                            }
                        }
                    }
                    searchList.addAll(driverLists);
                    (searchAdapter != null ? searchAdapter : adapter).notifyDataSetChanged();
                }
                // The listener is removed while the text is replaced by its upper-case form;
                // otherwise setText would call onTextChanged again and recurse. The cursor is then
                // placed at the end.
                cetSearch.removeTextChangedListener(this);
                cetSearch.setText(charSequence.toString().toUpperCase());//大写
                cetSearch.setSelection(charSequence.toString().length());//保持光标位置
                cetSearch.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Re-reads the stored selection before reloading page 1 of the current query, so rows on the
     * refreshed page are marked from the table.
     */
    private void doRefresh() {
        isRefresh = true;
        page = 1;
        flag = true;
        dbForDriverIds();

        if (input_search != null && !input_search.isEmpty()) {
            searchDriver(input_search);
        } else {
            getWebData();
        }
    }

    //读取数据库中司机id
    private void dbForDriverIds() {
        // Rebuilds driverIds from the table and passes its toString, such as "[3, 7]", through
        // getArrDriverIds, which updates arrDriveIds, num and the label. An empty or unreadable
        // table leaves all of them unchanged.
        List<SelectedDriversDb> drivers=null;
        try {
            dbManager=RootApp.getDbManager();
            drivers = dbManager.selector(SelectedDriversDb.class).findAll();
            if (drivers != null && drivers.size() > 0) {
                driverIds.clear();
                for (int i = 0; i < drivers.size(); i++) {
                    driverIds.add(drivers.get(i).getDriver_id() + "");
                }
                getArrDriverIds(driverIds.toString());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page: the plain driver list in assignment mode, or the change-driver list for
     * mOrderId. Each comes back to onComplete under its own request code.
     */
    private void getWebData() {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("page", page);
        if (TextUtils.isEmpty(mOrderId)) {
            doRequest("/driver/lists", rp, doDriverList, true);//司机列表
        } else {
            rp.put("order_id", mOrderId);
            doRequest("/order/change_driver_list", rp, doArrangeDriver, true);//获取变更司机列表
        }
    }

    /**
     * Same as getWebData plus the search key; in change mode the reply is handled by the
     * doArrangeDriver branch, not doDriverSearch.
     */
    private void searchDriver(String searchContent) {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("page", page);
        rp.put("search", searchContent);
        if (TextUtils.isEmpty(mOrderId)) {
            doRequest("/driver/lists", rp, doDriverSearch, true);//司机列表
        } else {
            rp.put("order_id", mOrderId);
            doRequest("/order/change_driver_list", rp, doArrangeDriver, true);//获取变更司机列表
        }
    }

    @Override
    public void onComplete(String result, int type) {
        spm("安排司机/接口返回：请求码type=" + type + "，接口结果=" + result);
        switch (type) {
            // On a non-empty page this branch optionally resets both lists, then marks rows found
            // in arrDriveIds and merges the page. It then refreshes the list, closes or signals
            // the loading state and advances page.
            case doDriverList:
                if (isSuccess(result)) {
                    emptyLayout.complete(ptr_lv);
                    Gson gson = new Gson();
                    Driver driver = gson.fromJson(result, Driver.class);
                    List<Driver.DataBean.RowsBean> rows = driver.getData().getRows();
                    if (rows != null && rows.size() > 0) {
                        if (isRefresh) {
                            driverLists.clear();
                            searchList.clear();
                            isRefresh = false;
                        }
                        // Each id part is trimmed before comparing: "3, 7" splits into "3" and "
                        // 7", so rows 3 and 7 become selected.
                        if (arrDriveIds != null && arrDriveIds.length > 0) {
                            for (int i = 0; i < rows.size(); i++) {
                                int tempId = rows.get(i).getId();
                                for (int j = 0; j < arrDriveIds.length; j++) {
                                    int arrID = UnitUtil.toInt(arrDriveIds[j].trim());
                                    if (tempId == arrID) {
                                        spm("比较=" + tempId + ":" + arrID);
                                        rows.get(i).setSelect(true);
                                    }
                                }
                            }
                        }
                        // Merging keeps both lists equal. With 10 rows already in searchList and a
                        // page of 10, searchList grows to 20 and driverLists is replaced by those
                        // 20. With searchList empty, driverLists gains the page and searchList
                        // copies it.
                        if (searchList != null && searchList.size() > 0) {
                            searchList.addAll(rows);
                            driverLists.clear();
                            driverLists.addAll(searchList);
                        } else {
                            driverLists.addAll(rows);
                            searchList.addAll(driverLists);
                        }
                        adapter.notifyDataSetChanged();

                        // The first response after a pull closes the indicator; later ones notify
                        // the mThread monitor instead.
                        if (flag) {
                            flag = false;
                            ptr_lv.onRefreshComplete();
                        } else {
                            synchronized (mThread) {
                                mThread.notify();
                            }
                        }
                        page++;
                    } else {
                        // An empty first page means there are no drivers and shows the empty view;
                        // an empty later page only reports that nothing more exists.
                        ptr_lv.onRefreshComplete();
                        if (page == 1) {
                            emptyLayout.noDatas(ptr_lv, R.mipmap.default_message, getString(R.string.no_data));
                            ToastUtil.show(ArrangeDriverAct.this, getString(R.string.no_data));
                        } else {
                            ToastUtil.show(ArrangeDriverAct.this,  getString(R.string.no_more_datas));
                        }
                    }
                } else {
                    // A failed reply replaces the list with the error view carrying the server
                    // message.
                    emptyLayout.failure(ptr_lv, R.mipmap.default_network, getMsg(result));
                }
                break;
            case doArrangeDriver://变更司机
                if (isSuccess(result)) {
                    emptyLayout.complete(ptr_lv);
                    Gson gson = new Gson();
                    // Change-list rows have a different shape and are converted to unselected
                    // Driver rows. The car number and car type name come from the nested car
                    // object, and tel is not filled.
                    DriverGridBean driver = gson.fromJson(result, DriverGridBean.class);
                    List<DriverGridBean.DataBean.RowsBean> rows = driver.getData().getRows();
                    if (rows != null && rows.size() > 0) {
                        if (isRefresh) {
                            driverLists.clear();
                            isRefresh = false;
                        }
                        List<Driver.DataBean.RowsBean> data = new ArrayList<>();
                        for (int i = 0; i < rows.size(); i++) {
                            Driver.DataBean.RowsBean bean = new Driver.DataBean.RowsBean();
                            DriverGridBean.DataBean.RowsBean rowsBean = rows.get(i);
                            bean.setSelect(false);
                            bean.setId(rowsBean.getId());
                            bean.setRealname(rowsBean.getRealname());
                            bean.setAvatar(rowsBean.getAvatar());
                            DriverGridBean.DataBean.RowsBean.CarBean car = rowsBean.getCar();
                            bean.setCar_number(car.getNumber());
                            bean.setCar_type(car.getCar_type().getName());
                            data.add(bean);
                        }
                        if (searchList != null && searchList.size() > 0) {
                            searchList.addAll(data);
                            driverLists.clear();
                            driverLists.addAll(searchList);
                        } else {
                            // After a change-mode search the text watcher has emptied searchList,
                            // so these results replace driverLists instead of being appended to
                            // the earlier rows.
                            if (isSearch) {
                                driverLists.clear();
                                isSearch = false;
                            }
                            driverLists.addAll(data);
                            searchList.addAll(driverLists);
                        }
                        adapter.notifyDataSetChanged();

                        if (flag) {
                            flag = false;
                            ptr_lv.onRefreshComplete();
                        } else {
                            synchronized (mThread) {
                                mThread.notify();
                            }
                        }
                        page++;
                    } else {
                        ptr_lv.onRefreshComplete();
                        if (page == 1) {
                            emptyLayout.noDatas(ptr_lv, R.mipmap.default_message, getString(R.string.no_data));
                            ToastUtil.show(ArrangeDriverAct.this,  getString(R.string.no_data));
                        } else {
                            ToastUtil.show(ArrangeDriverAct.this,  getString(R.string.no_more_datas));
                        }
                    }
                } else {
                    emptyLayout.failure(ptr_lv, R.mipmap.default_network, getMsg(result));
                }
                break;
            case doDriverSearch://司机搜索
                if (isSuccess(result)) {
                    emptyLayout.complete(ptr_lv);
                    Gson gson = new Gson();
                    Driver driver = gson.fromJson(result, Driver.class);
                    List<Driver.DataBean.RowsBean> rows = driver.getData().getRows();
                    // Select-all stays hidden while search results show; the text watcher brings
                    // it back when the box is emptied in assignment mode.
                    llSelectAll.setVisibility(View.GONE);
                    if (rows != null && rows.size() > 0) {
                        if (isRefresh) {
                            searchList.clear();
                            isRefresh = false;
                        }
                        // Re-reads the stored selection so rows picked before or during the search
                        // come back marked.
                        dbForDriverIds();
                        if (arrDriveIds != null && arrDriveIds.length > 0) {
                            for (int i = 0; i < rows.size(); i++) {
                                int tempId = rows.get(i).getId();
                                for (int j = 0; j < arrDriveIds.length; j++) {
                                    int arrID = UnitUtil.toInt(arrDriveIds[j].trim());
                                    if (tempId == arrID) {
                                        spm("比较=" + tempId + ":" + arrID);
                                        rows.get(i).setSelect(true);
                                    }
                                }
                            }
                        }
                        // Search rows go only to searchList; driverLists keeps the unfiltered
                        // rows.
                        searchList.addAll(rows);
                        // The first search result switches the list view to searchAdapter, bound
                        // to searchList, and it stays attached after that.
                        if (searchAdapter == null) {
                            searchAdapter = new DriverAdapter(ArrangeDriverAct.this, searchList);
                            mListView.setAdapter(searchAdapter);
                        }
                        searchAdapter.notifyDataSetChanged();
                        if (flag) {
                            flag = false;
                            ptr_lv.onRefreshComplete();
                        } else {
                            synchronized (mThread) {
                                mThread.notify();
                            }
                        }
                        page++;
                    } else {
                        ptr_lv.onRefreshComplete();
                        if (page == 1) {
                            emptyLayout.noDatas(ptr_lv, R.mipmap.default_message, getString(R.string.no_data));
                            ToastUtil.show(ArrangeDriverAct.this,  getString(R.string.no_data));
                        } else {
                            ToastUtil.show(ArrangeDriverAct.this,  getString(R.string.no_more_datas));
                        }
                    }
                } else {
                    // Search failures only show a toast and leave the current rows on screen.
                    ToastUtil.show(ArrangeDriverAct.this, getMsg(result));
                }
                break;
            case  doChangeDriver:
                // The server message is shown either way; only success closes the screen.
                ToastUtil.show(ArrangeDriverAct.this, getMsg(result));
                if (isSuccess(result)) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailure(String error) {
        ToastUtil.show(this, error);
        if (driverLists.size() == 0) {
            emptyLayout.failure(ptr_lv, R.mipmap.default_network, error);
        }

    }

    @Event(value = {R.id.tv_had_select, R.id.btn_sure})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.tv_had_select://已选择
                // Opens the selected-drivers screen with request code 10, sending the label text,
                // biaoId and the bracketed id list; its reply arrives in onActivityResult.
                if (num > 0) {//有选择的司机
                    String selectedLabel = tv_had_select.getText().toString();
                    Map map = new HashMap<>();
                    map.put("name", selectedLabel);
                    map.put("biao_id", biaoId);
                    map.put("driver_ids", driverIds.toString());
                    IntentUtil.jumpForResult(this, HadSelectDriverAct.class, map, 10);//已选择司机
                }
                break;
            case R.id.btn_sure:
                if (TextUtils.isEmpty(mOrderId)) {
                    // Assignment mode returns result code 24 with the brackets stripped: ["3",
                    // "7"] prints as "[3, 7]" and is sent as "3, 7"; an empty list sends an empty
                    // string.
                    String driverIdStr = driverIds.toString();
                    String id = (String) driverIdStr.subSequence(1, driverIdStr.length() - 1);
                    setResult(24, new Intent().putExtra("biao_id", biaoId).putExtra("driver_ids", id));
                    finish();
                } else {
                    writeReason();
                }
                break;
        }
    }

    /**
     * Asks for a reason, then sends order_id, the last tapped driver and the reason to
     * change_driver; the reply lands in the doChangeDriver branch.
     */
    private void writeReason() {
        final AgencyPayDialog agencyPayDialog = new AgencyPayDialog(ArrangeDriverAct.this);
        agencyPayDialog.setFrom(3);
        agencyPayDialog.show(getString(R.string.change_driver), getString(R.string.input_change), getString(R.string.cancel));
        agencyPayDialog.setOnSuerClickListener(new AgencyPayDialog.onSureClickListener() {
            @Override
            public void onClick(String reasons) {
                //关闭输入法
                CommonHelper.closeSoftInputMethod(ArrangeDriverAct.this);
                //请求接口
                ReParam rp = new ReParam();
                // A local ReParam is built here, so the paging parameters in the shared field are
                // left as they were.
                rp.put("order_id", mOrderId);
                rp.put("driver_id", changeDriverId);
                rp.put("reason", reasons);
                doRequest("/order/change_driver", rp, doChangeDriver, "加载中...", true);//变更司机
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reply from the selected-drivers screen, request code 10 with RESULT_OK, is
        // handled.
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (data != null) {
                biaoId = data.getStringExtra("biao_id");
                String ids = data.getStringExtra("driver_ids");
                // ids is expected as a comma list without brackets: "3, 7" gives num 2 and
                // driverIds ["3", "7"]. An empty or missing value clears the selection.
                if (ids != null && !ids.isEmpty()) {
                    arrDriveIds = ids.split(",");
                    num = arrDriveIds.length;
                    tv_had_select.setText("已选择：" + num + "人");
                    driverIds.clear();
                    for (int i = 0; i < num; i++) {
                        driverIds.add(arrDriveIds[i].trim());
                    }
                } else {
                    num = 0;
                    tv_had_select.setText("已选择：" + num + "人");
                    driverIds.clear();
                }

                // Row flags are re-marked from the stored table, not from ids, and both lists are
                // then made equal again.
                if (searchList != null && searchList.size() > 0) {
                    changeSelect(searchList);
                    driverLists.clear();
                    driverLists.addAll(searchList);
                } else {
                    changeSelect(driverLists);
                    searchList.addAll(driverLists);
                }
                (searchAdapter != null ? searchAdapter : adapter).notifyDataSetChanged();
            } else {
                // Without data, RESULT_OK is set on this screen, so its own caller receives it
                // when the screen finishes.
                setResult(RESULT_OK);
            }
        }
    }

    private void changeSelect(List<Driver.DataBean.RowsBean> list) {
        List<SelectedDriversDb> drivers=null;     //存入数据库的司机
        try {
            drivers = dbManager.selector(SelectedDriversDb.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.size(); i++) {
            Driver.DataBean.RowsBean rowsBean = list.get(i);
            int driverID = rowsBean.getId();
            // The inner loop writes false on each mismatch until a match writes true and breaks,
            // so a row ends selected exactly when its id is stored. With no stored rows, or a
            // failed read, every flag becomes false.
            if(drivers != null && drivers.size() > 0){
                for (SelectedDriversDb data : drivers) {
                    if (driverID == data.getDriver_id()) {
                        list.get(i).setSelect(true);
                        break;
                    } else {
                        list.get(i).setSelect(false);
                    }
                }
            }else{
                list.get(i).setSelect(false);
            }
        }
    }

    /**
     * Copies of loaded rows whose name contains keyword, compared case-sensitively, are appended to
     * searchList, and that same list is returned.
     */
    private List<Driver.DataBean.RowsBean> getNewData(String keyword) {
        for (int i = 0; i < driverLists.size(); i++) {
            Driver.DataBean.RowsBean rowsBean = driverLists.get(i);
            if (rowsBean.getRealname().contains(keyword)) {
                // Each match is a new object, so its select flag can change without touching the
                // row in driverLists; tel is not copied.
                Driver.DataBean.RowsBean data = new Driver.DataBean.RowsBean();
                data.setRealname(rowsBean.getRealname());
                data.setId(rowsBean.getId());
                data.setAvatar(rowsBean.getAvatar());
                data.setCar_number(rowsBean.getCar_number());
                data.setCar_type(rowsBean.getCar_type());
                data.setSelect(rowsBean.isSelect());
                searchList.add(data);
            }

        }
        return searchList;
    }
}
