/*
 * Builds and shows a two-button dialog from the dialog_public_item layout. Callers first store the
 * text and the confirm listener with a setData overload, then call initDialog or
 * dialogCancleSure2, which read those fields when creating the Dialog. The cancel button always
 * dismisses the dialog through hideDialog. The confirm button runs only the stored listener.
 * showDialog, hideDialog and setText act on whatever the last build call created, so setText
 * before any build call throws NullPointerException on the null view.
 */
package cn.oblavan.manager.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;

/**
 * 常用dialog
 */
public class DialogUtils {
    private Dialog dialog;
    private TextView tv_content, tv_alarm, dialog_button_cancel;
    private LinearLayout ll_alarm;
    private Context context;
    private TextView dialog_button_finish;
    /**
     * Only initDialog reads this flag; dialogCancleSure2 always allows closing by a touch outside
     * the dialog.
     */
    private boolean mDismiss = true; //true  点击空白处可以取消

    private String cancel;
    private String finish;
    private String content;
    private String alarm;
    private View.OnClickListener onClickListener;

    public DialogUtils(Context context) {
        this.context = context;
    }

    public DialogUtils(Context context, boolean dismiss) {
        this.context = context;
        mDismiss = dismiss;
    }

    /**
     * 公共样式
     */
    public void initDialog() {
        // Each call makes a new Dialog and overwrites the field, so showDialog and hideDialog
        // afterwards reach only the newest one.
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(mDismiss);//true  点击空白处可以取消
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_public_item);
        tv_content = (TextView) window.findViewById(R.id.tv_content);
        ll_alarm = (LinearLayout) window.findViewById(R.id.ll_alarm);
        tv_alarm = (TextView)  window.findViewById(R.id.tv_alarm);

        // content passes through TextUtil.getCharSequence here, while dialogCancleSure2 sets it as
        // a plain string.
        tv_content.setText(TextUtil.getCharSequence(content));

        // The alarm row shows only when the five-argument setData stored a non-null alarm. The
        // four-argument overload leaves any earlier alarm value in place.
        if (alarm!=null){
            tv_alarm.setText(alarm);
            ll_alarm.setVisibility(View.VISIBLE);
        }else {
            ll_alarm.setVisibility(View.GONE);
        }

        dialog_button_cancel = (TextView) window.findViewById(R.id.dialog_button_cancel);
        View view_line = window.findViewById(R.id.view_line);
        dialog_button_finish = (TextView) window.findViewById(R.id.dialog_button_finish);

        // With no cancel text, the cancel button and its divider are hidden and the confirm button
        // takes the single-button background.
        if (cancel == null || cancel.isEmpty()) {
            dialog_button_cancel.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            dialog_button_finish.setBackgroundResource(R.drawable.dialog_btn_sure);
        } else {
            dialog_button_cancel.setText(cancel);
        }

        dialog_button_finish.setText(finish);
        dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
        // The listener comes straight from setData; a null one leaves the confirm button with no
        // click action.
        dialog_button_finish.setOnClickListener(onClickListener);
        dialog.show();
    }

    /**
     * 公共样式
     */
    public void dialogCancleSure2() {
        // Uses the same layout as initDialog but sets no button texts, has no alarm row handling
        // and does not hide an empty cancel button, so those views keep what the layout defines.
        dialog = new Dialog(context, R.style.custom_dialog);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);//true  点击空白处可以取消
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_public_item);
        tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText(content);
        dialog_button_cancel = (TextView) window.findViewById(R.id.dialog_button_cancel);
        dialog_button_finish = (TextView) window.findViewById(R.id.dialog_button_finish);
        dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });
        dialog_button_finish.setOnClickListener(onClickListener);
        dialog.show();
    }

    public void showDialog() {
        if (dialog != null)
            dialog.show();
    }

    public void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void setText(String content) {
        tv_content.setText(content);
    }

    /**
     * Values are only stored for the next build call; an already shown dialog is not updated.
     */
    public void setData(String content, String cancel, String finish, View.OnClickListener onClickListener) {
        this.cancel = cancel;
        this.finish = finish;
        this.content = content;
        this.onClickListener = onClickListener;
    }

    public void setData(String content, String alarm, String cancel, String finish, View.OnClickListener onClickListener) {
        this.content = content;
        this.alarm = alarm;
        this.cancel = cancel;
        this.finish = finish;
        this.onClickListener = onClickListener;
    }
}
