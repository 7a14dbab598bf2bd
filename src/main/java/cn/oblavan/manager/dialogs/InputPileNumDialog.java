/*
 * Collects a typed value in a dialog and hands the trimmed text to an onSureClickListener when the
 * confirm button is pressed. The confirm button is enabled only while the field holds non-blank
 * text. The light row either delegates to an onOpenClickListener or toggles the torch itself
 * through CodeUtils, with isOpen recording the state. The close row switches a lit torch off
 * before dismissing. setEtMoneyText has to run before the dialog is first shown, because onCreate
 * reads the stored amount once to build the field's hint.
 */
package cn.oblavan.manager.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.utils.UnitUtil;

import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 输入充电桩编号
 */
public class InputPileNumDialog extends AlertDialog implements View.OnClickListener {

    private EditText etCarNum;
    private Button tvSure;
    private CheckBox cbLight;
    /**
     * Torch state, used only when no open listener is set; it starts off and is flipped by the
     * light row.
     */
    private boolean isOpen = false;
    private String hite;
    private String title;
    private String cancel;
    private TextView tvTitle;
    /**
     * Receives the trimmed input after the dialog has already been dismissed.
     */
    private onSureClickListener mSure;
    /**
     * When set, it takes over all torch switching from this dialog.
     */
    private onOpenClickListener mOpen;
    private int from;
    private String moeny;
    private int limit;
    private TextView tvNotice;

    public InputPileNumDialog(@NonNull Context context) {
        super(context);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setOnSureClickListener(onSureClickListener sure) {
        this.mSure = sure;
    }

    public void setOnOpenClickListener(onOpenClickListener open) {
        this.mOpen = open;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_charge);
        Window window = getWindow();


        LinearLayout llLight = (LinearLayout) findViewById(R.id.ll_light);
        LinearLayout llClose = (LinearLayout) findViewById(R.id.ll_close);
        cbLight = (CheckBox) findViewById(R.id.dia_cb_light);
        tvTitle = (TextView) findViewById(R.id.id_tv_title);
        etCarNum = (EditText) findViewById(R.id.et_charge_num);
        tvSure = (Button) findViewById(R.id.btn_sure);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        // onCreate runs once, on the first show, so the hint reflects only an amount set
        // beforehand; for example, "200" gives the hint 最高限额¥200.
        if (!TextUtils.isEmpty(moeny)) {
            etCarNum.setHint("最高限额¥" + moeny);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Keeps the soft keyboard open as soon as the dialog appears, so typing can start at once.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // This is an assignment rather than a bitwise OR, so it replaces every existing window
        // flag with dim-behind alone.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        tvSure.setOnClickListener(this);
        llLight.setOnClickListener(this);
        llClose.setOnClickListener(this);
        etCarNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty; "  " leaves the button disabled. Until
                // the first edit, the button keeps whatever state the layout gave it.
                if (etCarNum.getText().toString().trim().length() > 0) {
                    tvSure.setEnabled(true);
                } else {
                    tvSure.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With an open listener the caller keeps the torch state; otherwise isOpen is the
            // single record of it. The checkbox is only set to mirror it.
            case R.id.ll_light:
                if (mOpen != null) {
                    mOpen.onOpen();
                } else if (!isOpen) {
                    CodeUtils.isLightEnable(true);
                    cbLight.setChecked(true);
                    isOpen = true;
                } else {
                    CodeUtils.isLightEnable(false);
                    cbLight.setChecked(false);
                    isOpen = false;
                }
                break;
            case R.id.ll_close:
                // With a listener, onOpen fires again only when the checkbox is checked, so the
                // caller can switch its torch off. The dialog is dismissed in every branch.
                if (mOpen != null && cbLight.isChecked()) {
                    mOpen.onOpen();
                } else if (isOpen) {
                    CodeUtils.isLightEnable(false);
                    cbLight.setChecked(false);
                    isOpen = false;
                }
                dismiss();
                break;
            case R.id.btn_sure:
                // Dismissing first does not clear the EditText, so the text read on the next line
                // is still intact.
                dismiss();
                String input = etCarNum.getText().toString().trim();
                if (mSure != null) {
                    mSure.onClick(input);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the three strings and then shows the dialog, which triggers onCreate on the first
     * call.
     */
    public void show(String title, String hite, String cancel) {
        this.hite = hite;
        this.title = title;
        this.cancel = cancel;
        show();
    }

    /**
     * Keeps both the raw text for the hint and its integer form from UnitUtil.toInt.
     */
    public void setEtMoneyText(String etMoneyText) {
        moeny = etMoneyText;
        limit = UnitUtil.toInt(moeny);
    }


    //点击监听接口
    public interface onSureClickListener {
        void onClick(String number);
    }

    public interface onOpenClickListener {
        void onOpen();
    }
}
