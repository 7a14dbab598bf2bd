/*
 * Shows pending and running tasks as two swipeable tabs, using a ViewPager fed by a
 * FragmentPagerAdapter and headed by a SlidingTabLayout. Both fragments are created once in
 * initFragment and held in mFragmentList, which the adapter reads by position. A page change
 * listener shows the header's abandoned link only on the first tab, and tapping it opens
 * AbandonTaskAct.
 */
package cn.oblavan.manager.act;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.fragments.TaskFragment;
import cn.oblavan.manager.fragments.TaskFragment2;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ToastUtil;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_specail_task)
public class SpecialTaskAct extends RootActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.id_tablyout)
    private SlidingTabLayout mTabLayout;
    @ViewInject(R.id.id_viewPager)
    private ViewPager mViewPage;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    //Title
    private String[] titles = {"待安排", "运营中"};
    private List<Fragment> mFragmentList;
    private TaskFragment mPendingTasks;
    private TaskFragment2 mRunningTasks;
    private MyViewPagerAdapter mPagerAdapter;

    @Override
    public void initData() {
        headBack();
        setHeadRightTextClick(R.string.abandoned, true);
        // Must run before the adapter is created, since the adapter reads mFragmentList for its
        // items and count.
        initFragment();
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        mViewPage.addOnPageChangeListener(this);
        // Bound after the adapter is set, so the tab layout can take its titles from getPageTitle.
        mTabLayout.setViewPager(mViewPage);
    }

    @Override
    public void onComplete(String result, int type) {

    }

    @Override
    public void onFailure(String message) {
        ToastUtil.show(this, message);
    }

    @Event({R.id.rlRight})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.rlRight:
                // The header's right area stays clickable while its text is hidden, so the
                // visibility check restricts the jump to the first tab.
                if (tvRight.getVisibility() == View.VISIBLE) {
                    IntentUtil.jump(this, AbandonTaskAct.class);
                }
                break;
            default:
                break;
        }

    }

    private void initFragment() {
        mFragmentList = new ArrayList<>();
        mPendingTasks = new TaskFragment();
        mRunningTasks = new TaskFragment2();
        mFragmentList.add(mPendingTasks);
        mFragmentList.add(mRunningTasks);
    }

    @Override
    public void onPageSelected(int i) {
        // Only the pending tab at position 0 offers the abandoned link.
        if (i == 0) {
            setHeadRightTextClick(R.string.abandoned, true);
        } else {
            setHeadRightTextClick(R.string.abandoned, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Serves the prebuilt fragments instead of creating new ones, so each tab keeps the same
     * fragment instance.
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
         * Overridden without calling super, so pages leaving the offscreen range are not detached
         * by the adapter and stay alive.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
