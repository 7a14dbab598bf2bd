/*
 * Binds a scanned code to a vehicle plate. The code comes from the launching intent, and it is
 * first sent to /car/identify so the screen can show what it is already linked to. The user then
 * picks a province and types the plate, which is filtered and uppercased as it is typed.
 * Submitting first checks the plate with /car/car_info, asks for confirmation if that plate
 * already has a code, and then posts the binding to /car/bind/identify. Every request shares one
 * ReParam, and replies are routed in onComplete by their request code.
 */
package cn.oblavan.manager.act;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.dialogs.SelectProvinceDialog;
import cn.oblavan.manager.entity.Province;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.SysApplication;
import cn.oblavan.manager.utils.CommonHelper;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.EditTextUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.Utils;
import cn.oblavan.manager.wight.ClearEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * ScanResultAct.java
 * 扫码绑定
 */
@ContentView(R.layout.act_scan_result)
public class ScanResultAct extends RootActivity {
    @ViewInject(R.id.tv_province)
    TextView tvProvince;//省份
    @ViewInject(R.id.cet_car_num)
    ClearEditText cetCarNum;//车牌号
    @ViewInject(R.id.tv_isBind)
    TextView tvIsBind;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;//提交

    /**
     * Code read from the intent extra "mapkey". It is sent as car_identify by doIdentity and as
     * car_identifuy by doSubmit.
     */
    private String scan_code;
    /**
     * Trimmed plate text without the province, kept current by the text watcher and read by
     * doCarInfo and doSubmit.
     */
    private String input = "";
    /**
     * Text as it was before the latest edit, so a change rejected for emoji or symbols can be put
     * back.
     */
    private String inputStr;
    private SelectProvinceDialog selectProvinceDialog;//选择省份
    private DialogUtils mDialogUtils;

    /**
     * Request codes passed to doRequest. onComplete receives them as type and uses them to tell
     * the three replies apart.
     */
    private final int doIdentify = 100;
    private final int doCarInfo = 101;
    private final int doSubmit = 102;

