/*
 * Lists one record's booking notes page by page from /order/list, filtered either by month or by a
 * date range. initAdapter reads the name and numeric id from the intent and builds the list
 * adapter, and getWebData assembles the query for each page. Picking dates in SelectDateAct
 * switches the filter mode, updates the date label and refreshes the list.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.BookingNoteItemAdapter;
import cn.oblavan.manager.root.ListActivity;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.IntentUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BookingNoteAct extends ListActivity {

    private ReParam rp = new ReParam();
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    /**
     * Overwritten by the picker's "fromType" result. If that extra is absent it becomes 0, and
     * then no date parameters are sent.
     */
    private int dimension = 2;//1-按起止日期查询;2-按月查询
    private String date;
    private String date_end;
    private String date_start;
    private String biao_name;
    private int biao_id;

    @Override
    public void initAdapter() {
        setFromType(1);
        headBack();
        setHeadName(R.string.booking_note);
        setHeadRightTextClick(R.string.abandoned, false);

        Intent intent = getIntent();
        biao_name = intent.getStringExtra("mapkey");
        biao_id = intent.getIntExtra("stringkey",0);

        mAdapter = new BookingNoteItemAdapter(this, biao_name,dataLists);

    }

    @Override
    public void getWebData() {
        //设置参数
        rp.clear();
        rp.put("biao_id", biao_id);
        rp.put("dimension", dimension);
        date = tvDate.getText().toString().trim();
        // The label's default text stands for the current month, so it is replaced by the current
        // month in yyyy-MM form before sending.
        if (date.equals("本月")) {
            date = DateUtil.formatNowDate("yyyy-MM");
        }
        // In month mode the label text itself is sent as both start and end, so the label must
        // hold the picked month.
        if (dimension == 2) {
            rp.put("date_start", date);
            rp.put("date_end", date);
        } else if (dimension == 1) {
            rp.put("date_start", date_start);
            rp.put("date_end", date_end);
        }
        rp.put("page", page);
        rp.put("status", 1);

        //请求网络
        doRequest("/order/list", rp, 0, "数据加载中..", true);
    }

    @Override
    public void onChildComplete(String result, int type) {

    }

    @Event({R.id.rlRight, R.id.iv_sel_date})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.rlRight:
                // The header text opens the abandoned list for the same name and id.
                IntentUtil.jump(this, AbandonBookingNoteAct.class, biao_name,biao_id);
                break;
            case R.id.iv_sel_date:
                IntentUtil.jumpForResult(this, SelectDateAct.class, 10);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
            dimension = data.getIntExtra("fromType", 0);
            if (dimension == 1) {
                date_start = data.getStringExtra("date_start");
                date_end = data.getStringExtra("date_end");
                // In range mode the label shows both ends joined by 至, but the query reads
                // date_start and date_end directly and not the label.
                date = date_start + "至" + date_end;

            } else {
                date = data.getStringExtra("date");
            }
            tvDate.setText(date);
            // The new filter takes effect through doRefresh, which queries again.
            doRefresh();
        }
    }
}
