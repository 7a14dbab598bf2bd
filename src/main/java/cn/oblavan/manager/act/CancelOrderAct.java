/*
 * Cancels one order after the user picks a reason. The reason list is shown at once from a cached
 * reply stored under "cancle", is replaced when /order/cancel_reason answers, and that reply is
 * then cached again. Choosing reason 17 reveals a text box whose trimmed text must be non-empty
 * before submit is enabled, while any other reason enables submit at once. Submit asks for
 * confirmation in a dialog, then doCancelOrder posts the order id and reason. Success closes the
 * screen.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.CancleOrderAdapter;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.root.RootApp;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 取消托运单
 */

@ContentView(R.layout.act_cancel_order)
public class CancelOrderAct extends RootActivity {

    private final int doCancelReason = 100;
    private final int doCancelOrder = 101;
    private String mOrderId;//订单编号
    /**
     * Trimmed text of the reason box, refreshed by setStrCount and read by judgeBtn and
     * doCancelOrder.
     */
    private String input = "";
    /**
     * 17 is "other reason"; it needs typed text and sends it as remark.
     */
    private String reason_id;//原因id，17:其他原因
    /**
     * The adapter is built on this list, and later changes are made to it in place, each followed
     * by notifyDataSetChanged.
     */
    private List<Map> list = new ArrayList<>();
    private CancleOrderAdapter adapter;
    private DialogUtils mDialogUtils;
    @ViewInject(R.id.lv_cancle)
    ListView lvCancle;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;
    @ViewInject(R.id.tv_clean)
    private TextView tvClean;
    @ViewInject(R.id.tv_count)
    private TextView tvCount;
    @ViewInject(R.id.et_reason)
    private EditText etReason;
    @ViewInject(R.id.ll_reason)
    private LinearLayout llReason;

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.cancel_order);

        Intent it = getIntent();
        // The order id arrives as a string extra under "mapkey".
        mOrderId = it.getStringExtra("mapkey");
        if (!getString("cancle").isEmpty()) {
            list = getLists(getString("cancle"));
        }

        adapter = new CancleOrderAdapter(this, list);
        lvCancle.setAdapter(adapter);

        ReParam rp = new ReParam();
        // come_from is always 2 for this screen's reason list.
        rp.put("come_from", 2);
        doRequest("/order/cancel_reason", rp, doCancelReason);

        initListener();
    }

    private void initListener() {
        adapter.setOnClick(new RootAdapter.onIClick() {
            @Override
            public void onClick(Map map, int position) {
                spm("以上都不是=" + map);
                reason_id = getData(map, "id");
                // Choosing 17 keeps any text typed earlier, so judgeBtn may enable submit at once.
                if (17 == UnitUtil.toInt(reason_id)) {
                    llReason.setVisibility(View.VISIBLE);
                    judgeBtn();
                    // Posted 100 ms later on the main handler, so the scroll runs after the reason
                    // box has become visible and been laid out.
                    RootApp.getMainHandle().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvCancle.setSelection(lvCancle.getBottom());
                        }
                    }, 100);
                } else {
                    llReason.setVisibility(View.GONE);
                    // Other reasons need no text, so submit is enabled even if the box still holds
                    // some.
                    btnSubmit.setEnabled(true);
                }
            }
        });

        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // setStrCount runs first so that judgeBtn sees the updated input.
                setStrCount();
                judgeBtn();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //设置文本框输入的字数
    private void setStrCount() {
        input = etReason.getText().toString().trim();
        if (input.length() != 0) {
            tvClean.setVisibility(View.VISIBLE);
        } else {
            tvClean.setVisibility(View.GONE);
        }
        // Example: typing "  late " trims to "late", and the counter shows 4/200.
        tvCount.setText(input.length() + "/200");
    }

    //根据文本框是否有输入，设置提交按钮是否可以点击
    private void judgeBtn() {
        if (input.length() > 0) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    @Override
    public void onComplete(String result, int type) {
        spm("取消托运单/接口返回：请求码type=" + type + "，接口结果=" + result);
        if (type == doCancelReason) {
            if (isSuccess(result)) {
                List<Map> lists = getLists(result);
                // Clearing first makes the fresh reasons replace the cached ones instead of being
                // appended after them.
                if (list.size() > 0) {
                    list.clear();
                }
                list.addAll(lists);
                adapter.notifyDataSetChanged();
                setString("cancle", result);
            }
        } else if (type == doCancelOrder) {
            ToastUtil.show(this, getMsg(result));
            if (isSuccess(result)) {
                finish();
            } else {
                btnSubmit.setEnabled(true);
            }
        }
    }

    @Override
    public void onFailure(String strMsg) {
        ToastUtil.show(this, strMsg);
        // Submit is re-enabled only once a reason has been picked, so a failed reason-list request
        // before any pick does not enable it.
        if (reason_id != null) {
            btnSubmit.setEnabled(true);
        }
    }

    @Event({R.id.btn_submit, R.id.tv_clean})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                showDialog();
                break;
            case R.id.tv_clean:
                etReason.setText(null);
                break;
        }

    }

    private void showDialog() {
        // The dialog is built once, on the first tap; later taps only show it again.
        if (mDialogUtils == null) {
            mDialogUtils = new DialogUtils(this);
            mDialogUtils.setData(getString(R.string.sure_cancel), "取消", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialogUtils.hideDialog();
                    doCancelOrder();
                }
            });
            mDialogUtils.initDialog();
        } else {
            mDialogUtils.showDialog();
        }
    }

    private void doCancelOrder() {
        // Kept disabled until the reply so the order cannot be cancelled twice; onComplete or
        // onFailure re-enables it.
        btnSubmit.setEnabled(false);
        ReParam rp = new ReParam();
        rp.put("order_id", mOrderId);
        rp.put("reason_id", reason_id);
        // Uses the same test as the click handler, so remark is sent only with the reason that
        // revealed the text box.
        if (17 == UnitUtil.toInt(reason_id)) {//是其他原因
            rp.put("remark", input);
        }
        doRequest("/order/cancel", rp, doCancelOrder, "加载中...", true);
    }


}
