/*
 * Switches tabs for a RadioGroup: the radio button at child index i maps to the fragment at index
 * i of the list, and all fragments go into the container fragmentContentId. The constructor adds
 * the starting fragment and registers itself as the group's listener. On each check change, the
 * chosen fragment is added on first use or resumed by hand, then showTab shows it and hides the
 * rest. currentTab records the visible index, and an optional extra listener hears each switch.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

public class FragmentAdapter implements RadioGroup.OnCheckedChangeListener {
    /**
     * Indexed in step with the RadioGroup's children, so both need the same order and at least as
     * many fragments as buttons.
     */
    private List<Fragment> fragments;

    private RadioGroup rgs;

    private FragmentActivity fragmentActivity;

    /**
     * Container view id that each fragment is added to.
     */
    private int fragmentContentId;

    /**
     * Index of the shown fragment; starts at the constructor's value and is updated by showTab.
     */
    private int currentTab;
    private boolean isAnimations = true;
    private Context mContext;

    public FragmentAdapter(FragmentActivity fragmentActivity,
                           List<Fragment> fragments, int fragmentContentId, int currentTab,
                           RadioGroup rgs, boolean isAnimations, Context context) {
        mContext = context;
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
         this.isAnimations = isAnimations;
        this.currentTab = currentTab;

        // 显示初始页
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
                .beginTransaction();
        // Only the starting fragment is added here; the others are added when first selected.
        ft.add(fragmentContentId, fragments.get(currentTab));
        ft.commit();

        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is matched to a child's position, and that position picks the fragment;
        // an id not found among the direct children switches nothing.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = obtainFragmentTransaction(i);

                // Called on the fragment still recorded as current, which must happen before
                // showTab replaces currentTab.
                getCurrentFragment().onPause(); // 暂停当前tab

                // An already added fragment only gets onResume; a new one is added to this
                // transaction.
                if (fragment.isAdded()) {
                    fragment.onResume(); // 启动目标tab的onResume()
                } else {
                    ft.add(fragmentContentId, fragment);
                }

                // showTab commits its own transactions before ft, which holds any add, is
                // committed.
                showTab(i); // 显示目标tab
                ft.commitAllowingStateLoss();

                // 如果设置了切换tab额外功能功能接口
                if (null != onRgsExtraCheckedChangedListener) {
                    // Receives the group, the checked id and the new tab index.
                    onRgsExtraCheckedChangedListener.onChanged(group, checkedId,
                            i);
                }
            }
        }
    }

    /**
     * Builds and commits one transaction per fragment, showing the one at idx and hiding the rest,
     * then records idx as current. E.g. with three fragments and idx 1, fragment 1 is shown and
     * fragments 0 and 2 are hidden.
     */
    public void showTab(int idx) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = obtainFragmentTransaction(idx);

            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
        }
        currentTab = idx; // 更新目标tab为当前tab
    }

    /**
     * Returns a new transaction from the activity's support FragmentManager.
     */
    private FragmentTransaction obtainFragmentTransaction(int index) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()
                .beginTransaction();
        if (isAnimations) {
            int currentId = currentTab;
        }
        return ft;
    }

    /**
     * The fragment at currentTab: the one showTab last displayed, or the starting one.
     */
    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    /**
     * Optional; while null, tab changes are reported to no one.
     */
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public interface OnRgsExtraCheckedChangedListener {
        public void onChanged(RadioGroup radioGroup, int checkedId,
                              int currentTab);
    }

    public void setOnRgsExtraCheckedChangedListener(
            OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

}
