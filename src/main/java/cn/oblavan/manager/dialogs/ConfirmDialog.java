/*
 * Shows a message with a fixed cancel label and a caller-chosen confirm label, and calls
 * onConfirmListener only when confirm is tapped. show(content, confirm) stores both texts and
 * opens the dialog, and onCreate then copies them into the views.
 */
package cn.oblavan.manager.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.oblavan.manager.R;

/**
 * 提示确认框：一段提示文字，取消和确认两个按钮
 */
public class ConfirmDialog extends AlertDialog implements View.OnClickListener {

    private String content;
    private String confirm;
    /**
     * May be null; then confirm only closes the dialog.
     */
    private onConfirmListener mListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
    }

    public void setOnConfirmClickListener(onConfirmListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        TextView title = (TextView) findViewById(R.id.title);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvSure = (TextView) findViewById(R.id.tv_sure);
        // The texts are applied only here, and the framework runs onCreate on the first show only.
        // Reusing an instance with new texts therefore keeps the first ones.
        title.setText(content);
        tvCancel.setText(R.string.cancel);
        tvSure.setText(confirm);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first; cancel does nothing else.
        dismiss();
        // 监听在show()之后才设置，所以点击时再取
        if (v.getId() == R.id.tv_sure && mListener != null) {
            mListener.onConfirmClick();
        }
    }

    /**
     * @param content 提示内容
     * @param confirm 确认按钮文字
     */
    public void show(String content, String confirm) {
        this.content = content;
        this.confirm = confirm;
        show();
    }

    public interface onConfirmListener {
        void onConfirmClick();
    }
}
