/*
 * Shows the latest insurance and annual-inspection record of one car and lets the user call
 * insurers, open history screens and preview attached documents. initData reads car_id from the
 * arguments and posts it to "/car/last/insurance"; onComplete parses the reply with Gson and fills
 * up to three sections, each revealed only when its block is present. Attachments whose URL ends
 * in ".pdf" show an icon that opens a popup; there RemotePDFViewPager downloads the file and
 * reports back through onSuccess or onFailure (DownloadFile.Listener), which set up the shared
 * pdfView. Other attachments go into a MessagePicturesLayout whose thumbnail clicks open the
 * shared ImageWatcher, and onBackPressed closes that watcher before anything else.
 */
package cn.oblavan.manager.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.AnnualHistoryActivity;
import cn.oblavan.manager.act.InsureHistoryActivity;
import cn.oblavan.manager.entity.CarInsureBean;
import cn.oblavan.manager.entity.ReceiptList;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.ImageWatcher;
import cn.oblavan.manager.wight.MessagePicturesLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.zhouwei.library.CustomPopWindow;
import com.github.ikidou.fragmentBackHandler.BackHandlerHelper;
import com.github.ikidou.fragmentBackHandler.FragmentBackHandler;
import com.google.gson.Gson;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Fragment bound by xUtils to fragment_car_insure; it acts as picture-layout callback, image
 * long-press listener, back handler and PDF download listener all at once.
 */
