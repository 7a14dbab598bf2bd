/*
 * Shows the details of one "biao" passed in the intent under "mapkey" and manages the drivers
 * assigned to it. initData sends two requests, a detail request and a driver-list request, and
 * onComplete dispatches their results by request code. driverList backs the driver grid: tapping
 * the cell just past the last driver opens ArrangeDriverAct, and tapping a driver removes it.
 * selectedDriver copies driverList into the SelectedDriversDb table and rebuilds driverIds before
 * that screen opens. onActivityResult reloads driverIds and the grid from the table, and the save
 * button posts the ids to "/biao/arrange_driver" and closes the screen on success.
 */
package cn.oblavan.manager.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.AddDriverGridAdapter;
import cn.oblavan.manager.db.SelectedDriversDb;
import cn.oblavan.manager.entity.DriverGridBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.RootApp;
import cn.oblavan.manager.utils.DensityUtil;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.CusGridView;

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

@ContentView(R.layout.act_biao_detail)
public class BiaoDetailActivity extends RootActivity {

    @ViewInject(R.id.tv_detail_arrow)
    private TextView tv_detail_arrow;
    @ViewInject(R.id.tv_schedule_arrow)
    private TextView tv_schedule_arrow;

    @ViewInject(R.id.ll_detail)
    private LinearLayout llDetail;
    @ViewInject(R.id.ll_schedule)
    private LinearLayout llSchedule;

    @ViewInject(R.id.tv_enterprise_info)
    private TextView tvEnterpriseInfo;
    @ViewInject(R.id.tv_address)
    private TextView tvAddress;
    @ViewInject(R.id.tv_address_detail)
    private TextView tvAddressDetail;

    @ViewInject(R.id.tv_biao_detail)
    private TextView tvBiaoDetail;

    @ViewInject(R.id.tv_shipping_schedule)
    private TextView tvShippingSchedule;
    @ViewInject(R.id.tv_other_describe)
    private TextView tvOtherDescribe;

    @ViewInject(R.id.noScrollgridview)
    private CusGridView driverGridView;

    private DbManager dbManager;
    private String biao_name;
    private int biao_id;

    private String address;
    private String addressDetail;
    private String lat;
    private String lon;

    /**
     * Pieces of the comma-separated id string returned by ArrangeDriverAct.
     */
    private String[] arrDriveIds;

    //接口
    private final int doBiaoDetail=99;
    private final int doSaveDriver=100;
    private final int doBiaoDriver=101;

    /**
     * Comma-joined driver ids, either built for the save request or received from
     * ArrangeDriverAct.
     */
    private String driver_ids="";
    /**
     * Rows shown in the driver grid; the click handler treats position driverList.size() as the
     * add cell.
     */
    private List<DriverGridBean.DataBean.RowsBean> driverList=new ArrayList<>();
    private AddDriverGridAdapter driverAdapter;

    /**
     * Scratch list that onActivityResult fills from the table before copying it into driverList.
     */
    private List<DriverGridBean.DataBean.RowsBean> selectedList = new ArrayList<>();

