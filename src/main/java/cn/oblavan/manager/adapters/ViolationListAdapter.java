/*
 * Feeds a sticky-header list of violation rows grouped by violation date. Each body row shows the
 * car number, violation number and status text. Each header shows its row's date formatted by
 * month, how many rows share that date, and two tap targets that report the row position.
 * Everything reads monthList, which starts as the constructor's list and grows through setItems.
 * StickyListHeaders starts a new header whenever adjacent rows have different header ids, so rows
 * with equal dates need to be next to each other to share one header.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.ViolationBean;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ViolationListAdapter extends RootAdapter<ViolationBean.DataBean.RowsBean> implements StickyListHeadersAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list object, so setItems appends
     * into that same list.
     */
    private List<ViolationBean.DataBean.RowsBean> monthList = new ArrayList<>();

    public ViolationListAdapter(Context context, List<ViolationBean.DataBean.RowsBean> list) {
        super(context, list);
        this.context = context;
        this.monthList = list;
    }

    /**
     * Appends to the end without removing duplicates, then asks the list to redraw.
     */
    public void setItems(List<ViolationBean.DataBean.RowsBean> list){
        monthList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return monthList.size();
    }

    @Override
    public ViolationBean.DataBean.RowsBean getItem(int i) {
        return monthList.get(i);
    }

    @Override
    public long getHeaderId(int i) {
        // Rows share a header when their violation dates convert to the same integer through
        // UnitUtil.toInt.
        return UnitUtil.toInt(monthList.get(i).getViolation_date());
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        BodyHolder bodyHolder = null;
        // A holder is created once per inflated row and stored as the tag, so recycled rows skip
        // the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_violation, viewGroup, false);
            bodyHolder = new BodyHolder(convertView);
            convertView.setTag(bodyHolder);
        } else {
            bodyHolder = (BodyHolder) convertView.getTag();
        }

        ViolationBean.DataBean.RowsBean bean = monthList.get(i);

        bodyHolder.tv_car_num.setText(bean.getCar_number());

        String sn = bean.getSN();
        // An empty SN is shown as "无".
        if (TextUtil.isEmpty(sn)){
            sn = "无";
        }
        bodyHolder.tv_violation_sn.setText(sn);

        int status = bean.getStatus();
        // Statuses 0, 2 and 1 each set a text and a colour. Any other status leaves the previous
        // colour on a recycled row.
        if (status == 0){
            bodyHolder.tv_status.setText("未处理");
            bodyHolder.tv_status.setTextColor(context.getResources().getColor(R.color.red_dot));
        }else if (status == 2){//申辩中
            bodyHolder.tv_status.setText(R.string.vio_up);
            bodyHolder.tv_status.setTextColor(context.getResources().getColor(R.color.line_blue));
        }else if (status == 1){
            bodyHolder.tv_status.setText("已处理");
            bodyHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_green_low));
        }

        // This overwrites the text set above with the bean's own status text, so the branches
        // above end up deciding only the colour.
        bodyHolder.tv_status.setText(bean.getStatus_text());


        return convertView;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeadHolder headHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.violation_list_head, viewGroup, false);
            headHolder = new HeadHolder(view);
            view.setTag(headHolder);
        } else {
            headHolder = (HeadHolder) view.getTag();
        }

        // The header for position i takes its month from that row's violation date.
        String date = DateUtil.dateForMonth(monthList.get(i).getViolation_date());

        headHolder.tv_date.setText(date);

        // The date text and the select area both report an empty string and position i to
        // monItemClick. monItemClick is inherited and may be null, hence the check.
        headHolder.tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monItemClick != null){
                    monItemClick.onClick("",i);
                }
            }
        });

        headHolder.ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monItemClick != null){
                    monItemClick.onClick("",i);
                }
            }
        });

        // Counts every row whose date string equals this row's. For example, three rows with the
        // same date give "共3条违章". The whole list is scanned on each header bind.
        int count = 0;
        for (ViolationBean.DataBean.RowsBean row : monthList) {
            count += row.getViolation_date().equals(monthList.get(i).getViolation_date()) ? 1 : 0;
        }
        headHolder.tv_vio_count.setText("共" + count + "条违章");

        return view;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Caches the three body views found in a freshly inflated row.
     */
    class BodyHolder {

        private TextView tv_car_num;
        private TextView tv_violation_sn;
        private TextView tv_status;

        public BodyHolder(View view) {
            tv_car_num = view.findViewById(R.id.tv_car_num);
            tv_violation_sn = view.findViewById(R.id.tv_violation_sn);
            tv_status = view.findViewById(R.id.tv_status);
        }

    }


    /**
     * Caches the select area, date text and count text of a freshly inflated header.
     */
    class HeadHolder {

        private LinearLayout ll_select;
        private TextView tv_date;
        private TextView tv_vio_count;

        public HeadHolder(View view) {
            ll_select = view.findViewById(R.id.ll_select);
            tv_date = view.findViewById(R.id.tv_date);
            tv_vio_count = view.findViewById(R.id.tv_vio_count);
        }

    }

}
