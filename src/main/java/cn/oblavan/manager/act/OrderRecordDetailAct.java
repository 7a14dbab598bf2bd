/*
 * Shows one order's details and actions. initData first fills the views from the map passed in the
 * intent. It then requests /order/detail, and so does each onResume and each refresh from the
 * empty layout; every successful reply overwrites status, driver, car, remark and mileage with
 * server values. The "look detail" tap fetches /biao/detail once, builds a text block and a popup
 * from it, and on later taps reopens the cached view. Other taps open the driver change, cancel
 * and track screens, or a confirmation before dialling the driver.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.BiaoDetailBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.OrderUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.EmptyLayout;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_record_detail)
public class OrderRecordDetailAct extends RootActivity {
    private String tiId = "";
    private String warehouseId = "";
    private String xieId = "";
    private String imgURL = "";
    @ViewInject(R.id.tv_route_name)
    private TextView tvRouteName;
    @ViewInject(R.id.tv_customer_num)
    private TextView tvCustomerNum;
    @ViewInject(R.id.tv_order_sn)
    private TextView tvOrderSn;
    @ViewInject(R.id.tv_driver_name)
    private TextView tv_driver_name;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    @ViewInject(R.id.tv_car_num)
    private TextView tv_car_num;
    @ViewInject(R.id.tv_remark)
    private TextView tvRemark;
    @ViewInject(R.id.tv_start_mile)
    private TextView tv_start_mile;
    @ViewInject(R.id.tv_end_mile)
    private TextView tv_end_mile;
    @ViewInject(R.id.ll_bottom_btn)
    private LinearLayout ll_bottom_btn;
    @ViewInject(R.id.ll_detail)
    private LinearLayout llDetail;

    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;

    /**
     * 跳转安排司机界面的请求码
     */
    private final int jumpArrangeDriver = 10;
    private String mOrderId;
    /**
     * Route id parsed from the intent map; it is used for the route-detail request and for the
     * driver change screen.
     */
    private int biaoId;
    private int mType;
    private DialogUtils mCallDriverDialog;

    //订单字段
    private String latitude, longitude, poiName, SN, tel, linker;
    private String houseId, location_id, detail, add_detail;
    /**
     * Status 0 or 8 hides the bottom action buttons; the value is also passed to the track screen.
     */
    private int status;

    /**
     * 查询接口请求码
     */
    private final int doOrderDetail = 99;
    /**
     * Request code for the route-detail reply, next to doOrderDetail (99).
     */
    private final int doBiaoDetail = 100;
    private ReParam rp;
    private View biaoDetail;
    private CustomPopWindow lookDetailPop;
    private BiaoDetailBean biaoDetailBean;
    private BiaoDetailBean.DataBean dataBean;
    /**
     * Holds at most one id at a time, because the add in each detail reply comes right after a
     * clear.
     */
    private List<String> driverIds = new ArrayList<>();

    @Override
    public void initData() {
        headBack();
        Intent intent = getIntent();
        // The list screen passes the order row as a Map under "mapkey"; every value is read from
        // it through getData.
        Map map = (Map) intent.getSerializableExtra("mapkey");
        mOrderId = getData(map, "id");
        biaoId = UnitUtil.toInt(getData(map, "biao_id"));
        getOrderDetail();
        status = UnitUtil.toInt(getData(map, "status"));
        setHeadName(OrderUtil.setStatusStr(status));
        // Visibility is only ever set to GONE in this class, so once hidden the buttons stay
        // hidden for the life of the screen.
        if (status == 0 || status == 8) {
            ll_bottom_btn.setVisibility(View.GONE);
        }
        tvRouteName.setText(getData(map, "biao_name"));
        tvOrderSn.setText(getData(map, "SN"));
        tvCustomerNum.setText(getData(map, "customer_sn"));
        // "driver" and "car" arrive as nested JSON strings and are turned into maps before their
        // fields are read.
        Map driver = ResultUtil.jsonToMap(getData(map, "driver"));//司机信息
        tv_driver_name.setText(getData(driver, "realname"));
        // The intent value under "username" is shown here; the server reply later replaces it with
        // the driver's "tel".
        tv_tel.setText(getData(driver, "username"));
        // The intent's driver id stands until each detail reply replaces it with the current one.
        // It is sent as its toString form, for example "[12]".
        driverIds.add(getData(driver, "id"));
        Map car = ResultUtil.jsonToMap(getData(map, "car"));//车辆信息
        tv_car_num.setText(getData(car, "number"));
        tvRemark.setText(getData(map, "remark"));
        initListeners();
    }

    /**
     * 获取当前托运单详情
     */
    private void getOrderDetail() {
        ReParam rp = new ReParam();
        rp.put("order_id", mOrderId);
        doRequest("/order/detail", rp, doOrderDetail, true);
    }

    /**
     * init listeners
     */
    private void initListeners() {
        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {

            @Override
            public void onClick() {
                getOrderDetail();
            }
        }, false);

    }

    @Override
    public void onComplete(String result, int type) {
        spm("托运单详情/接口返回：请求码type=" + type + "，接口结果=" + result);
        switch (type) {
            case doOrderDetail:
                if (isSuccess(result)) {
                    // Switches the empty layout back to the detail content, undoing a failure
                    // state shown by onFailure.
                    mEmptyLayout.complete(llDetail);
                    Map map = getContent(result);

                    status = UnitUtil.toInt(getData(map, "status"));
                    setHeadName(OrderUtil.setStatusStr(status));
                    if (status == 0 || status == 8) {
                        ll_bottom_btn.setVisibility(View.GONE);
                    }
                    tvCustomerNum.setText(getData(map, "customer_sn"));
                    Map driver = ResultUtil.jsonToMap(getData(map, "driver"));//司机信息
                    tv_driver_name.setText(getData(driver, "realname"));
                    // This number is what the call dialog and the dial intent read from tv_tel.
                    tv_tel.setText(getData(driver, "tel"));
                    driverIds.clear();
                    driverIds.add(getData(driver, "id"));
                    Map car = ResultUtil.jsonToMap(getData(map, "car"));//车辆信息
                    tv_car_num.setText(getData(car, "number"));
                    tvRemark.setText(getData(map, "remark"));
                    tv_start_mile.setText(getData(map, "start_mileage"));
                    tv_end_mile.setText(getData(map, "finish_mileage"));
                } else {
                    ToastUtil.show(this, getMsg(result));
                }
                break;
            case doBiaoDetail:
                if (isSuccess(result)) {
                    try {
                        Gson gson = new Gson();
                        // The whole reply is parsed again with Gson into BiaoDetailBean, apart
                        // from the map-based parsing used for the order.
                        biaoDetailBean = gson.fromJson(result, BiaoDetailBean.class);
                        dataBean = biaoDetailBean.getData();
                        // Builds seven lines joined by "<br />": area, cycle, cargo type, then
                        // four yes/no flags. Each flag is turned into a string and then an int; 0
                        // gives "不需要" and any other value gives "需要". For example, receipt 1 and
                        // carry 0 give "需要" then "不需要".
                        detail = dataBean.getDistribution_area() + "<br />" + dataBean.getDistribution_cycle()
                                + "<br />" + dataBean.getCargo_type() + "<br />" +
                                (UnitUtil.toInt(dataBean.getIs_need_receipt() + "") == 0 ?
                                        "不需要" : "需要")
                                + "<br />" +
                                (UnitUtil.toInt(dataBean.getIs_need_carry() + "") == 0 ?
                                        "不需要" : "需要")
                                + "<br />" +
                                (UnitUtil.toInt(dataBean.getIs_need_back() + "") == 0 ?
                                        "不需要" : "需要")
                                + "<br />"
                                + (UnitUtil.toInt(dataBean.getIs_need_collection_on_delivery() + "") == 0 ?
                                "不需要" : "需要");

                        // Kept in biaoDetail so later taps can show the same view without a new
                        // request.
                        biaoDetail = LayoutInflater.from(this).inflate(R.layout.pop_biao_detail, null);
                        handleLookDetail(biaoDetail);
                        lookDetailPop = new CustomPopWindow.PopupWindowBuilder(this)
                                .setView(biaoDetail)
                                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                                .setBgDarkAlpha(0.5f)//控制亮度
                                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .create()
                                .showAtLocation(ll_bottom_btn, Gravity.BOTTOM, 0, 0);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(this, getMsg(result));
                }
                break;
        }
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.show(this, message);
        // Shows the error in the empty layout in place of the detail content; its refresh callback
        // calls getOrderDetail again.
        mEmptyLayout.failure(llDetail, 0, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after initData on first show, and again on return from the driver
        // change, cancel or track screens, so the order is reloaded each time.
        getOrderDetail();
    }

    @Event(value = {R.id.btn_change, R.id.btn_cancel, R.id.ll_tel, R.id.tv_look_detail, R.id.tv_track})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.tv_look_detail:
                // detail is null only until a route-detail reply has been parsed; after that the
                // popup is rebuilt around the cached biaoDetail.
                if (detail == null) {
                    rp = new ReParam();
                    rp.put("biao_id", biaoId);
                    doRequest("/biao/detail", rp, doBiaoDetail, true);
                } else {
                    lookDetailPop = new CustomPopWindow.PopupWindowBuilder(this)
                            .setView(biaoDetail)
                            .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                            .setBgDarkAlpha(0.5f)//控制亮度
                            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            .create()
                            .showAtLocation(ll_bottom_btn, Gravity.BOTTOM, 0, 0);
                }
                break;
            // Passes the route, the driver ids seen so far, the order and the current driver name,
            // with request code jumpArrangeDriver.
            case R.id.btn_change:
                Map map = new HashMap();
                map.put("biao_id", biaoId);
                map.put("driver_ids", driverIds.toString());
                map.put("order_id", mOrderId);
                map.put("driver_name", tv_driver_name.getText().toString().trim());
                IntentUtil.jumpForResult(this, ArrangeDriverAct.class, map, jumpArrangeDriver);
                break;
            case R.id.btn_cancel:
                IntentUtil.jump(this, CancelOrderAct.class, mOrderId);
                break;
            case R.id.ll_tel:
                // The dialog and its message are built on the first tap; later taps reuse them,
                // while the confirm button reads tv_tel again when it is tapped.
                if (mCallDriverDialog == null) {
                    mCallDriverDialog = new DialogUtils(this);
                    mCallDriverDialog.setData(getString(R.string.sure_call) + tv_tel.getText().toString().trim(),
                            "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mCallDriverDialog.hideDialog();
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + tv_tel.getText().toString().trim()));
                                    startActivity(intent);
                                }
                            });
                    mCallDriverDialog.initDialog();
                } else {
                    mCallDriverDialog.showDialog();
                }
                break;
            case R.id.tv_track:
                // Passes the order id and the latest status known here.
                IntentUtil.jump(this, OrderTrackAct.class, mOrderId, status);
                break;
        }
    }

    /**
     * Call dialog for the route contact in the popup, kept apart from mCallDriverDialog.
     */
    private DialogUtils mDialogUtils;

    /**
     * 设置标详情弹窗内容
     */
    private void handleLookDetail(View view) {
        // One listener serves the close icon, the contact name and the contact phone; whatever was
        // tapped, the popup is then dismissed.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_contact_tel:
                        // As with the driver dialog, it is built once with the tel known then and
                        // reused on later taps.
                        if (mDialogUtils == null) {
                            mDialogUtils = new DialogUtils(OrderRecordDetailAct.this);
                            mDialogUtils.setData(getString(R.string.sure_call) + tel,
                                    "取消", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialogUtils.hideDialog();
                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse("tel:" + tel));
                                            startActivity(intent);
                                        }
                                    });
                            mDialogUtils.initDialog();
                        } else {
                            mDialogUtils.showDialog();
                        }
                        break;
                }
                if (lookDetailPop != null) {
                    lookDetailPop.dissmiss();
                }
            }
        };
        view.findViewById(R.id.iv_close).setOnClickListener(listener);
        TextView tvContact = (TextView) view.findViewById(R.id.tv_contact);
        tvContact.setOnClickListener(listener);
        // Needs dataBean from the reply just parsed, so it must run after the assignment in
        // onComplete.
        BiaoDetailBean.DataBean.EnterpriseBean enterprise = dataBean.getEnterprise();
        tvContact.setText(enterprise.getLinker());
        TextView tvContactTel = (TextView) view.findViewById(R.id.tv_contact_tel);
        // Stored in the field so the dial confirmation above reads the same number.
        tel = enterprise.getTel();
        tvContactTel.setText(tel);
        tvContactTel.setOnClickListener(listener);

        TextView tv = (TextView) view.findViewById(R.id.tv_biao_detail);
        // Shows the text block built in onComplete, converted by TextUtil.getCharSequence with its
        // "<br />" separators.
        tv.setText(TextUtil.getCharSequence(detail));
    }
}
