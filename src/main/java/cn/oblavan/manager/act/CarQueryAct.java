/*
 * Looks up a car by plate number and shows its driver, type, tailboard and department. The plate
 * sent is the province label's text followed by the typed text. The text watchers reject emoji and
 * special symbols by putting back the text from before the edit. The plate field is also
 * upper-cased and enables the query button once it has more than two characters. A query starts
 * from the button or from the keyboard's search key, and the result fills llInfo, which is shown
 * on success and hidden on error. Tapping the phone number opens a confirm dialog that then opens
 * the dialer.
 */
package cn.oblavan.manager.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.dialogs.SelectProvinceDialog;
import cn.oblavan.manager.entity.Province;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.CommonHelper;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.EditTextUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.utils.Utils;
import cn.oblavan.manager.wight.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆查询
 */
@ContentView(R.layout.act_query)
public class CarQueryAct extends RootActivity {

    /**
     * This field's watcher only filters input and stores the trimmed text in inputNo.
     */
    @ViewInject(R.id.cet_car_no)
    private ClearEditText cetCarNo;
    @ViewInject(R.id.cet_car_num)
    private ClearEditText cetCarNum;
    @ViewInject(R.id.btn_query)
    private Button btnQuery;

    @ViewInject(R.id.tv_province)
    private TextView tvProvince;
    private SelectProvinceDialog selectProvinceDialog;
    /**
     * The trimmed plate text, updated on each change; doCarInfo adds it after the province text.
     */
    private String input="";
    private String inputNo="";
    /**
     * Text from before the edit, taken in beforeTextChanged by both watchers and used to undo a
     * rejected edit.
     */
    private String inputStr;

    @ViewInject(R.id.ll_info)
    private LinearLayout llInfo;
    @ViewInject(R.id.tv_driver_name)
    private TextView tvDriverName;

