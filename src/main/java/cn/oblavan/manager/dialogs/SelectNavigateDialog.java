/*
 * Lets the user pick a navigation app from a radio group and saves the chosen label under the
 * preference key "navigate". Each change in the radio selection copies the checked button's text
 * into selectedNavigate. The once and always actions both write that value to SharedPreUtil, call
 * their own listener if one is set, and then dismiss. The close icon dismisses without saving
 * anything.
 */
package cn.oblavan.manager.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.utils.SharedPreUtil;

public class SelectNavigateDialog extends AlertDialog implements View.OnClickListener {

    private RadioGroup rgThree;
    /**
     * This label is what gets saved if the user confirms without ever changing the radio
     * selection.
     */
    private String selectedNavigate = "高德导航";
    private onOnceListener mOnceListener;
    private onAlwaysListener mListener;
    private Context context;

    public SelectNavigateDialog(Context context) {
        // Uses the custom_dialog style rather than the default alert appearance.
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    public void setOnOnceClickListener(onOnceListener listener) {
        this.mOnceListener = listener;
    }

    public void setOnAlwaysClickListener(onAlwaysListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_navi);
        TextView title = (TextView) findViewById(R.id.title);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        TextView tvOnce = (TextView) findViewById(R.id.tv_once);
        TextView tvAlways = (TextView) findViewById(R.id.tv_always);
        rgThree = (RadioGroup) findViewById(R.id.rg_three);

        ivClose.setOnClickListener(this);
        tvOnce.setOnClickListener(this);
        tvAlways.setOnClickListener(this);

        // The change listener is attached only after setContentView, because rgThree is null until
        // then.
        initListten();
    }

    private void initListten() {

        // Every selection change copies the checked button's label into selectedNavigate.
        rgThree.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                selectRadioBtn();
            }
        });

    }

    private void selectRadioBtn() {

        // Finds the checked button by its id so that its visible label, not the id, is what gets
        // stored.
        int checkedRadioButtonId = rgThree.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) findViewById(checkedRadioButtonId);
        selectedNavigate = radioButton.getText().toString();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_once:
                // The preference is written before the listener runs, so a listener that reads
                // "navigate" sees the new value.
                SharedPreUtil.putString(context, "navigate", selectedNavigate);
                if (mOnceListener != null) {
                    mOnceListener.onOnceClick();
                }
                dismiss();
                break;
            case R.id.tv_always:
                // This writes the same key and value as the once branch; the two actions differ
                // only in which listener is called.
                SharedPreUtil.putString(context, "navigate", selectedNavigate);

                if (mListener != null) {
                    mListener.onAlwaysClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }


    // 点击
    public interface onOnceListener {
        void onOnceClick();
    }

    public interface onAlwaysListener {
        void onAlwaysClick();
    }
}
