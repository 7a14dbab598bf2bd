/*
 * Lets the user choose a navigation app from a radio group and returns the chosen button's label
 * to the caller as the navigate extra. The setNavigate field holds the current choice as a label
 * string. initData preselects the button whose label equals the stored navigate preference, and
 * the group listener then keeps the field in sync and enables the confirm button. On confirm, a
 * choice of Gaode or Baidu whose app is not installed shows a dialog that offers its store page.
 * In that case no result is returned and the screen stays open.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.SharedPreUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.RadioButtonPlus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_set_navi)
public class SetNavigateAct extends RootActivity {

    @ViewInject(R.id.rg_four)
    private RadioGroup rgFour;
    @ViewInject(R.id.btn_sure)
    private Button btnSure;
    @ViewInject(R.id.rb_select_bd)
    private RadioButtonPlus rb_select_bd;
    @ViewInject(R.id.rb_select_gd)
    private RadioButtonPlus rb_select_gd;
    @ViewInject(R.id.rb_remind)
    private RadioButtonPlus rb_remind;
    /**
     * 获取导航的类型
     */
    private String setNavigate = "abc";

    private DialogUtils mDialogBai;
    private DialogUtils mDialogGao;

    @Override
    public void initData() {
        setHeadName(R.string.set_navigate);
        // Preselection happens only when a non-empty navigate preference is stored; otherwise no
        // button starts checked.
        if (SharedPreUtil.getString(this, "navigate")!=null && !SharedPreUtil.getString(this, "navigate").isEmpty()){
            String navigate= SharedPreUtil.getString(this, "navigate");
            // Each setCheck call overwrites setNavigate with that button's label. After all three
            // calls it holds rb_remind's label until the group listener runs.
            setCheck(rb_select_gd,navigate);
            setCheck(rb_select_bd,navigate);
            setCheck(rb_remind,navigate);

        }
        // The listener is registered after the preselection, so checking a button there neither
        // fires selectRadioBtn nor enables btnSure.
        initListten();
    }

    /**
     * Checks radio only when its label text equals the stored value exactly. Matching is by label,
     * so labels and stored values must stay identical.
     */
    private void setCheck(RadioButton radio,String navigate) {
        setNavigate =radio.getText().toString();
        if (navigate.equals(setNavigate)){
            radio.setChecked(true);
        }
    }

    private void initListten() {
        rgFour.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any change of choice re-reads the checked button's label and unlocks the confirm
                // button.
                selectRadioBtn();
                btnSure.setEnabled(true);
            }
        });

    }

    /**
     * 判断选择的是那个radiobutton
     */
    private void selectRadioBtn() {
        RadioButton radioButton = (RadioButton) findViewById(rgFour.getCheckedRadioButtonId());
        setNavigate = radioButton.getText().toString();
    }

    @Override
    public void onFailure(String message) {
        ToastUtil.show(this, message);
    }

    @Event({R.id.btn_sure, R.id.rlLeft})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // The choice is compared to fixed label strings. Only these two labels trigger the
                // installed-app check.
                if (setNavigate.equals("高德导航")) {
                    if (!IntentUtil.haveGaodeMap(this)) {
                        // The dialog is built and initialised on first need, then reused with
                        // showDialog. Its click handler therefore always refers to the same
                        // instance.
                        if (mDialogGao == null) {
                            mDialogGao = new DialogUtils(this);
                            mDialogGao.setData(getString(R.string.install_gao), "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialogGao.hideDialog();
                                    // A market: URI asks any installed store app to open the
                                    // listing for that package. resolveActivity returning null
                                    // means no app can handle it, and startActivity is skipped to
                                    // avoid ActivityNotFoundException.
                                    Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    if (it.resolveActivity(getPackageManager()) != null) {
                                        startActivity(it);
                                    }
                                }
                            });
                            mDialogGao.initDialog();
                        } else {
                            mDialogGao.showDialog();
                        }
                        // Returning here leaves the screen open with no result, so the caller
                        // keeps its previous value.
                        return;
                    }
                }else if (setNavigate.equals("百度导航")){
                    if (!IntentUtil.haveBaiduMap(this)){
                        if (mDialogBai==null){
                            mDialogBai = new DialogUtils(this);
                            mDialogBai.setData(getString(R.string.install_bai), "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialogBai.hideDialog();
                                    Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    if (it.resolveActivity(getPackageManager()) != null) {
                                        startActivity(it);
                                    }
                                }
                            });
                            mDialogBai.initDialog();
                        }else {
                            mDialogBai.showDialog();
                        }
                        return;
                    }
                }
                // Reached for an installed Gaode or Baidu app and for every other label. The label
                // itself is the value sent back.
                Intent intent = new Intent();
                intent.putExtra("navigate", setNavigate);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.rlLeft:
                // Finishes without a result, so the caller receives null data. Execution falls
                // through to default, which only breaks.
                finish();
                default:
                    break;
        }
    }

    @Override
    public void onComplete(String result, int type) {

    }
}
