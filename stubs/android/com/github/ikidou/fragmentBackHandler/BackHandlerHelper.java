package com.github.ikidou.fragmentBackHandler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for ikidou's BackHandlerHelper (not served by any registry): Back is offered to the
 * visible fragments of an Activity or a Fragment; a visible fragment that implements
 * FragmentBackHandler consumes it when its onBackPressed returns true. In a ViewPager only the
 * current page is visible (its user-visible hint is set).
 */
public final class BackHandlerHelper {

    private BackHandlerHelper() {
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        for (Fragment child : fragmentManager.getFragments()) {
            if (child.isVisible() && child.getUserVisibleHint() && child instanceof FragmentBackHandler
                    && ((FragmentBackHandler) child).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
