/*
 * Shows a dialog with a title, a text field, and cancel and sure buttons, and passes the trimmed
 * text to an onSureClickListener when sure is tapped. Callers set the listener, then call
 * show(title, hint, cancel), which stores the three strings before the framework runs onCreate.
 * onCreate copies those strings into the views. The sure button stays disabled until the field
 * holds a non-blank character.
 */
package cn.oblavan.manager.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.oblavan.manager.R;

/**
 * 输入文字的对话框（如变更司机时填写原因）
 */
public class AgencyPayDialog extends AlertDialog implements View.OnClickListener {

    private EditText etReason;
    private TextView tvSure;
    private String title;
    private String hint;
    private String cancel;
    private int from;
    /**
     * May stay null; then sure only closes the dialog.
     */
    private onSureClickListener mSure;

    public AgencyPayDialog(@NonNull Context context) {
        // The custom_dialog style is applied through the AlertDialog theme constructor.
        super(context, R.style.custom_dialog);
    }

    /**
     * 3：变更司机原因
     */
    public void setFrom(int from) {
        this.from = from;
    }

    public void setOnSuerClickListener(onSureClickListener sure) {
        this.mSure = sure;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agency_pay);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        etReason = (EditText) findViewById(R.id.et_reason);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        // title, hint and cancel are read here, so they must be stored by show(String, String,
        // String) beforehand. The framework runs onCreate only on the first show, so showing the
        // same instance again with new strings does not update the views.
        tvTitle.setText(title);
        etReason.setHint(hint);
        tvCancel.setText(cancel);
        // 和InputPileNumDialog一样：弹出即显示键盘，直接赋值flags以去掉阻止输入法的标志
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Asks for the soft keyboard whenever the window gets input focus.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // Only the dim-behind effect is kept, because this assignment replaces every other window
        // flag.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        // Starts disabled because the field is empty when the dialog opens.
        tvSure.setEnabled(false);
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // For example, "   " trims to length 0 and disables sure, while " a " trims to "a" and
            // enables it. The check runs on every edit, so deleting back to blanks disables the
            // button again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 只输入空格时不能确定
                tvSure.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Either button dismisses the dialog before any callback runs. Cancel has no callback at
        // all.
        dismiss();
        if (v.getId() == R.id.tv_sure && mSure != null) {
            // The listener receives the trimmed text, so "  late  " arrives as "late". It is never
            // empty, because sure is disabled for blank input.
            mSure.onClick(etReason.getText().toString().trim());
        }
    }

    public void show(String title, String hint, String cancel) {
        this.title = title;
        this.hint = hint;
        this.cancel = cancel;
        show();
    }

    //点击监听接口
    public interface onSureClickListener {
        void onClick(String text);
    }
}
