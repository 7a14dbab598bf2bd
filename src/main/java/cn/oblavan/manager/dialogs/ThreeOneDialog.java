/*
 * Shows a full-screen popup with up to four option rows and a cancel button, anchored at the
 * bottom or below a view. The constructor chosen decides which rows exist: up and down are always
 * laid out, and the two and three rows appear only when their text is non-null. A click on any
 * option first closes the popup and then calls the matching OnItemListeners method, while cancel
 * only closes it. setOnItemListeners must be called before an option is tapped, because onClick
 * calls the listener without a null check. setTitle also controls whether outside touches dismiss
 * the popup.
 */
package cn.oblavan.manager.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.oblavan.manager.R;

/**
 * 3选1的弹窗
 */
public class ThreeOneDialog implements View.OnClickListener {
    private PopupWindow popupWindow;
    private TextView tvTitle;
    private TextView tvUp;
    private TextView tvDown;
    private TextView tvTwo;
    private TextView tvThree;
    /**
     * Mirrors the outside-touchable setting; it is true from construction until setTitle changes
     * it.
     */
    private boolean isTouch = true;
    private OnItemListeners mOnItemListeners;
    private String up;
    private String down;
    private String two;
    private String three;

    public ThreeOneDialog(Context context) {
        init(context);
    }

    /**
     * Fields are assigned before init because init copies them into the views. With this
     * constructor, the two and three rows are hidden.
     */
    public ThreeOneDialog(Context context, String top, String below) {
        this.up = top;
        this.down = below;
        init(context);
    }

    /**
     * Only the second row is added, so a three-option popup shows up, two and down.
     */
    public ThreeOneDialog(Context context, String top, String centor, String below) {
        this.up = top;
        this.two = centor;
        this.down = below;
        init(context);
    }
    /**
     * Fills all four rows in display order: up, two, three, down.
     */
    public ThreeOneDialog(Context context, String top, String two,String three, String below) {
        this.up = top;
        this.two = two;
        this.three = three;
        this.down = below;
        init(context);
    }

    /**
     * Dereferences popupWindow directly, so it assumes closeDialog has not nulled it.
     */
    public void disMiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_three_one, null);
        // 初始化
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvUp = (TextView) view.findViewById(R.id.tv_up);
        tvUp.setText(up);
        tvUp.setOnClickListener(this);
        tvTwo = (TextView) view.findViewById(R.id.tv_two);
        // A click listener is attached only to a visible row, so a hidden row can never fire
        // tvTwo.
        if (two!=null){
            tvTwo.setText(two);
            tvTwo.setVisibility(View.VISIBLE);
            tvTwo.setOnClickListener(this);
        }else{
            tvTwo.setVisibility(View.GONE);
        }
        tvThree= (TextView) view.findViewById(R.id.tv_three);
        // Same rule as the two row: null text hides the row and leaves it without a click
        // listener.
        if (three!=null){
            tvThree.setText(three);
            tvThree.setVisibility(View.VISIBLE);
            tvThree.setOnClickListener(this);
            }else{
            tvThree.setVisibility(View.GONE);
        }
        tvDown = (TextView) view.findViewById(R.id.tv_down);
        tvDown.setOnClickListener(this);
        tvDown.setText(down);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        //初始化弹框
        popupWindow = new PopupWindow(context);
        // A translucent backdrop with alpha 0x50; PopupWindow needs a background drawable for
        // outside-touch dismissal.
        ColorDrawable dw = new ColorDrawable(0x50000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setTouchable(true);
        // isTouch is still true here, so outside touches dismiss until setTitle passes false.
        popupWindow.setOutsideTouchable(isTouch);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popuStyle_light_in_out);
        // Tapping the dimmed area of the full-screen content view dismisses the popup, whatever
        // isTouch is set to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each option branch closes the popup before calling back, so the callback runs with the
        // popup already gone.
        switch (v.getId()) {
            case R.id.tv_up:
                closeDialog();
                mOnItemListeners.tvUp();
                break;
            case R.id.tv_two:
                closeDialog();
                mOnItemListeners.tvTwo();
                break;
            case R.id.tv_three:
                closeDialog();
                mOnItemListeners.tvThree();
                break;
            case R.id.tv_down:
                closeDialog();
                mOnItemListeners.tvDown();
                break;
            case R.id.btn_cancel:
                closeDialog();
                break;
        }
    }

    //设置各个按钮上的文字
    public void setTitle(String title, boolean isTouch) {
        tvTitle.setText(title);
        this.isTouch = isTouch;
        popupWindow.setOutsideTouchable(isTouch);
    }

    /**
     * The top row's text and visibility are set together; passing false hides the row but keeps
     * its click listener.
     */
    public void setTopTitle(String titleStr, boolean isVis) {
        tvUp.setText(titleStr);
        setVision(tvUp, isVis);
    }

    public void setBottomTitle(String name, boolean isVis) {
        tvDown.setText(name);
        setVision(tvDown, isVis);
    }


    /**
     * GONE rather than INVISIBLE, so a hidden row also gives up its space in the layout.
     */
    private void setVision(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 在底部显示弹窗
     */
    public void showAtLocation(View anchor) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            // update() pushes any settings changed since construction, such as outside
            // touchability, to the shown window.
            popupWindow.update();
        }
    }


    /**
     * 在控件下方显示弹窗
     */
    public void showAsDropDown(View anchor) {
        if (popupWindow != null) {
            // The popup is placed directly under the anchor view, using the same full-screen size
            // as the bottom variant.
            popupWindow.showAsDropDown(anchor);
            popupWindow.update();
        }
    }

    /**
     * 关闭弹窗
     */
    private void closeDialog() {
        // If dismiss throws, popupWindow becomes null. disMiss and isShow dereference it without a
        // check.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            popupWindow = null;
        }
    }

    //点击监听接口
    public interface OnItemListeners {
        /**
         * All four methods must be implemented, even for rows the chosen constructor hides, which
         * are then never called.
         */
        void tvUp();

        void tvTwo();

        void tvThree();

        void tvDown();
    }

    // 点击监听的设置方法
    public void setOnItemListeners(OnItemListeners onItemListeners) {
        this.mOnItemListeners = onItemListeners;
    }
}
