/*
 * Switches fragments in one container to follow a RadioGroup: radio child j is paired with
 * fragments.get(j). The constructor adds fragment 0. onCheckedChanged then adds a chosen fragment
 * the first time it is picked, or calls onStart on it if it was already added. showFragment shows
 * the chosen fragment, hides every other one, and records its index in curShowPosition.
 */
package cn.oblavan.manager.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * fragment切换选项卡工具类
 */
public class TabFragmentUtil implements RadioGroup.OnCheckedChangeListener {
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    private int container;
    /**
     * Index of the visible fragment; it starts at 0 to match the fragment the constructor adds.
     */
    private int curShowPosition = 0;

    /**
     * fragments must be non-empty and ordered like the RadioGroup children, and child 0 must be a
     * RadioButton. Child 0 is checked before the listener is set, so fragment 0 is added once,
     * below, and not again through onCheckedChanged.
     */
    public TabFragmentUtil(RadioGroup rgs, int container, ArrayList<Fragment> fragments, FragmentManager fragmentManager) {
        this.container = container;
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;
        ((RadioButton) rgs.getChildAt(0)).setChecked(true);
        rgs.setOnCheckedChangeListener(this);
        try {
            fragmentManager.beginTransaction().add(container, fragments.get(0)).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Matches the checked id against the children's ids; an id that belongs to no child
        // changes nothing.
        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            if (radioGroup.getChildAt(j).getId() == i) {
                // Hiding or showing a fragment does not trigger onStop or onStart, so these
                // callbacks are called directly on the old and new tabs.
                fragments.get(curShowPosition).onStop(); // 暂停当前tab
                if (fragments.get(j).isAdded()) {
                    fragments.get(j).onStart(); // 启动目标tab的onStart()
                } else {
                    try {
                        fragmentManager.beginTransaction().add(container, fragments.get(j)).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showFragment(j);
            }
        }
    }

    private void showFragment(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            // Each fragment gets its own transaction, so a commit that throws is logged and the
            // remaining fragments are still shown or hidden.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (i == position) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        curShowPosition = position;
    }


}
