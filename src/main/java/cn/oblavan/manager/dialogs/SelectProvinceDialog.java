/*
 * Shows a full-screen bottom popup holding a grid of province labels for choosing a licence-plate
 * prefix. Tapping a cell reaches the adapter's item-click callback, which initListener wires to
 * forward the name to OnProvinceSelected and close the popup. changeState sets the highlighted
 * name and rebinds the grid, so the matching cell appears checked. isOpen is set by showDialog and
 * cleared by closeDialog and by the dismiss listener, so every close path resets it.
 */
package cn.oblavan.manager.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;

import java.util.List;

/**
 * 输入车牌号的下拉选择框
 */
public class SelectProvinceDialog {
    /**
     * The list is handed straight to the adapter, so its order is the order of the grid cells.
     */
    private List<String> provinces;
    private Activity mContext;
    private boolean isOpen = false;
    private PopupWindow popupWindow;
    private GridView mGvProvince;
    private DestSelectorAdapter mAdapter;
    private String selectedName;
    private OnProvinceSelected mProvinceSelected;

    public SelectProvinceDialog(Activity context, List<String> provinces) {
        this.provinces = provinces;
        this.mContext = context;
        initViews(context);
    }

    private void initViews(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_province_keyboard, null);
        mGvProvince = (GridView) view.findViewById(R.id.gv_province);
        mAdapter = new DestSelectorAdapter(context, provinces);
        mGvProvince.setAdapter(mAdapter);

        popupWindow = new PopupWindow(context);
        // A translucent black backdrop with alpha 0x50. PopupWindow needs a background for outside
        // touches to dismiss it.
        ColorDrawable dw = new ColorDrawable(0x50000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Filling the whole screen means taps outside the grid land on the root view, which
        // dismisses the popup.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popuStyle);
        // Catches dismissals from outside touches and the back key, which bypass closeDialog.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isOpen = false;
            }
        });
        initListener();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void initListener() {
        mAdapter.setOnItemClick(new RootAdapter.onItemClick() {
            @Override
            public void onClick(String name, int position) {
                if (mProvinceSelected != null) {
                    mProvinceSelected.selected(name);
                }
                closeDialog();
            }
        });
    }

    public void showDialog(View anchor) {
        if (popupWindow != null) {
            // Anchored at the bottom of the anchor's window; update() applies any changed popup
            // settings to the shown window.
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        }
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        // Forces the activity window back to fully opaque.
        lp.alpha = 1f;
        mContext.getWindow().setAttributes(lp);
        // isOpen becomes true even when popupWindow is null and nothing was shown.
        isOpen = true;
    }

    public void closeDialog() {
        try {
            // If dismiss throws, the popup reference is dropped. After that showDialog no longer
            // shows anything.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            popupWindow = null;
        }
        isOpen = false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOnProvinceSelected(OnProvinceSelected selected) {
        this.mProvinceSelected = selected;
    }

    /**
     * Only the cell whose text equals name is checked on rebind; passing null leaves every cell
     * unchecked.
     */
    public void changeState(String name) {
        this.selectedName = name;
        mAdapter.notifyDataSetChanged();
    }


    private class DestSelectorAdapter extends RootAdapter<String> {

        public DestSelectorAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getV(R.layout.item_province);
            }
            RadioButton mRb = (RadioButton) getH(view, R.id.rb_province);
            final String data = getItem(position);
            mRb.setText(data);
            // Both branches are needed because grid views are recycled, and a reused RadioButton
            // would otherwise keep its old checked state.
            if (selectedName != null && selectedName.equals(data)) {
                mRb.setChecked(true);
            } else {
                mRb.setChecked(false);
            }
            // A fresh listener is bound on each getView so that it captures this cell's data and
            // position.
            mRb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (monItemClick != null) {
                        monItemClick.onClick(data, position);
                    }
                    // initListener's callback has already closed the popup, so the isShowing guard
                    // in closeDialog skips this second dismiss.
                    closeDialog();
                }
            });
            return view;
        }
    }

    public interface OnProvinceSelected {
        void selected(String province);
    }
}
