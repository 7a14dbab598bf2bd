/*
 * Shows one driver's profile. initData reads the driver id from the intent and requests the detail
 * endpoint. onComplete parses the reply, fills the header views and only then builds the two tab
 * fragments from the parsed bean. The empty layout covers the content until the first success and
 * shows a retry screen on failure, and its retry callback sends the same request again. Tapping
 * the name opens a confirm dialog that dials the listed phone number.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.DriverDetailBean;
import cn.oblavan.manager.fragments.AboutTaFragment;
import cn.oblavan.manager.fragments.CarFragment;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.utils.DialogUtils;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.CircularImageView;
import cn.oblavan.manager.wight.EmptyLayout;
import cn.oblavan.manager.wight.Star;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//司机详情
@ContentView(R.layout.act_driver_detail)
public class DriverDetailAct extends RootActivity {
    @ViewInject(R.id.ll_detail)
    private LinearLayout llDetail;
    @ViewInject(R.id.civ_driver_head)
    private CircularImageView civDriverHead;
    @ViewInject(R.id.tv_star)
    private TextView tvStar;
    @ViewInject(R.id.star)
    private Star star;
    @ViewInject(R.id.tv_city_branch)
    private TextView tvCityBranch;
    @ViewInject(R.id.tv_name)
    private TextView tvName;
    @ViewInject(R.id.id_tv_linker_tel)
    private TextView tvLinkerTel;

    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;
    /**
     * Request code passed to doRequest and matched in onComplete, so replies that carry another
     * code are ignored here.
     */
    private final int doDriverDetail = 100;
    private ReParam rp;
    private int driverId;
    /**
     * Stays null until the first reply parses. onFailure checks it to decide whether to swap the
     * screen for the error view, and both fragments receive this object as their argument.
     */
    private DriverDetailBean driverDetailBean;
    private DialogUtils mDialogUtils;

    private AboutTaFragment mAboutTa;
    private CarFragment mCarFragment;

    @ViewInject(R.id.id_viewPager)
    private ViewPager mViewPage;
    @ViewInject(R.id.id_tablyout)
    private SlidingTabLayout mTabLayout;
    private List<Fragment> mFragmentList;
    private MyViewPagerAdapter mPagerAdapter;
    private String[] titles = {"关于TA","车辆"};

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.driver_detail);
        // A missing extra gives 0, and 0 is still sent as driver_id.
        driverId = getIntent().getIntExtra("stringkey", 0);
        getData();
        /**重连监听*/
        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                getData();
            }
        },false);

    }

    private void getData() {
        // The same ReParam is reused across retries, and clearing it keeps a repeated call from
        // carrying over earlier keys.
        if(rp == null){
            rp = new ReParam();
        }else {
            rp.clear();
        }
        rp.put("driver_id",driverId);
        doRequest("/driver/detail",rp,doDriverDetail);
    }

    /**
     * Runs after each successful parse, so a repeated success builds fresh fragments and a new
     * adapter over the ViewPager.
     */
    private void initFragment() {
        mFragmentList = new ArrayList<>();
        mAboutTa = new AboutTaFragment();
        Bundle bundle = new Bundle();
        // Both fragments get the very same Bundle, which holds the whole parsed response under
        // "driver_detail".
        bundle.putSerializable("driver_detail",driverDetailBean);
        mAboutTa.setArguments(bundle);
        mFragmentList.add(mAboutTa);
        mCarFragment = new CarFragment();
        mCarFragment.setArguments(bundle);
        mFragmentList.add(mCarFragment);
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        // The tab layout reads its tab titles from the adapter's getPageTitle, so it is bound only
        // after setAdapter.
        mTabLayout.setViewPager(mViewPage);
    }

    @Override
    public void onComplete(String result, int type) {
        spm("司机详情/接口返回：请求码type=" + type + "，接口结果=" + result);
        if(type == doDriverDetail){
            if(isSuccess(result)){
                // The content is revealed before parsing, so a JsonSyntaxException leaves it
                // visible but unfilled and only prints the stack trace.
                mEmptyLayout.complete(llDetail);
                try {
                    Gson gson = new Gson();
                    driverDetailBean = gson.fromJson(result, DriverDetailBean.class);
                    DriverDetailBean.DataBean data = driverDetailBean.getData();
                    BitmapUtil.getIn().setB(civDriverHead,data.getAvatar(),R.mipmap.avatar_driver);
                    tvName.setText(data.getRealname());
                    // The rating is formatted once into a string. That same string feeds both the
                    // Star widget, converted to a float, and the label, which adds 分 after it.
                    String starText = UnitUtil.getIntPrice("" + data.getLevel_star());
                    float starMark = UnitUtil.toFloat(starText);
                    star.setMark(starMark);
                    tvStar.setText("" + starText + "分");
                    tvLinkerTel.setText(data.getTel());
                    tvCityBranch.setText(data.getDep_name() + "·" + data.getBranch_name() + "分部");
                    initFragment();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }else {
                ToastUtil.show(this, getMsg(result));
            }
        }
    }

    @Override
    public void onFailure(String error) {
        ToastUtil.show(this, error);
        // A failure after data has already loaded only shows the toast and keeps the existing
        // content on screen.
        if(driverDetailBean == null){
            mEmptyLayout.failure(llDetail,R.mipmap.default_network,error);
        }
    }

    @Event({R.id.tv_name})
    private void onEventClick(View v){
        switch (v.getId()){
            case R.id.tv_name:
                // The dialog is built only on the first tap, and its message takes the phone
                // number shown at that moment. Later taps re-show the same dialog. The dial action
                // reads the number again when the user confirms.
                if(mDialogUtils == null){
                    mDialogUtils = new DialogUtils(this);
                    mDialogUtils.setData(getString(R.string.sure_call) + tvLinkerTel.getText().toString(),"取消","确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialogUtils.hideDialog();
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself, so no call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + tvLinkerTel.getText().toString());
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
                    mDialogUtils.initDialog();
                }else {
                    mDialogUtils.showDialog();
                }
                break;
        }
    }

    /**
     * Pages come from mFragmentList and titles from the titles array by the same index, so the two
     * must keep the same order and length.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Left empty, so the superclass never detaches fragments for pages scrolled out of range,
         * and they stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
