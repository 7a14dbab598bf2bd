/*
 * Lists past annual reviews, showing this review date and the next one in yyyy/MM/dd form, plus
 * the car licence attachment for each row. An image attachment goes into a MessagePicturesLayout,
 * whose picture taps go to the callback given through setPictureClickCallback. A .pdf attachment
 * shows a fixed icon, and a tap on it is passed to monIClick with the row map and position.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.wight.MessagePicturesLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnualHistoryAdapter extends RootAdapter<Map> {
    /**
     * The same context that is passed to the superclass, kept here as well.
     */
    Context context;

    public AnnualHistoryAdapter(Context context, List<Map> data) {
        super(context, data);
        this.context = context;
    }

    /**
     * Applied to each row's picture layout on every getView, so set it before the list is shown or
     * refreshed.
     */
    private MessagePicturesLayout.Callback mCallback;

    /**
     * Returns this so the callback can be set in the same expression that creates the adapter.
     */
    public AnnualHistoryAdapter setPictureClickCallback(MessagePicturesLayout.Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getV(R.layout.item_annual_history);
        }
        TextView tv_annual_this_date = getH(convertView, R.id.tv_annual_this_date);
        TextView tv_annual_date = getH(convertView, R.id.tv_annual_date);
        ImageView iv_back_img = getH(convertView, R.id.iv_back_img);
        MessagePicturesLayout mpl_back_img = getH(convertView, R.id.mpl_back_img);
        mpl_back_img.setCallback(mCallback);
        final Map item = getItem(position);
        String this_review_time = getData(item, "this_review_time");
        tv_annual_this_date.setText(DateUtil.dateFormat(this_review_time, "yyyy/MM/dd"));
        String next_review_time = getData(item, "next_review_time");
        tv_annual_date.setText(DateUtil.dateFormat(next_review_time, "yyyy/MM/dd"));
        String car_license_pic = getData(item, "car_license_pic");
        // A reused row starts as a new one: an empty icon without a tap, and no picture layout.
        iv_back_img.setImageDrawable(null);
        iv_back_img.setOnClickListener(null);
        iv_back_img.setVisibility(View.VISIBLE);
        mpl_back_img.setVisibility(View.GONE);
        // Any non-empty name not ending in ".pdf" counts as an image: "x.jpg" goes to the picture
        // layout and "x.pdf" to the icon. The suffix check is case-sensitive.
        if (car_license_pic != null && !car_license_pic.isEmpty() && !car_license_pic.endsWith(".pdf")) {//图片后缀
            List<String> paths = new ArrayList<>();
            paths.add(car_license_pic);
            // The single path is passed as both lists, starting at index 0.
            mpl_back_img.set(paths, paths, 0, null, false);
            iv_back_img.setVisibility(View.GONE);
            mpl_back_img.setVisibility(View.VISIBLE);
        } else if (car_license_pic != null && !car_license_pic.isEmpty() && car_license_pic.endsWith(".pdf")) {
            iv_back_img.setImageResource(R.mipmap.car_pdf);
            iv_back_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // monIClick is checked at tap time, so a listener set after binding still
                    // receives taps.
                    if (monIClick != null) {
                        monIClick.onClick(item, position);
                    }
                }
            });
        }
        return convertView;
    }

}
