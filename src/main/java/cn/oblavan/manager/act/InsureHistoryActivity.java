/*
 * Pages through a car's insurance history for one kind of insurance and lets a row open a bottom
 * popup that previews a remote PDF. The car id and kind come from the intent and go out with each
 * page request. The kind also picks the title and is handed to the adapter. Thumbnail clicks come
 * back through MessagePicturesLayout.Callback to an ImageWatcher that loads full images with
 * Glide. The PDF download reports through the DownloadFile.Listener methods, which close the
 * loading dialog and then either attach a PDFPagerAdapter to the popup's pager or show an error
 * toast.
 */
package cn.oblavan.manager.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.InsureHistoryAdapter;
import cn.oblavan.manager.entity.ReceiptList;
import cn.oblavan.manager.root.ListActivity;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootAdapter;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.ImageWatcher;
import cn.oblavan.manager.wight.MessagePicturesLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.zhouwei.library.CustomPopWindow;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.util.List;
import java.util.Map;

/**
 * Describe:车辆保险历史
 */

public class InsureHistoryActivity extends ListActivity implements MessagePicturesLayout.Callback, DownloadFile.Listener {
    private ReParam rp = new ReParam();
    private String carId;
    /**
     * 1 and 2 pick the two titles. Any other value, including the -1 default when the extra is
     * absent, leaves the title unset but is still sent as the type parameter.
     */
    private int type;
    private CustomPopWindow lookDetailPop;
    private View inusrePdf;
    private RemotePDFViewPager pdfView;
    private PDFPagerAdapter adapter;
    //保险单据放大
    private ImageWatcher vImageWatcher;
    /**
     * Document URL taken from the row's thumb field on each click and read when the download is
     * started.
     */
    private String insurance_pic;

    @Override
    public void initAdapter() {
        headBack();
        Intent intent = getIntent();
        carId = intent.getStringExtra("mapkey");
        type = intent.getIntExtra("stringkey", -1);
        if(type == 1){
            setHeadName(R.string.asli);
        }else if(type == 2){
            setHeadName(R.string.com_insure);
        }
        mAdapter = new InsureHistoryAdapter(this,dataLists,type).setPictureClickCallback(this);
        mAdapter.setOnClick(new RootAdapter.onIClick() {
            @Override
            public void onClick(Map dataMap, int position) {
                insurance_pic = getData(dataMap, "thumb");
                //查看
                if(inusrePdf == null){
                     // The popup layout is inflated only once and reused, so later clicks rebind
                     // the same views.
                     inusrePdf = LayoutInflater.from(InsureHistoryActivity.this).inflate(R.layout.pop_insure,null);
                }
                // Runs before the popup is built. The close listener reads lookDetailPop when
                // tapped, so it dismisses the popup assigned just below.
                handleLookDetail(inusrePdf);
                lookDetailPop = new CustomPopWindow.PopupWindowBuilder(InsureHistoryActivity.this)
                        .setView(inusrePdf)
                        .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                        .setBgDarkAlpha(0.5f) // 控制亮度
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .create().showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);

            }
        });

        vImageWatcher = ImageWatcher.Helper.with(this)
                .setErrorImageRes(R.mipmap.error_picture) // 加载失败显示的图片
                .setLoader(new ImageWatcher.Loader() { // 自定义图片加载器
                    @Override
                    public void load(final Context context, String url, final ImageWatcher.LoadCallback lc) {
                        // Glide loads the image as a Bitmap, and each target event is passed on
                        // unchanged to ImageWatcher's LoadCallback.
                        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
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

    @Override
    public void getWebData() {
        // rp starts non-null, so each call clears the previous page's keys before refilling them.
        if(rp == null){
            rp = new ReParam();
        }else {
            rp.clear();
        }
        rp.put("page",page);
        rp.put("car_id",carId);
        rp.put("type",type);
        doRequest("/car/history/insurance",rp,0,true);
    }

    @Override
    public void onChildComplete(String result, int type) {

    }

    private void handleLookDetail(View v) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lookDetailPop != null){
                    lookDetailPop.dissmiss();
                }
            }
        };
        v.findViewById(R.id.iv_close).setOnClickListener(listener);

        //初始化PDF
        pdfView = v.findViewById(R.id.pdfView);
        // The loading dialog stays up until onSuccess or onFailure closes it.
        createDialog("正在加载PDF文件");
        ((TextView)v.findViewById(R.id.tv_title)).setText(R.string.asli);
        try {
            // Create a new RemotePDFViewPager
            RemotePDFViewPager remotePDFViewPager = new RemotePDFViewPager(this, insurance_pic, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onThumbPicturePress(Map dataList, int position) {

    }

    @Override
    public void onThumbPictureClick(ImageView curImageView, List<ImageView> imageViewList, List<String> bigPictureList, List<ReceiptList> receiptList) {
        vImageWatcher.show(curImageView,imageViewList,bigPictureList,receiptList);
    }

    @Override
    public void onThumbPictureSelect(int position, int imageListSize, List<ReceiptList> receiptList) {

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        closeDialog();
        // The PDF is opened by the file name extracted from the URL, not by destinationPath.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        pdfView.setAdapter(adapter);
    }

    @Override
    public void onFailure(Exception e) {
        closeDialog();
        ToastUtil.show(this,"PDF文件预览失败");
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
