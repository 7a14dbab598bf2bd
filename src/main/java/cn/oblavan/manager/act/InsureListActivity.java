/*
 * Hosts two insurance pages as fragments in a tabbed ViewPager and steers them only through
 * EventBus. The search box, a page switch and the four-way status filter each post a MsgEvent
 * carrying the shared pagePos, status and search values. initData must build the fragment list
 * before the adapter is set, since the adapter serves pages from that list. The filter dialog is
 * built once and gets new listeners on each open, and the back key closes it before leaving the
 * screen.
 */
package cn.oblavan.manager.act;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.oblavan.manager.R;
import cn.oblavan.manager.dialogs.ThreeOneDialog;
import cn.oblavan.manager.entity.MsgEvent;
import cn.oblavan.manager.fragments.InsureFragment;
import cn.oblavan.manager.fragments.InsureFragment2;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.wight.ClearEditText;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_insure_list)
public class InsureListActivity extends RootActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.id_tablyout)
    private SlidingTabLayout mTabLayout;
    @ViewInject(R.id.cet_input_search)
    private ClearEditText cetInputSearch;
    @ViewInject(R.id.id_viewPager)
    private ViewPager mViewPage;

    /**
     * Tab titles, read by position in getPageTitle; their order must match mFragmentList, so index
     * 0 titles the InsureFragment page and index 1 the InsureFragment2 page.
     */
    private String[] titles = {"交强险", "商业险"};
    private MyViewPagerAdapter mPagerAdapter;
    private List<Fragment> mFragmentList;
    private InsureFragment mTrafficInsure;
    private InsureFragment2 mCommercialInsure;
    private ThreeOneDialog mFilterDialog;
    /**
     * Index of the selected page, one of the three values every MsgEvent carries; it starts at 0,
     * matching the first tab, and changes only in onPageSelected.
     */
    private int pagePos;
    /**
     * Filter choice 0 to 3 from the dialog; it stays 0 until an option is picked.
     */
    private int status;
    /**
     * Trimmed search text; null until the box is first read, so a page switch before any typing or
     * filtering posts a null search.
     */
    private String search;

    @Override
    public void initData() {
        // The cursor stays hidden until the box itself is clicked (see onEventClick).
        cetInputSearch.setCursorVisible(false);
        // Must run before the adapter is created, because getItem and getCount read mFragmentList.
        initFragment();
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPage.setAdapter(mPagerAdapter);
        mViewPage.addOnPageChangeListener(this);
        mTabLayout.setViewPager(mViewPage);
        initListener();
    }

    private void initListener() {
        cetInputSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Posts once per Enter press, on key down only, and returns false so the key still
                // gets the field's default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search = cetInputSearch.getText().toString().trim();
                    MsgEvent msgEvent = new MsgEvent(pagePos, status, search);
                    EventBus.getDefault().post(msgEvent);
                }
                return false;
            }
        });

        cetInputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches itself before rewriting the text in upper case, because
                // setText would otherwise call it again without end; the cursor is then put at the
                // end, so typing "ab" leaves "AB" with the cursor after B.
                cetInputSearch.removeTextChangedListener(this);
                cetInputSearch.setText(s.toString().toUpperCase());
                cetInputSearch.setSelection(s.toString().length());
                cetInputSearch.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posts after every edit, so filtering follows the typing and the Enter handler
                // only re-sends the same values.
                search = cetInputSearch.getText().toString().trim();
                MsgEvent msgEvent = new MsgEvent(pagePos, status, search);
                EventBus.getDefault().post(msgEvent);
            }
        });
    }

    private void initFragment() {
        mFragmentList = new ArrayList<>();
        mTrafficInsure = new InsureFragment();
        mCommercialInsure = new InsureFragment2();
        mFragmentList.add(mTrafficInsure);
        mFragmentList.add(mCommercialInsure);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A switch to either page re-posts the current filter and search to it.
        pagePos = position;
        // Page 0 is the first tab, so it gets the first search hint; any other position gets the
        // second.
        if (pagePos == 0) {
            cetInputSearch.setHint(R.string.search_traffic_insure);
        } else {
            cetInputSearch.setHint(R.string.search_company_insure);
        }
        MsgEvent msgEvent = new MsgEvent(pagePos, status, search);
        EventBus.getDefault().post(msgEvent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onComplete(String result, int tag) {
    }

    @Override
    public void onFailure(String result) {
    }

    @Event(value = {R.id.iv_Left_back, R.id.cet_input_search, R.id.iv_filter})
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Left_back:
                finish();
                break;
            case R.id.cet_input_search:
                cetInputSearch.setCursorVisible(true);
                break;
            case R.id.iv_filter:
                showSelectDialog();
                break;
            default:
                break;
        }
    }

    private void showSelectDialog() {
        // Built once and reused; the item listeners below are replaced on every open.
        if (mFilterDialog == null) {
            mFilterDialog = new ThreeOneDialog(this, "不限", "在保", "即将到期", "脱保");
            mFilterDialog.setTitle("筛选车辆保险状态", true);
        }
        // The search text is read when the dialog opens, and each status choice posts it as it is
        // at that moment.
        search = cetInputSearch.getText().toString().trim();
        mFilterDialog.setOnItemListeners(new ThreeOneDialog.OnItemListeners() {
            @Override
            public void tvUp() {
                // Options map in dialog order to status 0 to 3: the first ("不限") gives 0 and the
                // last gives 3.
                status = 0;
                MsgEvent msgEvent = new MsgEvent(pagePos, status, search);
                EventBus.getDefault().post(msgEvent);
            }

            @Override
            public void tvTwo() {
                status = 1;
                MsgEvent msgEvent = new MsgEvent(pagePos, status, search);
                EventBus.getDefault().post(msgEvent);
            }

            @Override
            public void tvThree() {
                status = 2;
                MsgEvent msgEvent = new MsgEvent(pagePos, status, search);
                EventBus.getDefault().post(msgEvent);
            }

            @Override
            public void tvDown() {
                status = 3;
                MsgEvent msgEvent = new MsgEvent(pagePos, status, search);
                EventBus.getDefault().post(msgEvent);
            }
        });
        mFilterDialog.showAtLocation(cetInputSearch);
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances, so a position always maps to the same fragment
            // object.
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
         * Left empty, so the base implementation, which detaches the fragment, never runs and
         * pages stay attached when scrolled away.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open filter dialog and consumes the key; only when no dialog is
        // showing does the default handling finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFilterDialog != null && mFilterDialog.isShow()) {
                mFilterDialog.disMiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