    /**
     * Shared by all three requests. Each request clears it before filling it, so keys from an
     * earlier call never leak into the next one.
     */
    private ReParam rp = new ReParam();

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.car_scan);
        EditTextUtil.showKeyBoard(cetCarNum);

        scan_code = getIntent().getStringExtra("mapkey");
        // The identify request starts as soon as the screen opens, before any plate is entered.
        // Its reply only fills tvIsBind.
        doIdentity();
        initListeners();
    }

    private void initListeners() {
        //车牌号输入框监听
        cetCarNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before every change so a rejected emoji or symbol can be reverted.
                inputStr = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input = cetCarNum.getText().toString().trim();
                //过滤表情符
                if (Utils.isEmoji(s.toString())) {
                    ToastUtil.show(ScanResultAct.this, "不支持表情符号");
                    // The watcher is still attached here, so this setText runs onTextChanged again
                    // with the restored text, which sets the button and the case; nothing more is
                    // done with the rejected text.
                    cetCarNum.setText(inputStr);
                    return;
                }

                //过滤特殊符号
                if (Utils.isSymbol(s.toString())) {
                    ToastUtil.show(ScanResultAct.this, "不支持特殊符号");
                    cetCarNum.setText(inputStr);
                    return;
                }

                //入参判空，改变button状态
                if (input.length() > 2) {
                    btnSubmit.setEnabled(true);
                } else {
                    btnSubmit.setEnabled(false);
                }

                //转为大写，暂时移除监听避免重复回调
                cetCarNum.removeTextChangedListener(this);
                cetCarNum.setText(s.toString().toUpperCase());
                //把游标设置到当前行末端
                cetCarNum.setSelection(s.toString().length());
                cetCarNum.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //输入完成（键盘搜索键），收起键盘并提交
        cetCarNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        // The keyboard path takes the submit button's way: a plate long enough to
                        // enable it, then the /car/car_info check.
                        if (btnSubmit.isEnabled()) {
                            doCarInfo();
                        }
                    }
                }

                // Returning false leaves the editor action unconsumed, so any default handling of
                // the key still runs.
                return false;
            }
        });
    }

    @Override
    public void onComplete(String result, int type) {
        spm("扫码/接口返回：请求码type=" + type + "，接口结果=" + result);

        Map content = getContent(result);
        switch (type) {
            case doCarInfo:
                if (isSuccess(result)) {
                    String car_identify = getData(content, "car_identify");
                    // A car_identify that is null, empty or the text "null" in any case counts as
                    // not yet bound, so the binding is sent at once.
                    if (car_identify == null || car_identify.equalsIgnoreCase("null") || car_identify.isEmpty()) {
                        doSubmit();//点击提交方法
                    } else {
                        // The confirm dialog is built once on first use. Its continue button hides
                        // it and submits. Later hits only show it again.
                        if (mDialogUtils == null) {
                            mDialogUtils = new DialogUtils(this);
                            mDialogUtils.setData(getString(R.string.had_bind), "取消", "继续", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialogUtils.hideDialog();
                                    doSubmit();//点击提交方法
                                }
                            });
                            mDialogUtils.initDialog();
                        } else {
                            mDialogUtils.showDialog();
                        }

                    }
                } else {
                    ToastUtil.show(this, getMsg(result));
                }
                break;
            case doIdentify:
                if (isSuccess(result)) {
                    // A successful reply with empty or absent content shows "无". An unsuccessful
                    // reply leaves the label unchanged.
                    if (content != null && content.size() > 0) {
                        tvIsBind.setText(getData(content, "number"));
                    } else {
                        tvIsBind.setText("无");
                    }
                }
                break;
            case doSubmit:
                ToastUtil.show(this, getMsg(result));
                // Only a successful bind closes this screen. The server message is shown either
                // way.
                if (isSuccess(result)) {
                    SysApplication.getInstance().finishActivity();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);
    }

    @Event({R.id.btn_submit, R.id.tv_province})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                doCarInfo();//点击提交
                break;
            case R.id.tv_province:
                CommonHelper.closeSoftInputMethod(this);//关闭输入法
                String currentProvince = tvProvince.getText().toString();

                if (selectProvinceDialog == null) {
                    // Built once from Province.provinceStr and reused on later taps.
                    selectProvinceDialog = new SelectProvinceDialog(this, new ArrayList<>(Arrays.asList(Province.provinceStr)));
                }

                // Called before each show so the dialog reflects the province currently on screen.
                selectProvinceDialog.changeState(currentProvince);//change状态
                selectProvinceDialog.showDialog(btnSubmit);

                selectProvinceDialog.setOnProvinceSelected(new SelectProvinceDialog.OnProvinceSelected() {
                    @Override
                    public void selected(String province) {
                        // After a pick, the keyboard is reopened on the plate field so typing can
                        // continue.
                        tvProvince.setText(province);
                        EditTextUtil.showKeyBoard(cetCarNum);
                        CommonHelper.showSoftInputMethod(ScanResultAct.this, cetCarNum);
                    }
                });


                break;
        }
    }

    /**
     * 扫码识别
     */
    private void doIdentity() {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("car_identify", scan_code);
        doRequest("/car/identify", rp, doIdentify);
    }

    /**
     * 点击提交
     */
    private void doCarInfo() {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        String province = tvProvince.getText().toString().trim();
        // The plate is the province text joined to the typed input. For example, province "P" and
        // input "AB123" give "PAB123".
        rp.put("car_number", province + "" + input);

        doRequest("/car/car_info", rp, doCarInfo);
    }

    /**
     * 绑定车辆
     */
    private void doSubmit() {
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        String province = tvProvince.getText().toString().trim();
        rp.put("car_number", province + "" + input);
        // The key is spelled car_identifuy here, unlike the car_identify key sent to
        // /car/identify.
        rp.put("car_identifuy", scan_code);

        doRequest("/car/bind/identify", rp, doSubmit);
    }


    /**
     * Resolves a string resource through the activity's resources.
     */
    public String getStringData(int resId) {
        return getResources().getString(resId);
    }
}
