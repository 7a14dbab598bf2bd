/*
 * Shows one violation record passed in the intent as a serialized RowsBean under the key "mapkey".
 * initData fills the views through setDetailInfo and builds an ImageWatcher whose loader fetches
 * bitmaps with Glide and forwards the load callbacks. Thumbnail clicks from MessagePicturesLayout
 * open that watcher, and a back press closes the watcher before the activity. The status code
 * decides the header text, the icon and which sections appear: 0 unhandled, 2 uploaded, 1 handled.
 * onActivityResult can switch the displayed status to uploaded.
 */
package cn.oblavan.manager.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.ReceiptList;
import cn.oblavan.manager.entity.ViolationBean;
import cn.oblavan.manager.receiver.PublicReceiver;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.TextUtil;
import cn.oblavan.manager.wight.ImageWatcher;
import cn.oblavan.manager.wight.MessagePicturesLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_violation_detail)
public class ViolationDetailAct extends RootActivity implements MessagePicturesLayout.Callback{

    @ViewInject(R.id.tv_vio_status)
    private TextView tvVioStatus;
    @ViewInject(R.id.tv_sn)
    private TextView tvSn;
    @ViewInject(R.id.tv_car_num)
    private TextView tvCarNum;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.tv_vio_station)
    private TextView tvVioStation;
    @ViewInject(R.id.tv_vio_reason)
    private TextView tvVioReason;
    @ViewInject(R.id.tv_amount_way)
    private TextView tvAmountWay;
    @ViewInject(R.id.tv_remark)
    private TextView tvRemark;
    @ViewInject(R.id.mpl_pictures)
    private MessagePicturesLayout mplPics;
    @ViewInject(R.id.tv_noPic)
    private TextView tvNopic;
    @ViewInject(R.id.tv_deal_time)
    private TextView tvDealTime;
    @ViewInject(R.id.ll_deal_time)
    private LinearLayout llDealTime;
    @ViewInject(R.id.sv_root)
    private ScrollView svRoot;
    @ViewInject(R.id.ll_complete)
    private LinearLayout ll_complete;
    @ViewInject(R.id.ll_remark_pic)
    private LinearLayout llRemarkPic;

    /**
     * Full-screen image viewer created in initData; onThumbPictureClick and onBackPressed call it,
     * so both depend on initData having run first.
     */
    protected ImageWatcher vImageWatcher;
    private PublicReceiver mNewMesReceive;
    private int id;
    /**
     * Set from the record in setDetailInfo and overwritten with 2 when onActivityResult receives
     * result code 10.
     */
    private int status;
    private final int doViolationDetail = 100;

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.violation_info);
        // The extra must hold a RowsBean; if it is missing, setDetailInfo fails at its first call
        // on the record.
        setDetailInfo((ViolationBean.DataBean.RowsBean)getIntent().getSerializableExtra("mapkey"));
        vImageWatcher = ImageWatcher.Helper.with(this)
                .setErrorImageRes(R.mipmap.error_picture)
                .setLoader(new ImageWatcher.Loader() {
                    @Override
                    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {
                        // Loading as a bitmap gives a Bitmap that the watcher's callback takes
                        // directly. Start, ready and failure are passed through unchanged, so the
                        // watcher can show its placeholder or the error image set above.
                        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                lc.onResourceReady(resource);
                            }

                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                lc.onLoadStarted(placeholder);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                lc.onLoadFailed(errorDrawable);
                            }
                        });
                    }
                })
                .create();
    }

    private void setDetailInfo(ViolationBean.DataBean.RowsBean violation) {
        // A status other than 0, 1 or 2 skips this header block but still fills the remark and
        // picture section below, which runs for every non-zero status.
        status = violation.getStatus();
        if (status == 0){
            tvVioStatus.setText(R.string.violation_no_deal);
            tvVioStatus.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.violation_no_deal,0,0);
        }else if (status == 2){
            tvVioStatus.setText(R.string.vio_up);
            tvVioStatus.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.violation_up,0,0);
            llRemarkPic.setVisibility(View.VISIBLE);
        }else if (status == 1){
            tvVioStatus.setText(R.string.violation_deal);
            tvVioStatus.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.violation_deal,0,0);
            // The accept time is turned into a string before formatting and is shown only for
            // handled records, the only branch that reveals its row.
            tvDealTime.setText(DateUtil.dateFormat(violation.getAccept_time()+"","yyyy-MM-dd HH:mm:ss"));
            llDealTime.setVisibility(View.VISIBLE);
            llRemarkPic.setVisibility(View.VISIBLE);
        }
        tvSn.setText(violation.getSN());
        tvCarNum.setText(violation.getCar_number());
        tvDate.setText(DateUtil.dateFormat(violation.getViolation_time() +"" ,"yyyy-MM-dd HH:mm:ss"));
        tvVioStation.setText(violation.getViolation_location());
        tvVioReason.setText(violation.getContent());

        // Five values are joined with <br /> separators in a fixed order: amount with 元, score
        // with 分, substation, handling way and creation time. An amount of 200 and a score of 3
        // start the text as "200元<br />3分<br />".
        String amountInfo = violation.getAmount() + "元" + "<br />" + violation.getScore() + "分"+ "<br />" +
                violation.getSubstation() + "<br />" + violation.getHandle_way() + "<br />" +
                DateUtil.dateFormat(violation.getCreate_time()+"","yyyy-MM-dd HH:mm:ss");
        tvAmountWay.setText(TextUtil.getCharSequence(amountInfo));

        // Remark and pictures exist only once a record is uploaded or handled. A null or blank
        // remark is shown as "无".
        if (status != 0){
            String remark = violation.getRemark();
            if (TextUtil.isEmpty(remark)){
                remark = "无";
            }
            tvRemark.setText(remark);

            List<String> pics = violation.getPics();
            // A null or empty list hides the picture grid and shows the no-picture text. Otherwise
            // the same list is given as both URL arguments, and this activity becomes the callback
            // so thumbnail clicks reach onThumbPictureClick.
            if(pics != null && pics.size()>0){
                mplPics.set(pics, pics,0,null,false);
                mplPics.setCallback(this);
            }else {
                mplPics.setVisibility(View.GONE);
                tvNopic.setVisibility(View.VISIBLE);
            }
            llRemarkPic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 switches only the status field, header text and icon to uploaded; the
        // remark and picture sections set by setDetailInfo are left as they were.
        if (resultCode == 10) {
            status = 2;
            tvVioStatus.setText(R.string.vio_up);
            tvVioStatus.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.violation_up,0,0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver is held, and clears the reference so a repeated call
        // does nothing.
        if (mNewMesReceive != null) {
            unregisterReceiver(mNewMesReceive);
            mNewMesReceive = null;
        }
    }

    @Override
    public void onThumbPictureClick(ImageView imageView, List<ImageView> imageList, List<String> urlList, List<ReceiptList> mlist) {
        // Passes the tapped thumbnail with the full image and URL lists, so the viewer can open at
        // that picture among its siblings.
        vImageWatcher.show(imageView, imageList, urlList, mlist);
    }

    @Override
    public void onThumbPictureSelect(int position, int repeat, List<ReceiptList> mlist) {

    }

    @Override
    public void onThumbPicturePress(Map map, int pos) {

    }

    @Override
    public void onComplete(String result, int method) {

    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onBackPressed() {
        // True means the watcher used the back press itself, for example to close an open image,
        // so the activity stays on screen.
        if (vImageWatcher.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
