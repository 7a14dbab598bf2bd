/*
 * Lists order records for one biao, filtered by a status and a date, on top of ListFragment's
 * paging and refresh flow. getWebData rebuilds the request to /order/list from the biao id, the
 * current page, the status and the date mode. The date picker (SelectDateAct, request code 10)
 * returns either a single month or a start/end range. The result updates the label and triggers
 * doRefresh. Tapping a row opens the record detail, with the biao name added to the row's map.
 */
package cn.oblavan.manager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.OrderRecordDetailAct;
import cn.oblavan.manager.act.SelectDateAct;
import cn.oblavan.manager.adapters.OrderRecordAdapter;
import cn.oblavan.manager.root.ListFragment;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.IntentUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderListFragment extends ListFragment {

    @ViewInject(R.id.tv_date)
    private TextView tvDate;

    /**
     * Copied from the arguments in initAdapter: biao_id is sent with every request, and biao_name
     * is added to the clicked row's map.
     */
    private String biaoId;
    private String biao_name;
    /**
     * 2 means a single month read from the date label; 1 means the explicit start/end range
     * returned by the picker.
     */
    private int dimension = 2;
    private int mStatus = 1;

    private ReParam rp = new ReParam();

    /**
     * Stays false until the first onResume, so the first resume does not refresh; every later
     * resume reloads the list.
     */
    private boolean isFirst;

    private String date_start;
    private String date_end;

    private String date = "";

    @Override
    public void initAdapter() {
        setTitleNoVis();
        setFromType(1);
        // Arguments must be present here. The fragment reads biao_id, biao_name and status from
        // them.
        Bundle bundle = getArguments();
        biaoId = bundle.getString("biao_id");
        biao_name = bundle.getString("biao_name");
        mStatus = bundle.getInt("status");
        mAdapter = new OrderRecordAdapter(getActivity(), dataLists);
        initListener();
    }

    private void initListener() {
        mAdapter.setOnClick(new RootAdapter.onIClick() {
            @Override
            public void onClick(Map map, int pos) {
                // biao_name is written into the clicked row's own map before that map is passed on
                // to OrderRecordDetailAct.
                map.put("biao_name", biao_name);
                IntentUtil.jump(getActivity(), OrderRecordDetailAct.class, map);
            }
        });
    }

    @Override
    public void getWebData() {
        // Parameters are rebuilt on every call, so bounds from an earlier date mode do not linger.
        rp.clear();
        rp.put("biao_id", biaoId);
        rp.put("dimension", dimension);
        date = tvDate.getText().toString().trim();
        // The label's initial text 本月 is replaced by the current month in yyyy-MM form before it
        // is sent.
        if (date.equals("本月")) {
            date = DateUtil.formatNowDate("yyyy-MM");
        }
        // In month mode both bounds get the same yyyy-MM value; in range mode the picked bounds
        // are sent. Any other dimension, such as 0 from a missing extra, sends no date bounds.
        if (dimension == 2) {
            rp.put("date_start", date);
            rp.put("date_end", date);
        } else if (dimension == 1) {
            rp.put("date_start", date_start);
            rp.put("date_end", date_end);
        }
        rp.put("page", page);
        rp.put("status", mStatus);
        doRequest("/order/list", rp, 0, "数据加载中..", true);
    }

    @Override
    public void onChildComplete(String result, int tag) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecordRunningFragment");
        if (isFirst) {
            doRefresh();
        }
        isFirst = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecordRunningFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(value = R.id.iv_sel_date)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sel_date:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectDateAct.class);
                startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the date picker started from iv_sel_date.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (data != null) {
                dimension = data.getIntExtra("fromType", 0);
                if (dimension == 1) {
                    date_start = data.getStringExtra("date_start");
                    date_end = data.getStringExtra("date_end");
                    // The range is shown as start 至 end. The label is only read back in month
                    // mode, so this text is never sent.
                    date = date_start + "至" + date_end;
                } else {
                    date = data.getStringExtra("date");
                }
                tvDate.setText(date);
                doRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
