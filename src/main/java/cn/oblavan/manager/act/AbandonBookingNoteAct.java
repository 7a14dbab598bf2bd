/*
 * Lists abandoned booking notes for one task, paged through the ListActivity base and filtered by
 * a week range or a month. initAdapter reads the task name and id from the launching intent.
 * getWebData posts them with the date filter, the page and status 0 to /order/list. The date
 * picker's result changes the filter and refreshes the list.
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

@SuppressWarnings("all")
/**
 * 废弃预约条
 */
public class AbandonBookingNoteAct extends ListActivity {

    private ReParam rp = new ReParam();

    @Override
    public void initAdapter() {
        setFromType(1);
        headBack();
        setHeadName(R.string.abandon_booking_note);
        Intent intent = getIntent();
        // The extras "mapkey" and "stringkey" carry the task name and id; a missing id becomes 0.
        biao_name = intent.getStringExtra("mapkey");
        biao_id = intent.getIntExtra("stringkey", 0);
        mAdapter = new BookingNoteItemAdapter(this, biao_name, dataLists);
        mAdapter.setFromType(2);
    }

    @Override
    public void getWebData() {
        rp.clear();
        rp.put("biao_id", biao_id);
        rp.put("dimension", dimension);
        date = tvDate.getText().toString().trim();
        // The label "本月" stands for the current month and is replaced by today's date formatted as
        // yyyy-MM before sending.
        if (date.equals("本月")) {
            date = DateUtil.formatNowDate("yyyy-MM");
        }
        // Month mode sends the same value as both start and end; week mode sends the range saved
        // from the picker; any other dimension sends no dates.
        if (dimension == 2) {
            rp.put("date_start", date);
            rp.put("date_end", date);
        } else if (dimension == 1) {
            rp.put("date_start", date_start);
            rp.put("date_end", date_end);
        }
        rp.put("page", page);
        rp.put("status", 0);
        doRequest("/order/list", rp, 0, "数据加载中..", true);
    }

    @Override
    public void onChildComplete(String result, int code) {

    }

    //类型选择
    private int dimension = 2;//1按周2按月
    private String date, date_start, date_end;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    private String biao_name;
    private int biao_id;

    @Event(R.id.iv_sel_date)
    private void onEventClick(View view) {
        if (view.getId() == R.id.iv_sel_date) {
            IntentUtil.jumpForResult(this, SelectDateAct.class, 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        // A missing fromType becomes 0, which matches neither branch in
                        // getWebData. In week mode the label shows the range, e.g. start A and end
                        // B display as "A至B", while getWebData sends date_start and date_end
                        // rather than the label.
                        dimension = data.getIntExtra("fromType", 0);
                        if (dimension == 1) {
                            date_start = data.getStringExtra("date_start");
                            date_end = data.getStringExtra("date_end");
                            date = date_start + "至" + date_end;
                        } else {
                            date = data.getStringExtra("date");
                        }
                        tvDate.setText(date);
                        doRefresh();
                    }
                    break;
            }
        }
    }

}
