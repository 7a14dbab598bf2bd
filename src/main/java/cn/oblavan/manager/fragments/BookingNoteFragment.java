/*
 * Tabbed order list for one item, identified by biao_id and biao_name from the fragment arguments,
 * split into three OrderListFragment pages. initData reads the arguments before initFragment
 * builds the pages, because each page receives both values plus its own status code. A
 * FragmentPagerAdapter over mFragmentList feeds the ViewPager, and SlidingTabLayout takes its tab
 * labels from titles through getPageTitle.
 */
package cn.oblavan.manager.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.SearchOrderListAct;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.IntentUtil;

import com.flyco.tablayout.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 订单记录fragment
 */

@ContentView(R.layout.fragment_book_note)
public class BookingNoteFragment extends RootFragment {

    @ViewInject(R.id.id_tablyout)
    private SlidingTabLayout mTabLayout;
    @ViewInject(R.id.id_viewPager)
    private ViewPager mViewPage;

    private MyViewPagerAdapter mPagerAdapter;

    private List<Fragment> mFragmentList;
    private OrderListFragment mRunningOrder, mCompleteOrder, mCancelOrder;
    /**
     * Indexed by page position, so its order must match mFragmentList: running, completed,
     * cancelled.
     */
    private String[] titles = {"进行中", "已完成", "已取消"};
    private String date="2019-04";
    private String biaoId;
    private String biao_name;
    private String date_start;
    private String date_end;

    @Override
    public void initData() {
        // The fragment must be created with an arguments bundle, since getArguments returns null
        // otherwise and getString would then fail.
        Bundle bundle = getArguments();
        biaoId = bundle.getString("biao_id");
        biao_name = bundle.getString("biao_name");
        initFragment();
        mPagerAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        mTabLayout.setViewPager(mViewPage);
    }

    //初始化fragment
    private void initFragment() {
        mFragmentList = new ArrayList<>();
        Bundle runningArgs = new Bundle();
        runningArgs.putString("biao_id",biaoId);
        runningArgs.putString("biao_name",biao_name);
        mRunningOrder = new OrderListFragment();
        mCompleteOrder = new OrderListFragment();
        mCancelOrder = new OrderListFragment();
        // Status codes 1, 2 and 3 are paired by position with the running, completed and cancelled
        // titles; each page uses its own code to pick which orders to list.
        runningArgs.putInt("status", 1);
        mRunningOrder.setArguments(runningArgs);
        mFragmentList.add(mRunningOrder);

        Bundle completeArgs = new Bundle();
        completeArgs.putString("biao_id",biaoId);
        completeArgs.putString("biao_name",biao_name);
        completeArgs.putInt("status", 2);
        mCompleteOrder.setArguments(completeArgs);
        mFragmentList.add(mCompleteOrder);

        Bundle cancelArgs = new Bundle();
        cancelArgs.putString("biao_id",biaoId);
        cancelArgs.putString("biao_name",biao_name);
        cancelArgs.putInt("status", 3);
        mCancelOrder.setArguments(cancelArgs);
        mFragmentList.add(mCancelOrder);

    }

    @Override
    public void onComplete(String result, int type) {

    }

    @Override
    public void onFailure(String message) {

    }

    @Event(value = {R.id.tv_search})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                // Search opens SearchOrderListAct scoped to the same biao_id and biao_name.
                IntentUtil.jump(getActivity(), SearchOrderListAct.class,biaoId,biao_name);
                break;
        }
    }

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

        /**
         * Left empty so the superclass never detaches a page that scrolls out of range; all three
         * fragments stay attached and keep their loaded state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，保留已加载的fragment
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking under the name RecordFragment; this onPageStart must pair with the
        // onPageEnd in onPause.
        MobclickAgent.onPageStart("RecordFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecordFragment");
    }

}
