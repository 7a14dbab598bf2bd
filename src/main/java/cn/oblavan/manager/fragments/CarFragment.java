/*
 * Shows the vehicle bound to a driver and lets the user bind, change or unbind it through
 * BindCarActivity. initData renders the DriverDetailBean passed under driver_detail; with no car
 * number it hides the car panel and bottom buttons and shows the bind prompt. Every
 * BindCarActivity launch uses request code 30. A successful result refetches /driver/detail, and
 * its reply in onComplete redraws the panel and sets the visibility of all three sections, since
 * binding state may have flipped either way.
 */
package cn.oblavan.manager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.BindCarActivity;
import cn.oblavan.manager.entity.DriverDetailBean;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragent_car)
public class CarFragment extends RootFragment {

    @ViewInject(R.id.ll_bottom)
    LinearLayout llBottom;
    @ViewInject(R.id.iv_car)
    ImageView ivCar;
    @ViewInject(R.id.tv_car_num)
    TextView tvCarNum;
    @ViewInject(R.id.tv_car_type)
    TextView tvCarType;
    @ViewInject(R.id.tv_km)
    TextView tvKm;
    @ViewInject(R.id.tv_last_km_time)
    TextView tvLastKmTime;
    @ViewInject(R.id.ll_car_info)
    LinearLayout llCarInfo;
    @ViewInject(R.id.ll_bind)
    private LinearLayout llBind;

    /**
     * Response type for /driver/detail replies; it only tags doRequest and is separate from
     * activity request code 30.
     */
    private int doDriverDetail = 100;

    /**
     * Driver id passed to BindCarActivity; it is replaced by the driver_id that activity returns
     * before the detail is refetched.
     */
    private String id;

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        DriverDetailBean data = (DriverDetailBean) bundle.getSerializable("driver_detail");
        DriverDetailBean.DataBean dataBean = data.getData();
        id = dataBean.getId();
        String car_number = dataBean.getCar_number();
        // A non-empty car number is the only sign that a car is bound. This first render changes
        // visibility only in the unbound case and leaves the sections otherwise as the layout
        // declares them.
        if (null!=car_number&&!car_number.isEmpty()) {
            BitmapUtil.getIn().setB(ivCar, dataBean.getCar_type_logo(), R.mipmap.default_car);
            tvCarNum.setText(car_number);
            tvCarType.setText(dataBean.getCar_type_text());
            // The kilometer value gets a KM suffix, so 1200 is shown as 1200 KM.
            tvKm.setText(dataBean.getKilometer() + " KM");
            tvLastKmTime.setText(DateUtil.dateFormat(dataBean.getLast_report_time(), "yyyy-MM-dd HH:mm"));
        } else {
            llCarInfo.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
            llBind.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onComplete(String result, int type) {
        spm("车辆/接口返回：请求码type=" + type + "，接口结果=" + result);
        if (type == doDriverDetail) {
            if (isSuccess(result)) {
                // A malformed reply is only logged and a null data object is ignored; in both
                // cases the panel stays as it was.
                try {
                    DriverDetailBean data = new Gson().fromJson(result, DriverDetailBean.class);
                    DriverDetailBean.DataBean dataBean = data.getData();
                    if (dataBean != null) {
                        String car_number = dataBean.getCar_number();
                        if (null!=car_number&&!car_number.isEmpty()) {
                            BitmapUtil.getIn().setB(ivCar, dataBean.getCar_type_logo(), R.mipmap.default_car);
                            tvCarNum.setText(dataBean.getCar_number());
                            tvCarType.setText(dataBean.getCar_type_text());
                            tvKm.setText(dataBean.getKilometer() + " KM");
                            tvLastKmTime.setText(DateUtil.dateFormat(dataBean.getLast_report_time(),
                                    "yyyy-MM-dd HH:mm"));

                            // Visibility is set in both branches here, unlike in initData, because
                            // a bind can reveal the panel and an unbind can hide it.
                            llBind.setVisibility(View.GONE);
                            llCarInfo.setVisibility(View.VISIBLE);
                            llBottom.setVisibility(View.VISIBLE);
                        } else {
                            llCarInfo.setVisibility(View.GONE);
                            llBottom.setVisibility(View.GONE);
                            llBind.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.show(getActivity(), ResultUtil.getMsg(result));
            }
        }
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.show(getActivity(), message);
    }

    @Event(value = {R.id.btn_untie, R.id.btn_change,R.id.tv_bind})
    private void onEventClick(View view) {
        Intent intent = new Intent();
        // All three actions open BindCarActivity with the driver id and request code 30; the type
        // extra selects the action: 1 unbind, 2 change, 3 bind.
        switch (view.getId()) {
            case R.id.btn_change:
                intent.setClass(getActivity(), BindCarActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", 2);    //更换
                String carNum = tvCarNum.getText().toString();
                // Change and unbind also pass the current car as its number followed by its type
                // in full-width brackets, so number A1 with type Van gives A1（Van）. Bind has no
                // current car to pass.
                String carType = "（" + tvCarType.getText().toString() + "）";
                intent.putExtra("car_type_name", carNum + carType);
                startActivityForResult(intent, 30);
                break;
            case R.id.btn_untie://解绑
                intent.setClass(getActivity(), BindCarActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", 1);    //解绑
                String carNum1 = tvCarNum.getText().toString();
                String carType1 = "（" + tvCarType.getText().toString() + "）";
                intent.putExtra("car_type_name", carNum1 + carType1);
                startActivityForResult(intent, 30);
                break;
            case R.id.tv_bind://绑定
                intent.setClass(getActivity(), BindCarActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", 3);    //绑定
                startActivityForResult(intent, 30);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 30 that carries data triggers the refetch, and its
        // driver_id becomes the new id.
        if (resultCode == Activity.RESULT_OK && requestCode == 30 && data != null) {
            id = data.getStringExtra("driver_id");
            ReParam reParam = new ReParam();
            reParam.put("driver_id", id);
            doRequest("/driver/detail", reParam, doDriverDetail);
            spm("立即绑定=" + id);
        }
    }
}