    @ViewInject(R.id.tv_phone_number)
    private TextView tv_phone_number;
    @ViewInject(R.id.tv_car_num)
    private TextView tv_car_num;
    @ViewInject(R.id.tv_car_type)
    private TextView tv_car_type;

    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_special)
    private TextView tv_special;

    private DialogUtils mDialogUtils;
    private ReParam rp;
    /**
     * Request code that lets onComplete tell the car-info response apart.
     */
    private final int doCarInfo=99;


    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.check_car);

        initListeners();
        // The plate field gets focus and the keyboard as soon as the screen opens.
        EditTextUtil.showKeyBoard(cetCarNum);
    }

    private void initListeners() {
        cetCarNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputStr = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input = cetCarNum.getText().toString().trim();
                if (Utils.isEmoji(s.toString())) {
                    ToastUtil.show(CarQueryAct.this, "不支持表情符号");
                    // This setText runs while the watcher is still attached, so the restored text
                    // passes through the watcher again, which sets the button and the case.
                    cetCarNum.setText(inputStr);
                    return;
                }
                if (Utils.isSymbol(s.toString())) {
                    ToastUtil.show(CarQueryAct.this, "不支持特殊符号");
                    cetCarNum.setText(inputStr);
                    return;
                }
                // Only text longer than two characters enables the query: "AB1" enables it, "AB"
                // disables it.
                if (input.length()>2) {
                    btnQuery.setEnabled(true);
                }else{
                    btnQuery.setEnabled(false);
                }
                // The watcher is removed around the upper-case setText so that the change does not
                // call this method again and loop. It is added back afterwards.
                cetCarNum.removeTextChangedListener(this);
                cetCarNum.setText(s.toString().toUpperCase());
                // setText puts the cursor at the start, so it is moved to the end to keep typing
                // natural.
                cetCarNum.setSelection(s.toString().length());//设置新的光标位置
                cetCarNum.addTextChangedListener(this);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cetCarNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputStr = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputNo = cetCarNo.getText().toString().trim();
                if (Utils.isEmoji(s.toString())) {
                    ToastUtil.show(CarQueryAct.this, "不支持表情符号");
                    cetCarNo.setText(inputStr);
                    return;
                }
                // The symbol check has no return because nothing follows it in this watcher.
                if (Utils.isSymbol(s.toString())) {
                    ToastUtil.show(CarQueryAct.this, "不支持特殊符号");
                    cetCarNo.setText(inputStr);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //输入框键盘监听搜索键
        cetCarNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The query only runs when the input method is active, and only after the keyboard
                // is hidden. Returning false lets the default editor action handling continue as
                // well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //先隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        //进行查询
                        doCarInfo();
                    }
                }
                return false;
            }
        });
    }

    private void doCarInfo() {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }

        // Province text and plate are joined with no separator: a province label "X" and input
        // "AB123" are sent as "XAB123".
        String sProvince = tvProvince.getText().toString().trim(); //省份
        rp.put("car_number", sProvince + input);
        doRequest("/car/car_info", rp, doCarInfo);
    }



    @Override
    public void onComplete(String result, int requestType) {
        spm("查询/接口返回：请求码type=" + requestType + "，接口结果=" + result);

        if (requestType==doCarInfo){
            if (isSuccess(result)) {
                // Nested objects arrive as JSON strings inside the content map, so each one goes
                // through ResultUtil.jsonToMap before its fields are read.
                Map<String, String> resultMap = getContent(result);
                //司机信息
                Map<String, String> driverMap = ResultUtil.jsonToMap(getData(resultMap, "driver"));
                tvDriverName.setText(getData(driverMap, "driver_realname"));
                tv_phone_number.setText(getData(driverMap, "driver_tel"));
               // [「车牌号码」，「车辆类型」,「制单部门」,1-带尾板，2-不带尾板]
                tv_car_num.setText(getData(resultMap,"car_number"));
               //车辆类型
                Map<String, String> carMap = ResultUtil.jsonToMap(getData(resultMap, "car_type"));
                tv_car_type.setText(getData(carMap, "car_type_name"));
                //是否带尾板
                int tailboard =  UnitUtil.toInt(getData(resultMap,"is_tailboard"));
                if(tailboard==1){
                    tv_special.setText("带尾板");
                }else if(tailboard==2){
                    tv_special.setText("不带尾板");
                }
                //部门信息
                Map<String, String> depMap = ResultUtil.jsonToMap(getData(resultMap, "department"));
                tv_city.setText(getData(depMap, "dep_name"));
                // The info block is shown only after every field is filled, and it is hidden again
                // whenever a later query fails.
                llInfo.setVisibility(View.VISIBLE);
            }else{
                ToastUtil.show(CarQueryAct.this, getMsg(result));
                llInfo.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

    @Event(value = {R.id.tv_province, R.id.btn_query, R.id.tv_phone_number} )
    private void onEventClick(View v) {
        switch (v.getId()) {
            //查询
            case R.id.btn_query:
                CommonHelper.closeSoftInputMethod(this);
                doCarInfo();
                break;

            case R.id.tv_province:
                CommonHelper.closeSoftInputMethod(this);
                String currentProvince = tvProvince.getText().toString();
                // The dialog is created once and reused. changeState passes in the province now
                // shown, and the selection listener is set again on every open.
                if (selectProvinceDialog == null) {
                    selectProvinceDialog = new SelectProvinceDialog(this,
                            new ArrayList<String>(Arrays.asList(Province.provinceStr)));
                }
                selectProvinceDialog.changeState(currentProvince);
                selectProvinceDialog.showDialog(btnQuery);
                selectProvinceDialog.setOnProvinceSelected(new SelectProvinceDialog.OnProvinceSelected() {
                    @Override
                    public void selected(String province) {
                        // After a pick, the keyboard returns to the plate field so the user can
                        // keep typing.
                        tvProvince.setText(province);
                        EditTextUtil.showKeyBoard(cetCarNum);
                        CommonHelper.showSoftInputMethod(CarQueryAct.this, cetCarNum);
                    }
                });
                break;

            case R.id.tv_phone_number:
                // The dialog is built on every tap with the number on screen.
                mDialogUtils = new DialogUtils(this);
                final String phone = tv_phone_number.getText().toString();
                mDialogUtils.setData(getString(R.string.sure_call) + phone, "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtils.hideDialog();
                        //调起系统拨号界面并填入号码
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        call.setData(Uri.parse("tel:"+phone));
                        startActivity(call);
                    }
                });
                mDialogUtils.initDialog();
        }
    }




    /**
     * Thin lookup of a string resource by id.
     */
    public String getStringData(int strID) {
        return getResources().getString(strID);
    }
}
