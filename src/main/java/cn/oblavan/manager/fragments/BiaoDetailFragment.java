/*
 * Shows the detail of one transport order, taken from the BiaoDetailBean in the "biao_id"
 * argument, and manages the drivers arranged to it. initData fills the enterprise, transport,
 * schedule and warehouse sections, then asks the server for the drivers already arranged, and
 * onComplete puts them in the grid. The shown drivers are mirrored in the driverIds string list
 * and in the SelectedDriversDb table, and selectedDriver keeps both in step with the grid. Tapping
 * the cell after the last driver opens ArrangeDriverAct, whose result is rebuilt from that table;
 * tapping a driver removes it; saving posts the ids and reloads the list. A "status" of 3 makes
 * the screen view-only.
 */
package cn.oblavan.manager.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.ArrangeDriverAct;
import cn.oblavan.manager.adapters.AddDriverGridAdapter;
import cn.oblavan.manager.adapters.WareHouseAdapter;
import cn.oblavan.manager.db.SelectedDriversDb;
import cn.oblavan.manager.entity.BiaoDetailBean;
import cn.oblavan.manager.entity.DriverGridBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.root.RootApp;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.DensityUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.CusGridView;
import cn.oblavan.manager.wight.CusListView;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_biao_detail)
public class BiaoDetailFragment extends RootFragment{

    @ViewInject(R.id.noScrollgridview) private CusGridView driverGridView; //司机列表
    @ViewInject(R.id.ll_detail) private LinearLayout llDetail;//运输明细布局
    @ViewInject(R.id.tv_car_type) private TextView tvCarType;//车辆类别
    @ViewInject(R.id.tv_biao_detail) private TextView tvBiaoDetail;//运输明细
    @ViewInject(R.id.tv_shipping_schedule) private TextView tvShippingSchedule;//发货安排
    @ViewInject(R.id.ll_schedule) private LinearLayout llSchedule;//发货安排布局
    @ViewInject(R.id.tv_detail_arrow) private TextView tv_detail_arrow;//运输明细箭头
    @ViewInject(R.id.tv_schedule_arrow) private TextView tv_schedule_arrow;//发货安排箭头
    @ViewInject(R.id.tv_del_tips) private TextView tvDelTips;
    @ViewInject(R.id.tv_warehouse_arrow) private TextView tv_warehouse_arrow;//提货仓库箭头
    @ViewInject(R.id.clv_warehouse) private CusListView clvWareHouse;//仓库列表
    @ViewInject(R.id.iv_tips) private ImageView ivTips;//司机当前状态标识提示
    @ViewInject(R.id.btn_save) private Button btnSave;//保存按钮
    @ViewInject(R.id.tv_other_describe) private TextView tvOtherDescribe;//其他描述


    private String lat,lon;

    /**
     * Replaced in setDetailInfo by the enterprise's warehouse list, which is then handed to the
     * warehouse adapter.
     */
    private List<BiaoDetailBean.DataBean.EnterpriseBean.WarehouseBean> warehouseBean = new ArrayList<BiaoDetailBean.DataBean.EnterpriseBean.WarehouseBean>();
    private int biao_id;//运输单Id
    /**
     * One parameter object is reused by every request and cleared before each use, so keys from
     * the previous call are not sent with the next one.
     */
    private ReParam rp;
    private BiaoDetailBean.DataBean dataBean;
    private WareHouseAdapter wareHouseAdapter;
    private CustomPopWindow lookStatusTips;//司机状态提示
    /**
     * A value of 3 means view-only: the delete tip and the save button are hidden, and taps on the
     * grid are ignored.
     */
    private int fromType; //进行该界面的类别

    @ViewInject(R.id.tv_route_name) TextView tvRouteName;
    @ViewInject(R.id.tv_com_name) TextView tvComName;

    /**
     * Request codes passed to doRequest and matched in onComplete, so the save reply can be told
     * apart from the driver-list reply.
     */
    private final int doSaveDriver = 100;
    private final int doBiaoDriver = 101;




