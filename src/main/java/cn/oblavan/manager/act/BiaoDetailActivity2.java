/*
 * Loads one record from /biao/detail and shows it in two swipeable tabs, which exist only after
 * that request succeeds. initData reads the id and name from the launching intent, titles the
 * screen and sends the request, and the empty layout's retry sends the same request again.
 * onComplete parses the reply into biaoDetailBean, then initFragment builds the detail and
 * booking-note fragments from it and binds them to the pager and tab strip. onFailure shows the
 * error page only while no detail has been parsed yet.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.BiaoDetailBean;
import cn.oblavan.manager.fragments.BiaoDetailFragment;
import cn.oblavan.manager.fragments.BookingNoteFragment;
import cn.oblavan.manager.fragments.OrderListFragment;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.wight.EmptyLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 镖详情
 */

@ContentView(R.layout.act_biao_detail2)
public class BiaoDetailActivity2 extends RootActivity {

    /**
     * Request code passed to doRequest and matched in onComplete, so only the detail reply is
     * parsed there.
     */
    private final int doBiaoDetail = 99;
    private int fromType;
    private String biao_name;
    private String biao_id;
    @ViewInject(R.id.id_tablyout)
    private SlidingTabLayout mTabLayout;
    @ViewInject(R.id.id_viewPager)
    private ViewPager mViewPage;
    /**
     * 选项卡里Fragment的集合
     */
    private List<Fragment> mFragmentList;

    /**
     * AdaperViewPage的适配器
     */
    private MyViewPagerAdapter mPagerAdapter;
    //切换的标签
    private String[] titles = new String[]{"镖书详情", "托运单"};
    private BookingNoteFragment fBookingNote;
    private BiaoDetailFragment mBaseInfo;
    private OrderListFragment mOrderList;
    private BiaoDetailBean biaoDetailBean;//镖详情

    @Override
    public void initData() {
        headBack();
        setDownLineVis(false);
        Intent intent = getIntent();
        // The launcher sends a serializable map under "mapkey", from which the name and id are
        // read. It also sends an int under "stringkey" that defaults to 0 and is later handed to
        // the detail fragment as "status".
        Map mapData = (Map) intent.getSerializableExtra("mapkey");
        fromType = intent.getIntExtra("stringkey", 0);
        biao_name = getData(mapData,"biao_name");
        setHeadName(biao_name);
        biao_id = getData(mapData,"id");
        getBiaoDetail();
        // Retry on the empty layout re-sends the same request with the same biao_id.
        mEmptyLayout.setRefreshListener(new EmptyLayout.RefreshListener() {
            @Override
            public void onClick() {
                getBiaoDetail();
            }
        },false);
    }

    /**
     * Only sends the request; the reply arrives in onComplete or onFailure with the doBiaoDetail
     * code.
     */
    private void getBiaoDetail() {
        ReParam rp = new ReParam();
        rp.put("biao_id", biao_id);
        doRequest("/biao/detail", rp, doBiaoDetail, true);
    }

    /**
     * Must run after biaoDetailBean is set, because both fragments read from it. Each successful
     * reply runs this again and makes a new list and a new adapter.
     */
    private void initFragment() {
        mFragmentList = new ArrayList<>();
        mBaseInfo = new BiaoDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status",fromType);
        // The whole parsed bean goes to the detail fragment under the key "biao_id", while the
        // booking-note fragment gets the id string under that same key.
        bundle.putSerializable("biao_id",biaoDetailBean);
        mBaseInfo.setArguments(bundle);
        mFragmentList.add(mBaseInfo);

        fBookingNote = new BookingNoteFragment();
        Bundle bookingNoteArgs = new Bundle();
        bookingNoteArgs.putString("biao_id",biao_id);
        bookingNoteArgs.putString("biao_name",biaoDetailBean.getData().getBiao_name());
        fBookingNote.setArguments(bookingNoteArgs);
        mFragmentList.add(fBookingNote);

        // Tab titles come from the titles array by position, so its order must match the order the
        // fragments are added: detail first, booking note second.
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        // The tab strip reads its tabs from the pager, so the adapter has to be set before this
        // call.
        mTabLayout.setViewPager(mViewPage);
    }

    //添加适配器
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
         * Left empty so pages scrolled away are not detached by the base adapter and keep their
         * state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    //***************基类参数***********************************************************************************************************************************************************************
    @Override
    public void onComplete(String result, int type) {
        spm("镖详情/接口返回：请求码type=" + type + "，接口结果=" + result);
        // Replies carrying any other request code are ignored.
        if (type == doBiaoDetail) {
            if (isSuccess(result)) {
                // The content view is shown before parsing. If parsing throws JsonSyntaxException,
                // only a stack trace is printed and no tabs are created.
                mEmptyLayout.complete(llDetail);
                try {
                    Gson gson = new Gson();
                    biaoDetailBean = gson.fromJson(result, BiaoDetailBean.class);
                    initFragment();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-success reply only shows the server message and leaves the empty layout as
                // it was.
                ToastUtil.show(this,getMsg(result));
            }
        }
    }

    @Override
    public void onFailure(String strMsg) {
        ToastUtil.show(this,strMsg);
        // Once a detail has loaded, a later failure only shows the toast and keeps the loaded page
        // on screen.
        if (biaoDetailBean==null){
            mEmptyLayout.failure(llDetail, R.mipmap.default_network, strMsg);
        }
    }

    //***************按钮事件***********************************************************************************************************************************************************************
    @ViewInject(R.id.mEmptyLayout)
    protected EmptyLayout mEmptyLayout;
    @ViewInject(R.id.ll_detail)
    private LinearLayout llDetail;

    @Event({2131231320, 2131231385, 2131231003})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.tv_detail_arrow: //查看详情
                // Only the detail-arrow click is handled here; it toggles the detail block between
                // GONE and VISIBLE, and clicks from the other registered views fall through the
                // switch.
                if (llDetail.getVisibility()==View.GONE){
                    llDetail.setVisibility(View.VISIBLE);
                }else{
                    llDetail.setVisibility(View.GONE);
                }
                break;
        }

    }

}