    @Override
    public void initData() {

        headBack();

        // biao_name becomes the title and "id" is parsed to biao_id, which every request in this
        // screen sends.
        Map mapData = (Map) getIntent().getSerializableExtra("mapkey");
        biao_name = getData(mapData, "biao_name");
        setHeadName(biao_name);
        biao_id = UnitUtil.toInt(getData(mapData, "id"));

        //获取数据库实例
        dbManager = RootApp.getDbManager();

        //预定须知
        setHeadRightTextClick(R.string.booking_note, true);

        // One parameter set holding only biao_id serves both requests; the results may arrive in
        // either order, and each is handled in its own case.
        ReParam rp = new ReParam();
        rp.put("biao_id", biao_id);
        doRequest("/biao/detail",rp,doBiaoDetail,true);
        doRequest("/biao/biao_driver",rp,doBiaoDriver);

        //司机
        driverGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        driverAdapter = new AddDriverGridAdapter(this,driverList);
        driverGridView.setAdapter(driverAdapter);

        driverGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // selectedDriver runs first so the table and driverIds match the grid; request
                // code 10 is matched in onActivityResult. driverIds.toString() gives the list
                // form, for example "[3, 7]".
                if (position==driverList.size()){
                    //添加司机
                    selectedDriver();
                    Map map = new HashMap<>();
                    map.put("biao_id", biao_id);
                    map.put("driver_ids", driverIds.toString());
                    IntentUtil.jumpForResult(BiaoDetailActivity.this, ArrangeDriverAct.class, map, 10);
                }else{
                    //删除司机
                    String driverId = driverList.get(position).getId() + "";
                    driverIds.remove(driverId);
                    driverList.remove(position);
                    DensityUtil.setGridViewHeight(driverGridView);
                    driverAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * String ids of the drivers currently chosen, used by the save request and ArrangeDriverAct.
     */
    private List<String> driverIds = new ArrayList<>();
    /**
     * Builds one SelectedDriversDb row for each driver in driverList, using the car number and
     * type when a car is present and empty strings otherwise. driverIds is rebuilt in the same
     * order.
     */
    private void selectedDriver() {
        List<SelectedDriversDb> dbs = new ArrayList<>();
        driverIds.clear();
        for (int i = 0; i < driverList.size(); i++) {
            DriverGridBean.DataBean.RowsBean bean = driverList.get(i);
            DriverGridBean.DataBean.RowsBean.CarBean car = bean.getCar();
            if (car != null) {
                dbs.add(new SelectedDriversDb(bean.getId(), bean.getRealname(), bean.getAvatar(), "",
                        car.getNumber(), car.getCar_type().getName()));
            } else {
                dbs.add(new SelectedDriversDb(bean.getId(), bean.getRealname(), bean.getAvatar(), "",
                        "", ""));
            }
            driverIds.add(bean.getId() + "");
        }
        try {
            // Deleting every row and then saving replaces the table contents; a DbException is
            // only printed, which can leave the table with old rows or none.
            dbManager.delete(SelectedDriversDb.class);
            dbManager.save(dbs);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String result, int type) {
        // Logs the request code and the raw result.
        spm("镖详情/接口返回："+"请求码type="+type+"，接口结果="+result);
        switch (type){
            case doBiaoDetail:
                if (isSuccess(result)){
                    Map data=getContent(result);

                    // Values are joined with HTML line breaks and converted for display by
                    // TextUtil.getCharSequence.
                    String enterpriseInfo=getData(data,"biao_name")+"<br />"
                            +getData(data,"warehouse_linker")+"<br />"
                            +getData(data,"warehouse_tel");
                    tvEnterpriseInfo.setText(TextUtil.getCharSequence(enterpriseInfo));

                    // The address fields are set only when the warehouse object is non-empty;
                    // otherwise lat stays null and tapping the address shows the local_fail toast.
                    Map warehouse = ResultUtil.jsonToMap(getData(data,"warehouse"));
                    if (warehouse.size()>0){
                        address = getData(warehouse,"address");
                        tvAddress.setText(address);
                        addressDetail = getData(warehouse,"address_detail");
                        tvAddressDetail.setText(addressDetail);
                        lat = getData(warehouse,"latitude");
                        lon = getData(warehouse,"longitude");
                    }

                    String carTypeText=getData(data,"car_type_text");
                    String distributionArea=getData(data,"distribution_area");
                    String estimatedMileage=getData(data,"estimated_mileage")+" KM";
                    String cargoType=getData(data,"cargo_type");
                    String cargoFormatDescribe=getData(data,"cargo_format_describe");
                    String chargeUnit=getData(data,"charge_unit");
                    // Each flag shows the first label for 0 and the second for any other number,
                    // so "1" gives the second label.
                    String isReceipt=UnitUtil.toInt(getData(data,"is_need_receipt"))==0?"不需要":"需要";
                    String isCarry=UnitUtil.toInt(getData(data,"is_need_carry"))==0?"不需要":"需要";
                    String isBack=UnitUtil.toInt(getData(data,"is_need_back"))==0?"不需要":"需要";
                    String isNeedWithBoard=UnitUtil.toInt(getData(data,"is_need_with_board"))==0?"不需要":"需要";
                    String isNeedCollectionOnDelivery=UnitUtil.toInt(getData(data,"is_need_collection_on_delivery"))==0?"不需要":"需要";
                    String biaoDetail=carTypeText+"<br />"
                            +distributionArea+"<br />"
                            +estimatedMileage+"<br />"
                            +cargoType+"<br />"
                            +cargoFormatDescribe+"<br />"
                            +chargeUnit+"<br />"
                            +isReceipt+"<br />"
                            +isCarry+"<br />"
                            +isBack+"<br />"
                            +isNeedWithBoard+"<br />"
                            +isNeedCollectionOnDelivery;
                    tvBiaoDetail.setText(TextUtil.getCharSequence(biaoDetail));

                    String distributionDate=getData(data,"distribution_start_date")+"至"+getData(data,"distribution_end_date");
                    String carCount=getData(data,"car_count")+"车";
                    String distributionCycle=getData(data,"distribution_cycle");
                    String workBeginTime=getData(data,"work_begin_time")+"靠台";
                    String estimatedTime=getData(data,"estimated_time")+"小时";
                    String otherString=getData(data,"other_describe");
                    String shippingSchedule=distributionDate+"<br />"
                            +carCount+"<br />"
                            +distributionCycle+"<br />"
                            +workBeginTime+"<br />"
                            +estimatedTime;
                    tvShippingSchedule.setText(TextUtil.getCharSequence(shippingSchedule));

                    // A missing value, an empty value or the literal text "null" shows a
                    // placeholder.
                    if (otherString==null||otherString.isEmpty()||otherString.equals("null")){
                        tvOtherDescribe.setText("无");
                    }else {
                        tvOtherDescribe.setText(otherString);
                    }
                }else {
                    ToastUtil.show(BiaoDetailActivity.this,getMsg(result));
                }
                break;
            // The server message is shown either way; the screen closes only on success.
            case doSaveDriver:
                ToastUtil.show(this,getMsg(result));
                if (isSuccess(result)) {
                    finish();
                }
                break;
            // The drivers already assigned are appended and then written to the table, so a save
            // without edits sends them again.
            case doBiaoDriver:
                if (isSuccess(result)) {
                    Gson gson = new Gson();
                    DriverGridBean driverGridBean = gson.fromJson(result, DriverGridBean.class);
                    List<DriverGridBean.DataBean.RowsBean> drivers = driverGridBean.getData().getRows();
                    if (drivers != null && drivers.size() > 0) {
                        driverList.addAll(drivers);
                        driverAdapter.notifyDataSetChanged();
                        selectedDriver();
                    }
                } else {
                    ToastUtil.show(this, getMsg(result));
                }
                break;
        }
    }

    @Override
    public void onFailure(String error) {
        ToastUtil.show(this, error);
    }


    /**
     * Routes clicks on the address row, the two section toggles, the header's right button and the
     * save button.
     */
    @Event({R.id.ll_address,R.id.tv_detail_arrow,R.id.tv_schedule_arrow,R.id.rlRight,R.id.btn_save})
    private void onEventClick(View view){
        switch (view.getId()){
            case R.id.btn_save: //保存
                ReParam param = new ReParam();
                param.put("biao_id", biao_id);

                // driverIds is passed to TextUtil.listToString with "," as the separator.
                driver_ids= TextUtil.listToString(driverIds,",");
                param.put("driver_ids", driver_ids);
                doRequest("/biao/arrange_driver", param,doSaveDriver,true);
                break;
            case R.id.ll_address: //仓库的地址
                // The warehouse location is passed on only when a latitude came back with the
                // details.
                if (lat!=null) {
                    Map locationData=new HashMap<>();
                    locationData.put("address",address);
                    locationData.put("address_detail",addressDetail);
                    locationData.put("latitude",lat);
                    locationData.put("longitude",lon);
                    IntentUtil.jump(this, LocationActivity.class, locationData, 1);
                }else {
                    ToastUtil.show(this,getString(R.string.local_fail));
                }
                break;
            case R.id.rlRight: //预定须知
                IntentUtil.jump(this, BookingNoteAct.class, biao_name, biao_id);
                break;
            case R.id.tv_detail_arrow: //跑标详情

                // Each toggle switches its section between GONE and VISIBLE and sets the arrow to
                // up while it is shown and down while it is hidden.
                if (llDetail.getVisibility()==View.GONE){
                    tv_detail_arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up, 0);
                    llDetail.setVisibility(View.VISIBLE);
                }else {
                    llDetail.setVisibility(View.GONE);
                    tv_detail_arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_h, 0);
                }
                break;
            case R.id.tv_schedule_arrow: //发货安排

                if (llSchedule.getVisibility()==View.GONE){
                    tv_schedule_arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_up, 0);
                    llSchedule.setVisibility(View.VISIBLE);
                }else {
                    llSchedule.setVisibility(View.GONE);
                    tv_schedule_arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_down_h, 0);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 24 for request 10 with data is handled, and biao_id is replaced by the
        // value returned.
        if (resultCode == 24) {
            if (requestCode == 10 && data != null) {
                biao_id = UnitUtil.toInt(data.getStringExtra("biao_id"));
                driver_ids=data.getStringExtra("driver_ids");

                arrDriveIds=null;
                driverIds.clear();
                // The returned ids are split on commas and trimmed, e.g. "3, 7" gives "3" and "7".
                // A null or empty string leaves driverIds empty, as every driver was deselected.
                if (driver_ids!=null&&!driver_ids.isEmpty()){
                    arrDriveIds= driver_ids.split(",");
                    for (int i=0;i<arrDriveIds.length;i++){
                        driverIds.add(arrDriveIds[i].trim());
                    }
                }

                // The grid is rebuilt from the table rather than from the returned ids. Every
                // restored driver gets a car and car type object, even when the stored fields are
                // empty, and driverList is replaced as a whole.
                try {
                    selectedList.clear();
                    dbManager = RootApp.getDbManager();
                    List<SelectedDriversDb> all = dbManager.selector(SelectedDriversDb.class).findAll();
                    if (all != null && all.size() > 0) {
                        for (SelectedDriversDb db : all) {
                            DriverGridBean.DataBean.RowsBean rowsBean = new DriverGridBean.DataBean.RowsBean();
                            rowsBean.setId(db.getDriver_id());
                            rowsBean.setRealname(db.getRealname());
                            rowsBean.setAvatar(db.getAvatar());

                            DriverGridBean.DataBean.RowsBean.CarBean carBean = new DriverGridBean.DataBean.RowsBean.CarBean();
                            carBean.setNumber(db.getCar_number());

                            DriverGridBean.DataBean.RowsBean.CarBean.CarTypeBean carTypeBean = new DriverGridBean.DataBean.RowsBean.CarBean.CarTypeBean();
                            carTypeBean.setName(db.getCar_type());
                            carBean.setCar_type(carTypeBean);

                            rowsBean.setCar(carBean);
                            selectedList.add(rowsBean);
                        }
                    }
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
