/*
 * Lists a car's annual inspection records, paged through the ListActivity base, and lets the user
 * view each record's files. The car id comes from the launching intent's "mapkey" extra and is
 * sent with the page to /car/history/annual_verification. Tapping a record downloads the file at
 * its car_license_pic URL and shows it as a PDF in a bottom popup, with this activity as the
 * download listener. Tapping a thumbnail opens the ImageWatcher viewer, whose images Glide loads.
 */
package cn.oblavan.manager.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.AnnualHistoryAdapter;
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
 * 车辆年检记录
 */
public class AnnualHistoryActivity extends ListActivity implements MessagePicturesLayout.Callback, DownloadFile.Listener {
    private ReParam rp = new ReParam();
    private String carId;
    /**
     * Built once in initAdapter and reused for every thumbnail tap.
     */
    private ImageWatcher vImageWatcher;
    /**
     * Popup content view, inflated on the first record tap and reused by every later tap.
     */
    private View licensePdf;
    /**
     * Replaced by a new popup on each record tap; the close button dismisses whichever popup is
     * held here at click time.
     */
    private CustomPopWindow lookDetailPop;
    private RemotePDFViewPager pdfView;
    private PDFPagerAdapter adapter;
    private String licensePic;

    @Override
    public void initAdapter() {
        headBack();
        setHeadName(R.string.annual);
        carId = getIntent().getStringExtra("mapkey");

        mAdapter = new AnnualHistoryAdapter(this, dataLists).setPictureClickCallback(this);
        mAdapter.setOnClick(new RootAdapter.onIClick() {
            @Override
            public void onClick(Map map, int position) {
                // The "car_license_pic" value is the URL that handleLookDetail loads as a PDF, so it
                // must be set before that call.
                licensePic = getData(map, "car_license_pic"); // 证件照
                if (licensePdf == null) {
                    licensePdf = LayoutInflater.from(AnnualHistoryActivity.this).inflate(R.layout.pop_insure, null);
                }
                handleLookDetail(licensePdf);
                // The popup fills the width, fits its content's height and sits at the bottom,
                // over a background dimmed to half alpha.
                lookDetailPop = new CustomPopWindow.PopupWindowBuilder(AnnualHistoryActivity.this)
                        .setView(licensePdf)
                        .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                        .setBgDarkAlpha(0.5f) // 控制亮度
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .create()
                        .showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
            }
        });
        //图片浏览
        vImageWatcher = ImageWatcher.Helper.with(this)
                .setErrorImageRes(R.mipmap.error_picture) //加载失败显示的图片
                .setLoader(new ImageWatcher.Loader() {
                    // Bridges Glide to ImageWatcher by forwarding each bitmap callback (started,
                    // ready, failed) to the watcher's LoadCallback.
                    @Override
                    public void load(Context context, String rawUri, final ImageWatcher.LoadCallback lc) {
                        Glide.with(context)
                                .asBitmap()
                                .load(rawUri)
                                .into(new SimpleTarget<Bitmap>() {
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
                }).create();
    }

    @Override
    public void getWebData() {
        // rp is created on first use and cleared afterwards, so only page and car_id are sent.
        if (rp == null) rp = new ReParam();
        else rp.clear();
        rp.put("page", page);
        rp.put("car_id", carId);
        doRequest("/car/history/annual_verification", rp, 0, true);
    }

    @Override
    public void onChildComplete(String result, int code) {
    }

    @Override
    public void onThumbPicturePress(Map map, int positionMap) {
    }

    @Override
    public void onThumbPictureSelect(int i, int i1, List<ReceiptList> list) {
    }

    @Override
    public void onThumbPictureClick(ImageView imageView, List<ImageView> list, List<String> list1, List<ReceiptList> receiptLists) {
        vImageWatcher.show(imageView, list, list1, receiptLists);
    }

    private void handleLookDetail(View view) {
        // The listener reads lookDetailPop when clicked, not when created, so it reaches the popup
        // assigned after this method returns.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lookDetailPop != null) {
                    lookDetailPop.dissmiss();
                }
            }
        };
        view.findViewById(R.id.iv_close).setOnClickListener(listener);
        // pdfView is looked up on every call so that onSuccess sets its adapter on the view inside
        // the current popup content.
        pdfView = (RemotePDFViewPager) view.findViewById(R.id.pdfView);
        TextView tvPopTitle = (TextView) view.findViewById(R.id.tv_title);
        String title = "正在加载PDF文件";
        // This loading dialog stays open until onSuccess or onFailure closes it.
        createDialog(title);
        tvPopTitle.setText(R.string.asli);
        try {
            // This instance only starts the download and reports back to this activity; the file
            // is shown through pdfView in onSuccess, and construction errors are only printed.
            new RemotePDFViewPager(this, licensePic, AnnualHistoryActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        closeDialog();
        // The adapter opens the downloaded file by the file name extracted from the download URL.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        pdfView.setAdapter(adapter);
    }

    @Override
    public void onFailure(Exception e) {
        // This onFailure belongs to the download listener: it closes the loading dialog and shows
        // a toast.
        closeDialog();
        ToastUtil.show(this, "PDF文件预览失败");
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
