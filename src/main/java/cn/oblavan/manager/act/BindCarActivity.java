/*
 * Binds, unbinds or swaps the car of one driver, with the mode taken from the "type" intent extra.
 * initData sets the title and, for unbind and change, locks the current-car row to the name passed
 * in. Mileage edits and car picks from SelectCarActivity feed judgeBtn or judgeBtn2, which enable
 * submit only when every field the mode needs is filled. Submit disables the button, and doSubmit
 * posts to the endpoint for that mode. Success returns RESULT_OK with the driver id, while an
 * error reply or a failure re-enables the button.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.ClearEditText;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 绑定车辆
 */
@ContentView(R.layout.act_bind_car)
public class BindCarActivity extends RootActivity {

    @ViewInject(R.id.tv_car_num_type)
    TextView tvCarNumType;
    @ViewInject(R.id.iv_arrowRight)
    private ImageView ivArrowRight;
    @ViewInject(R.id.tv_change_num_type)
    TextView tvChangeNumType;
    @ViewInject(R.id.ll_change)
    private LinearLayout llChange;
    @ViewInject(R.id.ll_select_car)
    private LinearLayout llSelectCar;
    @ViewInject(R.id.cet_mileage)
    ClearEditText cetMileage;
    @ViewInject(R.id.cet_change_mileage)
    ClearEditText cetChangeMileage;
    @ViewInject(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Holds the car label last read by a judge method; it is only checked for emptiness.
     */
    private String carNumType = "";
    private ReParam rp = new ReParam();
    private int type;//1-解绑车辆；2-换绑车辆；3-绑定车辆
    private String bindMile;//绑定的里程
    private String mile;//可以是解绑的，也可以是绑定的里程
    /**
     * Set from the "id" extra of a SelectCarActivity result, or 0 if that extra is missing; it is
     * sent only in modes 2 and 3.
     */
    private int carId;//绑定的车辆的id
    private String driverId;
    private final int doBindCar = 100;

    @Override
    public void initData() {
        headBack();
        setHeadName("绑定车辆");
        Intent intent = getIntent();
        driverId = intent.getStringExtra("id");
        type = intent.getIntExtra("type", 0);
        // In unbind and change modes the current car is fixed. Its name comes from the intent, the
        // arrow is hidden and the selection row is disabled, so that row cannot open the picker.
        if (type == 1 || type == 2) {
            if (type == 1) {
                setHeadName("解绑车辆");
            } else {
                setHeadName("改绑车辆");
                // Only change mode shows the second block, which holds the new car and its
                // mileage.
                llChange.setVisibility(View.VISIBLE);
            }
            ivArrowRight.setVisibility(View.GONE);
            String carTypeName = intent.getStringExtra("car_type_name");
            tvCarNumType.setText(carTypeName);
            llSelectCar.setEnabled(false);
        }
        initListeners();
    }

    /**
     * Each mileage field runs its mode's check. cetMileage uses judgeBtn, or judgeBtn2 when
     * rebinding, and cetChangeMileage uses judgeBtn2.
     */
    private void initListeners() {
        TextUtil.setPricePoint(cetMileage);
        cetMileage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // In change mode both mileages and the new car must be filled, so an edit here
                // must re-run that fuller check.
                if (type == 2) {
                    judgeBtn2();
                } else {
                    judgeBtn();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        TextUtil.setPricePoint(cetChangeMileage);
        cetChangeMileage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                judgeBtn2();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Enables submit only when the new-car label, the current mileage and the new mileage are all
     * non-empty after trimming. It also stores both mileages for doSubmit.
     */
    private void judgeBtn2() {
        carNumType = tvChangeNumType.getText().toString().trim();
        mile = cetMileage.getText().toString().trim();
        bindMile = cetChangeMileage.getText().toString().trim();
        if (!carNumType.isEmpty() && mile.length() > 0 && bindMile.length() > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * Enables submit when the car label and the mileage are non-empty after trimming. It also
     * stores the mileage for doSubmit.
     */
    private void judgeBtn() {
        carNumType = tvCarNumType.getText().toString().trim();
        mile = cetMileage.getText().toString().trim();
        if (!carNumType.isEmpty() && mile.length() > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onComplete(String result, int type) {
        spm("绑定车辆/接口返回：请求码type=" + type + "，接口结果=" + result);
        if (type == doBindCar) {
            ToastUtil.show(this, getMsg(result));
            if (isSuccess(result)) {
                // The driver id is returned so the caller knows which driver changed.
                setResult(RESULT_OK, new Intent().putExtra("driver_id", driverId));
                finish();
            } else {
                // Error replies re-enable submit so the user can retry; the server message was
                // already shown above.
                btnSubmit.setEnabled(true);
            }
        }
    }

    @Override
    public void onFailure(String strMsg) {
        ToastUtil.show(this, strMsg);
        // Network failures also re-enable submit, undoing the disable done on click.
        btnSubmit.setEnabled(true);
    }

    @Event({R.id.ll_select_car, R.id.ll_change_car, R.id.btn_submit})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // The button is disabled before sending so a second tap cannot post twice while
                // the reply is pending.
                btnSubmit.setEnabled(false);
                doSubmit();
                break;
            case R.id.ll_select_car:
            case R.id.ll_change_car:
                // Both rows open the car picker with request code 10, which onActivityResult
                // checks.
                IntentUtil.jumpForResult(this, SelectCarActivity.class, 10);
                break;
        }
    }

    private void doSubmit() {
        if (rp == null) {
            rp = new ReParam();
        } else {
            // The shared param object is cleared so that keys from an earlier attempt are not sent
            // again.
            rp.clear();
        }
        if (type == 1) {//1-解绑车辆；2-换绑车辆；3-绑定车辆
            rp.put("driver_id", driverId);
            rp.put("kilometer", mile);
            doRequest("/driver/unbind/car", rp, doBindCar, true);
        } else if (type == 2) {
            rp.put("driver_id", driverId);
            rp.put("bind_car_id", carId);
            rp.put("bind_kilometer", bindMile);
            rp.put("unbind_kilometer", mile);
            doRequest("/driver/car/change", rp, doBindCar, true);
        } else if (type == 3) {
            rp.put("car_id", carId);
            rp.put("driver_id", driverId);
            rp.put("kilometer", mile);
            doRequest("/driver/bind/car", rp, doBindCar, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
            String car_num_type = data.getStringExtra("car_type_name");
            carId = data.getIntExtra("id", 0);
            // Every accepted pick stores carId. Only change mode fills the new-car label and only
            // bind mode fills the main label, and in each case the button check runs again.
            if (type == 2) {
                tvChangeNumType.setText(car_num_type);
                judgeBtn2();
            } else if (type == 3) {
                tvCarNumType.setText(car_num_type);
                judgeBtn();
            }
        }
    }

}
