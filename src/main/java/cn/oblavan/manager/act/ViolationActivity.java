/*
 * Builds a three-tab screen of violation lists, where each tab is a ViolationListFragment told
 * which records to show through a "status" argument. The tabs are paged by a ViewPager and labeled
 * by a SlidingTabLayout. initData creates the fragments, then the adapter, then binds the tab
 * strip. The adapter reads the shared fragment list and titles array by position, so both must
 * keep the same order and length. The search button opens SearchViolationListAct with the current
 * tab's status code, and resume and pause report page start and end to the analytics agent.
 */
package cn.oblavan.manager.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.oblavan.manager.R;
import cn.oblavan.manager.fragments.ViolationListFragment;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.IntentUtil;

import com.flyco.tablayout.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_violation)
public class ViolationActivity extends RootActivity{

    @ViewInject(R.id.id_tablyout)
    private SlidingTabLayout mTabLayout;

    @ViewInject(R.id.id_viewPager)
    private ViewPager mViewPage;

    private List<Fragment> mFragmentList;
    /**
     * Indexed by the same position as mFragmentList; the tab order unhandled, uploaded, handled
     * maps to status codes 0, 2 and 1 set in initFragment.
     */
    private String[] titles = {"未处理","已上传","已处理"};

    private ViolationListFragment mUnhandledList;//未处理
    private ViolationListFragment mUploadedList;//已上传
    private ViolationListFragment mHandledList;//已处理

    private MyViewPagerAdapter mPagerAdapter;

    private String biao_name;
    private String date = "2019-04";
    private String biaoId;
    private String date_start;
    private String date_end;

    @Override
    public void initData() {
        headBack();
        setHeadName(R.string.violation_manage);
        // initFragment must run before the adapter is created, because getItem and getCount read
        // mFragmentList; the adapter must then be set on the pager before setViewPager, so the tab
        // strip can read the page count and titles.
        initFragment();
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        mTabLayout.setViewPager(mViewPage);
    }

    private void initFragment(){
        mFragmentList = new ArrayList<>();
        mUnhandledList = new ViolationListFragment();
        mUploadedList = new ViolationListFragment();
        mHandledList = new ViolationListFragment();

        Bundle unhandledArgs = new Bundle();
        // Status 0 selects unhandled records; kept as a fragment argument so the fragment can read
        // it when it builds its list.
        unhandledArgs.putInt("status",0);
        mUnhandledList.setArguments(unhandledArgs);
        mFragmentList.add(mUnhandledList);

        Bundle uploadedArgs = new Bundle();
        // The uploaded tab sits at position 1 but uses status 2, so tab index and status differ
        // for positions 1 and 2.
        uploadedArgs.putInt("status",2);
        mUploadedList.setArguments(uploadedArgs);
        mFragmentList.add(mUploadedList);

        Bundle handledArgs = new Bundle();
        handledArgs.putInt("status",1);
        mHandledList.setArguments(handledArgs);
        mFragmentList.add(mHandledList);
    }

    @Event({R.id.tv_search})
    private void onEventClick(View view) {
        int id = view.getId();
        if(id == R.id.tv_search){
            // tab positions 1 and 2 map to status 2 and 1
            int curItem = mViewPage.getCurrentItem();
            if(curItem == 1){
                curItem = 2;
            }else if(curItem == 2){
                curItem = 1;
            }
            // The value passed is a status code, not a tab index: from the uploaded tab (index 1)
            // the search screen receives 2, and from the first tab it receives 0 unchanged.
            IntentUtil.jump(this, SearchViolationListAct.class,curItem);
        }
    }

    @Override
    public void onComplete(String result, int method) {

    }

    @Override
    public void onFailure(String msg) {

    }

    /**
     * Inner class so it can read the activity's mFragmentList and titles directly; it serves the
     * same fragment instances every time instead of creating new ones.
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
         * Empty body, so the base adapter's detach step is not run and pages scrolled out of range
         * stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause, so each visible stretch of
        // this screen is counted once.
        MobclickAgent.onPageStart("RecordFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecordFragment");
    }

}
