/*
 * Renders each RouteItemBean of an order's route as one row of a vertical timeline. Each row has a
 * coloured, labelled circle chosen by the item type, a title, the address, the completion time
 * and, when receipts exist, a picture strip. The callback given to setPictureClickCallback is
 * handed to each row's MessagePicturesLayout whenever a row is bound. mEditMode decides which flag
 * the strip is built with.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.ReceiptList;
import cn.oblavan.manager.entity.RouteItemBean;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.wight.CusCircle;
import cn.oblavan.manager.wight.MessagePicturesLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderRouteAdapter extends RootAdapter<RouteItemBean> {

    private Context mContext;

    private static final int MYLIVE_MODE_CHECK = 0;

    /**
     * Picks the last argument of MessagePicturesLayout.set: 0 passes false and 1 passes true. Any
     * other value skips set but still makes the strip visible.
     */
    int mEditMode = MYLIVE_MODE_CHECK;

    private MessagePicturesLayout.Callback mCallback;

    public OrderRouteAdapter(Context context, List<RouteItemBean> list) {
        super(context, list);
        mContext = context;
    }

    /**
     * Returns this so the call can be chained after the constructor. The callback is only applied
     * when a row is bound, so rows already on screen pick it up on their next bind.
     */
    public OrderRouteAdapter setPictureClickCallback(MessagePicturesLayout.Callback callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused without reset, so each piece of row state below is set again on
        // every bind.
        if (view == null) {
            view = getV(R.layout.item_order_route);
        }

        CusCircle ci_status = getH(view, R.id.cc_status);
        ImageView iv_line = getH(view, R.id.iv_line);

        TextView tv_title = getH(view, R.id.tv_title);
        TextView tv_address_detail = getH(view, R.id.tv_address_detail);

        MessagePicturesLayout mpl_pictures = getH(view, R.id.mpl_pictures);
        mpl_pictures.setCallback(mCallback);

        TextView tv_date = getH(view, R.id.tv_date);

        RouteItemBean data = getItem(i);

        int type = data.getType();
        // Type 8 is a red circle with a fixed title, and types 2 and 1 use the linker as the
        // title. Types 5 and 3 use fixed titles. Any other type sets neither the circle nor the
        // title, so a recycled row keeps what it showed before.
        if (type == 8) {
            ci_status.setText("完");
            ci_status.setCircleColor(mContext.getResources().getColor(R.color.red_dot));
            tv_title.setText("已完成");
        } else if (type == 2) {
            ci_status.setText("卸");
            ci_status.setCircleColor(mContext.getResources().getColor(R.color.text_color_blue));
            tv_title.setText(data.getLinker());
        } else if (type == 1) {
            ci_status.setText("提");
            ci_status.setCircleColor(mContext.getResources().getColor(R.color.yellow));
            tv_title.setText(data.getLinker());
        } else if (type == 5) {
            ci_status.setText("仓");
            ci_status.setCircleColor(mContext.getResources().getColor(R.color.purple));
            tv_title.setText("到仓");
        } else if (type == 3) {
            ci_status.setText("出");
            ci_status.setCircleColor(mContext.getResources().getColor(R.color.text_green));
            tv_title.setText("出车");
        }

        int count = getCount();
        // The connector line is hidden only on the last row. For example, with 4 items only the
        // row at i = 3 hides it, so the timeline ends at the final node.
        if (count == i + 1) {
            iv_line.setVisibility(View.INVISIBLE);
        } else {
            iv_line.setVisibility(View.VISIBLE);
        }

        tv_address_detail.setText(data.getAddress_detail());
        // Concatenating with an empty string turns the completion time into the text that
        // DateUtil.dateFormat expects.
        tv_date.setText(DateUtil.dateFormat(data.getComplete_time() + "", "yyyy-MM-dd HH:mm"));

        List<RouteItemBean.OrderReceiptBean> receiptList = data.getOrder_receipt();
        // A null or empty receipt list hides the strip with GONE, so it takes no space in the row.
        if (receiptList != null && receiptList.size() > 0) {
            List<String> thumbs = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            List<ReceiptList> list = new ArrayList<>();
            // Builds three parallel lists in receipt order: thumbnails, full URLs, and ReceiptList
            // entries carrying only the index. For example, 3 receipts give positions 0, 1 and 2.
            // The row index i is passed along with them.
            for (int j = 0; j < receiptList.size(); j++) {
                RouteItemBean.OrderReceiptBean orderReceiptBean = receiptList.get(j);
                thumbs.add(orderReceiptBean.getThumb());
                urls.add(orderReceiptBean.getUrl());
                ReceiptList receipt = new ReceiptList();
                receipt.setPos(j);
                list.add(receipt);
            }
            if (mEditMode == MYLIVE_MODE_CHECK) {
                mpl_pictures.set(thumbs, urls, i, list, false);
            } else if (mEditMode == 1) {
                mpl_pictures.set(thumbs, urls, i, list, true);
            }
            mpl_pictures.setVisibility(View.VISIBLE);
        } else {
            mpl_pictures.setVisibility(View.GONE);
        }

        return view;
    }
}