   private AddDriverGridAdapter driverAdapter;
    /**
     * Backs the driver grid; every change to it in this class is followed by notifyDataSetChanged.
     */
    private List<DriverGridBean.DataBean.RowsBean> driverList = new ArrayList<DriverGridBean.DataBean.RowsBean>();//展示的司机列表
    /**
     * Scratch list that onActivityResult fills from the SelectedDriversDb table before copying it
     * into driverList.
     */
    private List<DriverGridBean.DataBean.RowsBean> selectedList = new ArrayList<DriverGridBean.DataBean.RowsBean>();
    /**
     * Driver ids as strings: rebuilt by selectedDriver, shrunk when a driver is removed, and
     * replaced by the ids that the picker returns.
     */
    private List<String> driverIds = new ArrayList<>();//司机Id集合
    /**
     * Comma-joined ids, either the last ones sent by save or the last ones returned by
     * ArrangeDriverAct.
     */
    private String driver_ids = "";
    private String[] arrDriveIds;//司机集合数组

    private DbManager dbManager;

    @Override
    public void initData() {

        dbManager = RootApp.getDbManager();
        Bundle arguments = getArguments();
        fromType = arguments.getInt("status");
        BiaoDetailBean biaoDetailBean = (BiaoDetailBean) arguments.getSerializable("biao_id");
        dataBean = biaoDetailBean.getData();
        biao_id = dataBean.getId();
        getBiaoDriver();

        BiaoDetailBean.DataBean.EnterpriseBean enterpriseBean = dataBean.getEnterprise();
        tvRouteName.setText(enterpriseBean.getName());
        String linker = enterpriseBean.getLinker();
        String phone = enterpriseBean.getTel();
        String partPhone = "&emsp "+phone;
        // Puts the linker name first and the phone after it in grey (#999999) markup; TextUtil
        // turns this into styled text.
        String phones = linker+"<font color=#999999>"+partPhone+"</font>";
        CharSequence charSequence = TextUtil.getCharSequence(phones);
        tvComName.setText(charSequence);

        // setDetailInfo creates wareHouseAdapter, so it must run before setListeners, which
        // attaches a click handler to that adapter.
        setDetailInfo();
        driverGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        driverAdapter = new AddDriverGridAdapter(getActivity(),driverList);
        driverAdapter.setFromType(fromType);
        driverGridView.setAdapter(driverAdapter);
        setListeners();

        if(fromType == 3){
            tvDelTips.setVisibility(View.INVISIBLE);
            btnSave.setVisibility(View.GONE);
        }
    }

    //获取已安排过的司机
    private void getBiaoDriver() {
        if(rp == null){
            rp = new ReParam();
        }else {rp.clear();}
        rp.put("biao_id",biao_id);
        // The reply comes back to onComplete under doBiaoDriver, which replaces the grid and
        // resyncs the table.
        doRequest("/biao/biao_driver",rp,doBiaoDriver);
    }

