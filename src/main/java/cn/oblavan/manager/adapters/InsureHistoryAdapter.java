/*
 * Lists past insurance policies from maps in item_insure_history, with the insurer's name and
 * phone, the policy number sn and the end date. The type given at construction decides whether a
 * picture area is shown. For type 1, a policy thumb is either an image placed in a
 * MessagePicturesLayout or, for a .pdf, an icon whose tap goes to monIClick; any other type hides
 * the picture block. setPictureClickCallback supplies the picture-tap callback that each row's
 * layout receives.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.wight.MessagePicturesLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车险历史adapter
 */

public class InsureHistoryAdapter extends RootAdapter<Map> {
    /**
     * Passed to each row's MessagePicturesLayout on every bind; null until setPictureClickCallback
     * is called.
     */
    private MessagePicturesLayout.Callback mCallback;
    /**
     * Fixed per adapter: 1 shows policy pictures, and any other value hides them.
     */
    private int type;
    Context context;

    public InsureHistoryAdapter(Context context, List<Map> list, int type) {
        super(context, list);
        this.context = context;
        this.type = type;
    }

    /**
     * Returns this so the call can be chained after the constructor; it takes effect in getView,
     * so set it before rows are drawn.
     */
    public InsureHistoryAdapter setPictureClickCallback(MessagePicturesLayout.Callback callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getV(R.layout.item_insure_history);
        }
        TextView tvInsureCom = getH(view, R.id.tv_insure_com);
        TextView tvInsureTel = getH(view, R.id.tv_insure_tel);
        TextView tvInsureNum = getH(view, R.id.tv_insure_num);
        TextView tvInsureDate = getH(view, R.id.tv_insure_date);

        LinearLayout llPic = getH(view, R.id.ll_pic);
        ImageView ivInsure = getH(view, R.id.iv_insure);
        MessagePicturesLayout mplInsure = getH(view, R.id.mpl_insure);
        // Set on every bind so reused rows also pick up a callback set later.
        mplInsure.setCallback(mCallback);

        final Map data = getItem(i);
        // insurance_company is nested JSON, turned into a map before name and tel are read.
        Map insurance_company = ResultUtil.jsonToMap(getData(data, "insurance_company"));
        tvInsureCom.setText(getData(insurance_company, "name"));
        tvInsureTel.setText(getData(insurance_company, "tel"));
        tvInsureNum.setText(getData(data, "sn"));
        tvInsureDate.setText(DateUtil.dateFormat(getData(data, "end_time"), "yyyy/MM/dd"));

        // type is the same for every row, so all rows take the same branch.
        if (type == 1) {
            //保单图片
            final String thumb = getData(data, "thumb");
            // A reused row starts as a new one: an empty icon without a tap, and no picture list.
            ivInsure.setImageDrawable(null);
            ivInsure.setOnClickListener(null);
            ivInsure.setVisibility(View.VISIBLE);
            mplInsure.setVisibility(View.GONE);
            // A thumb not ending in .pdf is shown as a one-item picture list, with ivInsure
            // hidden. A null or empty thumb leaves the empty icon.
            if (thumb != null && !thumb.isEmpty() && !thumb.endsWith(".pdf")) {
                List<String> urls = new ArrayList<>();
                urls.add(thumb);
                mplInsure.set(urls, urls, 0, null, false);
                ivInsure.setVisibility(View.GONE);
                mplInsure.setVisibility(View.VISIBLE);
            } else if (thumb != null && !thumb.isEmpty() && thumb.endsWith(".pdf")) {
                ivInsure.setImageResource(R.mipmap.car_pdf);
                //pdf图片点击回调
                ivInsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (monIClick != null) {
                            monIClick.onClick(data, i);
                        }
                    }
                });
            }
        } else {
            //不显示图片
            llPic.setVisibility(View.GONE);
        }

        return view;
    }


}
