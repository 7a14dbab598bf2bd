/*
 * Shows one car's details with its insurance in tabs. The car's number and id come from the
 * "mapkey" map in the starting intent, and the id is sent to "/car/detail". On success the JSON is
 * parsed with Gson, the car type logo is loaded, and two fragments are placed in a ViewPager that
 * is bound to the sliding tab bar. The empty layout switches between the detail content and a
 * failure view, and its retry re-sends the same request. A back press goes to nested fragments
 * first.
 */
package cn.oblavan.manager.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.CarDetailBean2;
import cn.oblavan.manager.fragments.CarBaseInfoFragment;
import cn.oblavan.manager.fragments.CarInsureFragment;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.BitmapUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.EmptyLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.github.ikidou.fragmentBackHandler.BackHandlerHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆详情(带保险信息)
 */
@ContentView(R.layout.act_car_detail)
public class CarDetailAct extends RootActivity {

    @ViewInject(R.id.tv_car_num)
    private TextView tvCarNum;
    @ViewInject(R.id.id_tablyout)
    private SlidingTabLayout mTabLayout;
    @ViewInject(R.id.id_viewPager)
    private ViewPager mViewPage;
    @ViewInject(R.id.iv_car_logo)
    private ImageView ivCarLogo;
    @ViewInject(R.id.ll_detail)
    private LinearLayout llDetail;

    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;

    /**
     * carId is sent as the request "id" and is also handed to the insurance tab; carNum is only
     * displayed.
     */
    private String carNum,carId;
    /**
     * The request parameters are reused and cleared before each request, so a retry never carries
     * old keys.
     */
    private ReParam rp;
    /**
     * This request code comes back in onComplete and selects which response branch runs.
     */
    private final int doCarDetail=100;

    //ViewPager中的Fragment
    private List<Fragment> mFragmentList;
    private MyViewPagerAdapter mPagerAdapter;

    /**
     * Stays null until the first successful parse; onFailure uses this to decide whether to show
     * the failure view.
     */
    private CarDetailBean2 carDetailBean;
    private CarBaseInfoFragment mBaseInfo;
    private CarInsureFragment mCarInsure;
    /**
     * Indexed by pager position, so the order must match mFragmentList: base info at 0, insurance
     * at 1.
     */
    private String[] titles = {"基本信息", "车辆保险"};


    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.car_detail);

        Map<String,String> carListMap= (Map<String, String>) getIntent().getSerializableExtra("mapkey");
        carNum=getData(carListMap,"number");

        tvCarNum.setText(carNum);
        carId=getData(carListMap,"car_id");
        // Sent before the retry listener is set; a failure is reported through onFailure, and the
        // retry button sends this same request again.
        getCarDetail();

        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
              getCarDetail();
            }
        },false);

    }

    /**
     * 车辆详情(带保险信息)
     */
    private void getCarDetail(){
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("id", carId);
        doRequest("/car/detail", rp, doCarDetail, true);
    }

    /**
     * Runs only after a successful parse that has a car type. A repeated success builds a new list
     * and a new adapter and replaces the old ones.
     */
    private void initFragment() {
        //1.初始化Fragment集合
        mFragmentList = new ArrayList<>();
        //2.添加Fragment
        mBaseInfo = new CarBaseInfoFragment();
        Bundle bundle=new Bundle();
        // The base-info tab gets the whole parsed bean, while the insurance tab gets only the car
        // id and handles its own data.
        bundle.putSerializable("car_lists", carDetailBean);
        mBaseInfo.setArguments(bundle);
        mFragmentList.add(mBaseInfo);

        mCarInsure = new CarInsureFragment();
        Bundle insureArgs=new Bundle();
        insureArgs.putString("car_id", carId);
        mCarInsure.setArguments(insureArgs);
        mFragmentList.add(mCarInsure);

        //3.ViewPager关联Adapter
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        mTabLayout.setViewPager(mViewPage);

    }

    @Override
    public void onComplete(String result, int requestType) {
        if (requestType==doCarDetail){
            if (isSuccess(result)) {
                // The content is shown before parsing. If Gson throws, the trace is printed and
                // the content stays visible with no tabs.
                mEmptyLayout.complete(llDetail);
                try {
                    carDetailBean=new Gson().fromJson(result,CarDetailBean2.class);
                    CarDetailBean2.DataBean.CarTypeBean car_type=carDetailBean.getData().getCar_type();

                    // With no car type, neither the logo nor the tabs are set up, even though the
                    // content is showing.
                    if(car_type!=null) {
                        //设置车辆类型logo
                        BitmapUtil.getIn().setB(ivCarLogo, car_type.getImg(), R.mipmap.default_car);
                        initFragment();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            } else {
                ToastUtil.show(CarDetailAct.this, getMsg(result));
            }
        }
    }



    @Override
    public void onFailure(String msg) {
        ToastUtil.show(CarDetailAct.this, msg);
        // The failure view only replaces the screen before any detail has loaded; once data is
        // shown, a later failure only shows a toast.
        if(carDetailBean==null) {
            mEmptyLayout.failure(llDetail, R.mipmap.default_network, msg);
        }
    }

    /**
     * Reads mFragmentList on every call, so it must only be attached after initFragment has filled
     * the list.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //不销毁已创建的页面
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * handleBackPress returns true when a fragment used the back press; otherwise the activity
     * handles it as normal.
     */
    @Override
    public void onBackPressed() {
        //当页面重复嵌套fragment 需要拦截返回上个fragment操作
        if(!BackHandlerHelper.handleBackPress(this)){
            super.onBackPressed();
        }
    }
}