@ContentView(R.layout.fragment_car_insure)
public class CarInsureFragment extends RootFragment implements MessagePicturesLayout.Callback,
        ImageWatcher.OnPictureLongPressListener, FragmentBackHandler, DownloadFile.Listener {

    /**
     * Call dialog for the first insurance phone number, built on the first tap and reused after
     * that.
     */
    private DialogUtils mAsliDialog;
    private String carId;
    @ViewInject(R.id.tv_insure_com)
    TextView tvInsureCom;
    @ViewInject(R.id.tv_insure_tel)
    TextView tvInsureTel;
    @ViewInject(R.id.tv_insure_num)
    TextView tvInsureNum;
    @ViewInject(R.id.tv_insure_date)
    TextView tvInsureDate;
    @ViewInject(R.id.mpl_insure)
    MessagePicturesLayout mplInsure;
    @ViewInject(R.id.iv_insure)
    ImageView ivInsure;
    @ViewInject(R.id.tv_business_com)
    TextView tvBusinessCom;
    @ViewInject(R.id.tv_business_tel)
    TextView tvBusinessTel;
    @ViewInject(R.id.tv_business_num)
    TextView tvBusinessNum;
    @ViewInject(R.id.tv_business_date)
    TextView tvBusinessDate;
    @ViewInject(R.id.tv_annual_date)
    TextView tvAnnualDate;
    @ViewInject(R.id.mpl_back_img)
    MessagePicturesLayout mplBackImg;
    @ViewInject(R.id.iv_back_img)
    ImageView ivBackImg;
    protected ImageWatcher vImageWatcher;
    @ViewInject(R.id.tv_not_sali)
    TextView tvNotSali;
    @ViewInject(R.id.tv_not_business)
    TextView tvNotBusiness;
    @ViewInject(R.id.tv_not_annual)
    TextView tvNotAnnual;
    @ViewInject(R.id.ll_sali)
    LinearLayout llSali;
    @ViewInject(R.id.ll_business)
    LinearLayout llBusiness;
    @ViewInject(R.id.ll_annual)
    LinearLayout llAnnual;
    /**
     * Attachment URLs kept from the last reply; the ".pdf" suffix decides between thumbnail and
     * PDF popup, and the click handlers read them again later.
     */
    private String insurance_pic;
    private String license_pic;
    private CustomPopWindow lookDetailPop;
    /**
     * Record which PDF icon was tapped last; handleLookDetail reads only isClickLicense to choose
     * the URL and title.
     */
    private boolean isClickInsure;
    private boolean isClickLicense;
    /**
     * Adapter of the PDF now shown; onDestroy closes it.
     */
    private PDFPagerAdapter adapter;
    private RemotePDFViewPager pdfView;
    private DialogUtils mBusinessDialog;
    /**
     * Popup views inflated once per attachment and reused on later taps, so handleLookDetail
     * rebinds their listeners and pager each time.
     */
    private View licensePdf;
    private View inusrePdf;
    private LinearLayout ll_pdf;

    @Override
    public void initData() {
        // Expects a "car_id" string in the fragment arguments; without arguments this line throws.
        carId = (String) getArguments().get("car_id");
        ReParam param = new ReParam();
        param.put("car_id", carId);
        // Request type 0; the reply comes back through onComplete.
        doRequest("/car/last/insurance", param, 0);

        // Built once per initData; the loader passes Glide's bitmap start, ready and failure
        // events straight on to the watcher's LoadCallback.
        vImageWatcher = ImageWatcher.Helper.with(getActivity())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnPictureLongPressListener(this)
                .setLoader(new ImageWatcher.Loader() {
                    @Override
                    public void load(Context context, String url, final ImageWatcher.LoadCallback lc) {
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        lc.onResourceReady(resource);
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        lc.onLoadStarted(placeholder);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        lc.onLoadFailed(errorDrawable);
                                    }
                                });
                    }
                })
                .create();
    }

    @Override
    public void onComplete(String result, int type) {
        // When the reply is not a success nothing changes, so the "not" placeholders stay visible
        // and the sections stay hidden.
        if (isSuccess(result)) {
            Gson gson = new Gson();
            CarInsureBean carInsureBean = gson.fromJson(result, CarInsureBean.class);
            CarInsureBean.DataBean data = carInsureBean.getData();
            // Each section below is filled only when its block is non-null; a null block leaves
            // its "not" text and keeps its layout hidden.
            CarInsureBean.DataBean.Insurance1Bean insurance_1 = data.getInsurance_1();
            if (insurance_1 != null) {
                tvNotSali.setVisibility(View.GONE);
                CarInsureBean.DataBean.Insurance1Bean.InsuranceCompanyBean insurance_company = insurance_1.getInsurance_company();
                tvInsureCom.setText(insurance_company.getName());
                tvInsureTel.setText(insurance_company.getTel());
                tvInsureNum.setText(insurance_1.getSn());
                // The end time is turned into a string by concatenation before DateUtil formats it
                // as yyyy/MM/dd.
                tvInsureDate.setText(DateUtil.dateFormat(insurance_1.getEnd_time() + "", "yyyy/MM/dd"));
                insurance_pic = insurance_1.getThumb();
                // A non-empty URL not ending in ".pdf", e.g. "a.jpg", becomes a one-item thumbnail
                // list 80 wide that replaces ivInsure; "a.pdf" keeps ivInsure with the PDF icon
                // for the click handler; a null or empty URL leaves ivInsure as it is.
                if (insurance_pic != null && !insurance_pic.isEmpty() && !insurance_pic.endsWith(".pdf")) {
                    List<String> paths = new ArrayList<>();
                    paths.add(insurance_pic);
                    mplInsure.setImageWidth(80);
                    mplInsure.set(paths, paths, 0, null, false);
                    mplInsure.setCallback(this);
                    ivInsure.setVisibility(View.GONE);
                    mplInsure.setVisibility(View.VISIBLE);
                } else if (insurance_pic != null && !insurance_pic.isEmpty() && insurance_pic.endsWith(".pdf")) {
                    ivInsure.setImageResource(R.mipmap.car_pdf);
                }
                llSali.setVisibility(View.VISIBLE);
            }
            CarInsureBean.DataBean.Insurance2Bean insurance_2 = data.getInsurance_2();
            // The second section has no attachment, so only its text fields are filled.
            if (insurance_2 != null) {
                tvNotBusiness.setVisibility(View.GONE);
                CarInsureBean.DataBean.Insurance2Bean.InsuranceCompanyBeanX insurance_company = insurance_2.getInsurance_company();
                tvBusinessCom.setText(insurance_company.getName());
                tvBusinessTel.setText(insurance_company.getTel());
                tvBusinessNum.setText(insurance_2.getSn());
                tvBusinessDate.setText(DateUtil.dateFormat(insurance_2.getEnd_time() + "", "yyyy/MM/dd"));
                llBusiness.setVisibility(View.VISIBLE);
            }
            CarInsureBean.DataBean.AnnualVerificationBean annual_verification = data.getAnnual_verification();
            if (annual_verification != null) {
                tvNotAnnual.setVisibility(View.GONE);
                tvAnnualDate.setText(DateUtil.dateFormat(annual_verification.getNext_review_time() + "", "yyyy/MM/dd"));
                license_pic = annual_verification.getCar_license_pic();
                // Same choice as for the insurance picture: image goes to the thumbnail layout,
                // PDF keeps ivBackImg with the icon.
                if (license_pic != null && !license_pic.isEmpty() && !license_pic.endsWith(".pdf")) {
                    List<String> paths = new ArrayList<>();
                    paths.add(license_pic);
                    mplBackImg.setImageWidth(80);
                    mplBackImg.set(paths, paths, 0, null, false);
                    mplBackImg.setCallback(this);
                    ivBackImg.setVisibility(View.GONE);
                    mplBackImg.setVisibility(View.VISIBLE);
                } else if (license_pic != null && !license_pic.isEmpty() && license_pic.endsWith(".pdf")) {
                    ivBackImg.setImageResource(R.mipmap.car_pdf);
                }
                llAnnual.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    /**
     * xUtils routes clicks of all listed view ids here.
     */
    @Event({R.id.tv_history, R.id.tv_history_annual, R.id.tv_history_com, R.id.tv_insure_tel, R.id.tv_business_tel, R.id.iv_insure, R.id.iv_back_img})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.tv_history:
                IntentUtil.jump(getActivity(), InsureHistoryActivity.class, carId, 1);
                break;
            case R.id.tv_history_annual:
                IntentUtil.jump(getActivity(), AnnualHistoryActivity.class, carId);
                break;
            case R.id.tv_history_com:
                IntentUtil.jump(getActivity(), InsureHistoryActivity.class, carId, 2);
                break;
            case R.id.tv_insure_tel:
                // The dialog text holds the number shown on the first tap; the call itself reads
                // tvInsureTel again when confirmed.
                if (null == mAsliDialog) {
                    mAsliDialog = new DialogUtils(getActivity());
                    mAsliDialog.setData(getString(R.string.sure_call) + tvInsureTel.getText().toString(), "取消", "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAsliDialog.hideDialog();
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + tvInsureTel.getText().toString()));
                            startActivity(intent);
                        }
                    });
                    mAsliDialog.initDialog();
                } else {
                    mAsliDialog.showDialog();
                }
                break;
            case R.id.tv_business_tel:
                // Same lazy dialog as above, for the second insurance phone number.
                if (null == mBusinessDialog) {
                    mBusinessDialog = new DialogUtils(getActivity());
                    mBusinessDialog.setData(getString(R.string.sure_call) + tvBusinessTel.getText().toString(), "取消", "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mBusinessDialog.hideDialog();
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + tvBusinessTel.getText().toString()));
                            startActivity(intent);
                        }
                    });
                    mBusinessDialog.initDialog();
                } else {
                    mBusinessDialog.showDialog();
                }
                break;
            case R.id.iv_insure:
                // Reacts only for PDF attachments, because image attachments are opened through
                // the thumbnail layout callback instead.
                if (insurance_pic != null && !insurance_pic.isEmpty() && insurance_pic.endsWith(".pdf")) {
                    // Flags must be set before handleLookDetail, which picks the URL from
                    // isClickLicense.
                    isClickInsure = true;
                    isClickLicense = false;
                    if (inusrePdf == null) {
                        inusrePdf = LayoutInflater.from(getActivity()).inflate(R.layout.pop_insure, null);
                    }
                    handleLookDetail(inusrePdf);
                    // A new popup is built on each tap and replaces lookDetailPop, so the close
                    // button always dismisses the latest one.
                    lookDetailPop = new CustomPopWindow.PopupWindowBuilder(getActivity())
                            .setView(inusrePdf)
                            .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                            .setBgDarkAlpha(0.5f) // 控制亮度
                            .size(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            .create()
                            .showAtLocation(tvInsureCom, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.iv_back_img:
                // Mirrors the insurance PDF branch for the licence attachment, with the flags
                // reversed.
                if (license_pic != null && !license_pic.isEmpty() && license_pic.endsWith(".pdf")) {
                    isClickInsure = false;
                    isClickLicense = true;
                    if (licensePdf == null) {
                        licensePdf = LayoutInflater.from(getActivity()).inflate(R.layout.pop_insure, null);
                    }
                    handleLookDetail(licensePdf);

                    lookDetailPop = new CustomPopWindow.PopupWindowBuilder(getActivity())
                            .setView(licensePdf)
                            .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                            .setBgDarkAlpha(0.5f) // 控制亮度
                            .size(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            .create()
                            .showAtLocation(tvInsureCom, Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    /**
     * Wires the popup's close button, shows a loading dialog, sets the title and starts the remote
     * PDF download; the file appears later in onSuccess, which writes into the pdfView found here.
     */
    private void handleLookDetail(final View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lookDetailPop != null)
                    lookDetailPop.dissmiss();
            }
        });

        pdfView = (RemotePDFViewPager) view.findViewById(R.id.pdfView);
        createDialog("正在加载PDF文件");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Defaults to the insurance PDF; the title is changed only for the licence, otherwise the
        // layout's own title stays.
        String pdfUrl = insurance_pic;
        if (isClickLicense) {
            tvTitle.setText("行驶证背面照");
            pdfUrl = license_pic;
        }
        try {
            // Passing this as listener routes the download result to onSuccess or onFailure; an
            // exception is only printed and leaves the loading dialog open.
            new RemotePDFViewPager(getActivity(), pdfUrl, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A thumbnail tap in either picture layout opens the full-screen watcher on that image.
     */
    @Override
    public void onThumbPictureClick(ImageView imageView, List<ImageView> imageViewList, List<String> data,
                                    List<ReceiptList> rlList) {
        vImageWatcher.show(imageView, imageViewList, data, rlList);
    }

    @Override
    public void onThumbPictureSelect(int position, int size, List<ReceiptList> rlList) {

    }

    @Override
    public void onThumbPicturePress(Map map, int position) {

    }

    @Override
    public void onPictureLongPress(ImageView pictureView, String url, int position, ReceiptList rl, int type) {

    }

    /**
     * Back first goes to the image watcher; if it does not consume it, BackHandlerHelper passes it
     * on to child fragments.
     */
    @Override
    public boolean onBackPressed() {
        if (vImageWatcher.handleBackPressed()) {
            vImageWatcher.handleBackPressed();
            return true;
        }
        return BackHandlerHelper.handleBackPress(this);
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // Closes the dialog opened in handleLookDetail, then opens the downloaded file by the name
        // taken from its URL and shows it in the current pdfView.
        closeDialog();
        adapter = new PDFPagerAdapter(getActivity(), FileUtil.extractFileNameFromURL(url));
        pdfView.setAdapter(adapter);
    }

    @Override
    public void onFailure(Exception e) {
        // Closes the loading dialog and tells the user the preview failed.
        closeDialog();
        ToastUtil.show(getActivity(), "PDF文件预览失败");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapter exists only after a successful PDF load, hence the null check.
        if (adapter != null) {
            adapter.close();
        }
    }
}