    private void setListeners() {
        wareHouseAdapter.setOnClick(new RootAdapter.onIClick() {
            @Override
            public void onClick(Map maps, int postion) {

            }
        });
        //司机列表选取
        driverGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(fromType != 3){
                    // The adapter shows one extra cell after the drivers: with 3 drivers,
                    // positions 0 to 2 are drivers and position 3 is the cell that opens the
                    // driver picker.
                    if(position == driverList.size() ){
                        // Rewrites the table and driverIds from the grid first, so both match what
                        // is on screen when the picker opens.
                        selectedDriver();
                        Intent intent = new Intent(getActivity(),ArrangeDriverAct.class);
                        Map<String,Object> map = new HashMap<String, Object>();
                        map.put("biao_id",biao_id);
                        // List.toString gives the bracketed form, for example "[12, 15]", unlike
                        // the comma-joined string that save sends.
                        map.put("driver_ids",driverIds.toString());
                        intent.putExtra("mapkey", (HashMap<String, Object>)map);
                        // Request code 10 is matched in onActivityResult together with result code
                        // 24.
                        startActivityForResult(intent,10);
                    }else {
                        DriverGridBean.DataBean.RowsBean bean = driverList.get(position);
                        String driver_id = bean.getId()+"";
                        // Removes by value, so the id string must match the form in which
                        // selectedDriver or onActivityResult stored it; the grid entry is then
                        // removed by position and the grid resized.
                        driverIds.remove(driver_id);
                        driverList.remove(position);
                        DensityUtil.setGridViewHeight(driverGridView);
                        driverAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds driverIds from driverList and replaces every row of the SelectedDriversDb table
     * with one row per shown driver. Each row keeps the id, name and avatar; when car and location
     * are both present it also keeps the car number, car type name, busy status and distance from
     * the warehouse.
     */
    private void selectedDriver() {
        List<SelectedDriversDb> selectedDriversDbs = new ArrayList<SelectedDriversDb>();
        driverIds.clear();
        for(int i=0;i<driverList.size();i++){
            DriverGridBean.DataBean.RowsBean bean = driverList.get(i);
            DriverGridBean.DataBean.RowsBean.CarBean carBean = bean.getCar();
            DriverGridBean.DataBean.RowsBean.DriverLocationBean driverLocationBean = bean.getDriver_location();

            SelectedDriversDb db ;
            // A driver that lacks either the car or the location is stored through the shorter
            // constructor with empty strings, so its car and distance details are not kept.
            if (carBean == null || driverLocationBean == null) {
                db = new SelectedDriversDb(bean.getId(),bean.getRealname(),bean.getAvatar(),"","","");
            }else {
                db = new SelectedDriversDb(
                        bean.getId(),bean.getRealname(),bean.getAvatar(),"",
                        carBean.getNumber(),carBean.getCar_type().getName(),bean.getBusy_status(),
                        driverLocationBean.getDistance_from_warehouse()
                );
            }
            selectedDriversDbs.add(db);
            driverIds.add(bean.getId()+"");
        }
        try {
            // Deletes all rows, then saves; a DbException is only printed, so a failing save
            // leaves the table empty while driverIds has already been rebuilt.
            dbManager.delete(SelectedDriversDb.class);
            dbManager.save(selectedDriversDbs);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充详细
     */
    private void setDetailInfo() {

        String car_type_text = dataBean.getCar_type_text();//车辆类别
        tvCarType.setText(car_type_text);

        //任务地区	预计行程	产品类型	交货要求	收费单位	是否需要回单	是否需要装卸	是否需要返程	是否需要陪板	是否需要代收货款
        String distribution_area  = dataBean.getDistribution_area();
        String estimated_mileage  = dataBean.getEstimated_mileage()+" KM";
        String cargo_type = dataBean.getCargo_type();
        String cargo_format_describe = dataBean.getCargo_format_describe();
        String charge_unit= dataBean.getCharge_unit();
        // Each flag goes through its string form to an int; 0 reads "不需要" (not needed) and any
        // other value, for example 1, reads "需要" (needed).
        String is_need_receipt=UnitUtil.toInt(dataBean.getIs_need_receipt()+"")==0 ?"不需要" :"需要";
        String is_need_carry=UnitUtil.toInt(dataBean.getIs_need_carry()+"")==0 ?"不需要" :"需要";
        String is_need_back=UnitUtil.toInt(dataBean.getIs_need_back()+"")==0 ?"不需要" :"需要";
        String is_need_with_board=UnitUtil.toInt(dataBean.getIs_need_with_board()+"")==0 ?"不需要" :"需要";
        String is_need_collection_on_delivery=UnitUtil.toInt(dataBean.getIs_need_collection_on_delivery()+"")==0 ?"不需要" :"需要";
        // The pieces are joined with <br /> in the order of the label list in the comment above,
        // so adding or moving a field means keeping that order in step with the labels.
        String detailInfo = distribution_area +"<br />"+estimated_mileage+"<br />"+cargo_type +"<br />"+cargo_format_describe+
                "<br />"+charge_unit +"<br />"+is_need_receipt +"<br />"+is_need_carry +"<br />"+is_need_back+
                "<br />"+is_need_with_board +"<br />"+is_need_collection_on_delivery;
        CharSequence cs = TextUtil.getCharSequence(detailInfo);
        tvBiaoDetail.setText(cs);

        //发货日期	车数	安排周期	靠台时间	预计时长
        String distribution_start_date  = dataBean.getDistribution_start_date();
        String distribution_end_date  = dataBean.getDistribution_end_date();
        // The start and end dates are joined with "至" (to).
        String start2end = distribution_start_date + "至" + distribution_end_date;

        String car_count = dataBean.getCar_count()+"车";
        String distribution_cycle = dataBean.getDistribution_cycle();
        String work_begin_time = dataBean.getWork_begin_time()+"靠台";
        String estimated_time = dataBean.getEstimated_time()+"小时";
        String other_describe = dataBean.getOther_describe();
        String scheduleInfo =  start2end +"<br />"
                +car_count +"<br />"
                +distribution_cycle +"<br />"
                +work_begin_time +"<br />"
                +estimated_time ;

        CharSequence scheduleCs = TextUtil.getCharSequence(scheduleInfo);
        tvShippingSchedule.setText(scheduleCs);
        // A null, empty or literal "null" description shows "无" (none).
        if(other_describe == null || other_describe.isEmpty() || other_describe.equals("null")){
            tvOtherDescribe.setText("无");
        }else {
            tvOtherDescribe.setText(other_describe);
        }

        warehouseBean = dataBean.getEnterprise().getWarehouse();
        wareHouseAdapter = new WareHouseAdapter(getActivity(),warehouseBean);
        clvWareHouse.setAdapter(wareHouseAdapter);
    }

    @Override
    public void onComplete(String result, int requestType) {
        // Logs the request code and the raw reply before handling them.
        spm("详情托运单/接口返回：请求码type="+requestType+"，接口结果="+result);
        switch (requestType){
            case doSaveDriver:
                ToastUtil.show(getActivity(), ResultUtil.getMsg(result));
                // After a successful save the arranged drivers are fetched again, so the grid
                // shows what the server now holds.
                if(isSuccess(result)){
                    getBiaoDriver();
                }
                break;
            case doBiaoDriver:
                if(isSuccess(result)){
                    // The reply is parsed with Gson, and only a non-empty row list replaces the
                    // grid, so an empty reply leaves the current drivers shown; selectedDriver
                    // then resyncs the table and the ids.
                    DriverGridBean driverGridBean = new Gson().fromJson(result, DriverGridBean.class);
                    List<DriverGridBean.DataBean.RowsBean> rowsBeenList = driverGridBean.getData().getRows();
                    if (rowsBeenList != null && rowsBeenList.size() > 0){
                        driverList.clear();
                        driverList.addAll(rowsBeenList);
                        driverAdapter.notifyDataSetChanged();
                        selectedDriver();
                    }
                }else {
                    ToastUtil.show(getActivity(), ResultUtil.getMsg(result));
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(getActivity(),msg);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Event(value = {R.id.tv_detail_arrow,R.id.tv_warehouse_arrow,R.id.tv_schedule_arrow,R.id.btn_save,R.id.iv_tips})
    private void onEventClick(View view){
            switch (view.getId()){
                case R.id.tv_detail_arrow:
                    // Each arrow toggles its section between GONE and VISIBLE and shows the up
                    // icon when the section is open and the down icon when it is closed.
                    if(llDetail.getVisibility() == View.GONE){
                        tv_detail_arrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.arrow_up,0);
                        llDetail.setVisibility(View.VISIBLE);
                    }else {
                        llDetail.setVisibility(View.GONE);
                        tv_detail_arrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.arrow_down_h,0);
                    }
                    break;
                case R.id.tv_schedule_arrow:
                    if (llSchedule.getVisibility() == View.GONE) {
                        tv_schedule_arrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.arrow_up,0);
                        llSchedule.setVisibility(View.VISIBLE);
                    }else {
                        llSchedule.setVisibility(View.GONE);
                        tv_schedule_arrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.arrow_down_h,0);
                    }
                    break;
                case R.id.tv_warehouse_arrow:
                    if (clvWareHouse.getVisibility() == View.GONE) {
                        tv_warehouse_arrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.arrow_up,0);
                        clvWareHouse.setVisibility(View.VISIBLE);
                    }else {
                        clvWareHouse.setVisibility(View.GONE);
                        tv_warehouse_arrow.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.arrow_down_h,0);
                    }
                    break;

                case R.id.iv_tips:
                    //司机状态标识说明
                    View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.pop_status_tips, null);
                    // handleLookDetail runs before lookStatusTips is assigned; this works because
                    // its listener reads the field only when the close image is clicked.
                    handleLookDetail(inflate);
                    // The popup fills the screen, is shown at the bottom and does not darken the
                    // background.
                    lookStatusTips = new CustomPopWindow.PopupWindowBuilder(getActivity())
                            .setView(inflate)
                            .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                            .setBgDarkAlpha(0.5f)
                            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            .create()
                            .showAtLocation(ivTips, Gravity.BOTTOM, 0, 0);
                    break;

                case R.id.btn_save:
                    //安排司机
                    if(rp == null){
                        rp = new ReParam();
                    }else {rp.clear();}
                    rp.put("biao_id",biao_id);
                    // The ids are joined with a comma separator by TextUtil; the reply returns to
                    // onComplete as doSaveDriver.
                    driver_ids = TextUtil.listToString(driverIds,",");
                    rp.put("driver_ids",driver_ids);
                    doRequest("/biao/arrange_driver",rp,doSaveDriver,"",true);
                    break;
            }
    }

    /**
     * Wires the popup's close image so that a click dismisses the popup once it has been created.
     */
    private void handleLookDetail(View view) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.iv_close_bottom:

                        break;
                }
                if (lookStatusTips != null){
                    lookStatusTips.dissmiss();
                }
            }
        };
        view.findViewById(R.id.iv_close_bottom).setOnClickListener(onClickListener);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's reply, with request code 10 and result code 24, is handled; any other
        // pair is ignored.
        if(resultCode == 24 && requestCode == 10){
            //选择司机回来
            if(data != null){
                // biao_id is overwritten by the returned extra, parsed by UnitUtil.
                biao_id = UnitUtil.toInt(data.getStringExtra("biao_id"));
                driver_ids = data.getStringExtra("driver_ids");
                arrDriveIds = null;
                // For example "12, 15" is split on commas and trimmed to "12" and "15"; a null or
                // empty string leaves driverIds as it was.
                if (driver_ids != null && !driver_ids.isEmpty()) {
                    arrDriveIds = driver_ids.split(",");
                    driverIds.clear();
                    for (int i = 0; i < arrDriveIds.length; i++) {
                        driverIds.add(arrDriveIds[i].trim());
                    }
                }
                try {
                    selectedList.clear();
                    dbManager = RootApp.getDbManager();
                    // The grid is rebuilt from the SelectedDriversDb table, not from the returned
                    // ids, so the table contents decide what is shown; each row becomes a RowsBean
                    // with new car, car type and location objects that carry the stored strings.
                    List<SelectedDriversDb> dbs = dbManager.selector(SelectedDriversDb.class).findAll();
                    if(dbs != null && dbs.size()>0){
                        for(SelectedDriversDb db:dbs){
                            DriverGridBean.DataBean.RowsBean rowsBean = new DriverGridBean.DataBean.RowsBean();
                            rowsBean.setId(db.getDriver_id());
                            rowsBean.setRealname(db.getRealname());
                            rowsBean.setAvatar(db.getAvatar());
                            rowsBean.setBusy_status(db.getWork_status());

                            DriverGridBean.DataBean.RowsBean.CarBean carbean = new DriverGridBean.DataBean.RowsBean.CarBean();
                            carbean.setNumber(db.getCar_number());
                            DriverGridBean.DataBean.RowsBean.CarBean.CarTypeBean carTypeBean = new DriverGridBean.DataBean.RowsBean.CarBean.CarTypeBean();
                            carTypeBean.setName(db.getCar_type());
                            carbean.setCar_type(carTypeBean);
                            rowsBean.setCar(carbean);
                            DriverGridBean.DataBean.RowsBean.DriverLocationBean driverLocationBean = new DriverGridBean.DataBean.RowsBean.DriverLocationBean();
                            driverLocationBean.setDistance_from_warehouse(db.getDistance_from_warehouse());
                            carbean.setCar_type(carTypeBean);
                            rowsBean.setDriver_location(driverLocationBean);
                            selectedList.add(rowsBean);
                        }
                    }
                    // driverList is replaced even when the table is empty, which clears the grid.
                    driverList.clear();
                    driverList.addAll(selectedList);
                    driverAdapter.notifyDataSetChanged();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
