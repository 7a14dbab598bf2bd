/*
 * Shows the menu screen: the title bar hides its left area and shows the menu title, and every
 * menu entry goes through one click handler. The stored user is reloaded on each resume. A click
 * leads to the login screen when no user is stored; otherwise the entry's view id decides what
 * happens. Some entries only show a fixed toast. Others open query, list or count-detail screens,
 * and the scan entry starts a screen for a result. The fragment makes no network requests, so its
 * two result callbacks are empty.
 */
package cn.oblavan.manager.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.act.AnnualListActivity;
import cn.oblavan.manager.act.CarCountDetailAct;
import cn.oblavan.manager.act.CarQueryAct;
import cn.oblavan.manager.act.DriverQueryAct;
import cn.oblavan.manager.act.InsureListActivity;
import cn.oblavan.manager.act.LoginActivity;
import cn.oblavan.manager.act.SpecialTaskAct;
import cn.oblavan.manager.act.ViolationActivity;
import cn.oblavan.manager.act.ZxingActivity;
import cn.oblavan.manager.entity.User;
import cn.oblavan.manager.root.RootFragment;
import cn.oblavan.manager.utils.IntentUtil;
import cn.oblavan.manager.utils.ToastUtil;
import cn.oblavan.manager.utils.UserUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView and ViewInject annotations bind this layout and its two title views to
 * the fields below.
 */
@ContentView(R.layout.fragment_menu)
public class MenuFragment extends RootFragment {

    @ViewInject(R.id.rlLeft)
    private RelativeLayout mRlLeft;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    /**
     * Logged-in user, or null when none is stored; every menu click checks it before doing
     * anything else.
     */
    private User user;

    @Override
    public void initData() {
        mRlLeft.setVisibility(View.GONE);
        mTvTitle.setText(R.string.menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the user again on each resume means a login finished in LoginActivity unlocks
        // the menu as soon as the user comes back here.
        user = UserUtil.getUser(getActivity());
    }

    /**
     * One xUtils Event handler serves all fourteen menu views and dispatches on the clicked view's
     * id.
     */
    @Event(value = {R.id.tv_order_dispatch, R.id.tv_car_check, R.id.tv_driver_dispatch, R.id.tv_car_turnout, R.id.tv_car_detail,
            R.id.tv_driver_check, R.id.tv_car_turnin, R.id.tv_car_insure, R.id.tv_violation, R.id.tv_car_scan,
            R.id.tv_accident, R.id.tv_car_collect, R.id.tv_car_annual, R.id.tv_special_task})
    private void onEventClick(View v) {
        // With no stored user, no entry opens its own screen; every click is sent to the login
        // screen instead.
        if (user == null) {
            IntentUtil.jump(getActivity(), LoginActivity.class);
        } else {
            switch (v.getId()) {
                // The next five entries only show the same fixed toast and open nothing.
                case R.id.tv_order_dispatch:
                    ToastUtil.show(getActivity(), "待开发……");
                    break;
                case R.id.tv_driver_dispatch:
                    ToastUtil.show(getActivity(), "待开发……");
                    break;
                case R.id.tv_car_turnout:
                    ToastUtil.show(getActivity(), "待开发……");
                    break;
                case R.id.tv_car_turnin:
                    ToastUtil.show(getActivity(), "待开发……");
                    break;
                case R.id.tv_accident:
                    ToastUtil.show(getActivity(), "待开发……");
                    break;
                case R.id.tv_car_check:
                    IntentUtil.jump(getActivity(), CarQueryAct.class);
                    break;
                case R.id.tv_driver_check:
                    IntentUtil.jump(getActivity(), DriverQueryAct.class);
                    break;
                case R.id.tv_car_insure:
                    IntentUtil.jump(getActivity(), InsureListActivity.class);
                    break;
                // Car detail and car collect open the same CarCountDetailAct and are told apart by
                // the extra argument: 2 here, 1 for car collect.
                case R.id.tv_car_detail:
                    IntentUtil.jump(getActivity(),CarCountDetailAct.class,2);
                    break;
                case R.id.tv_car_collect:
                    IntentUtil.jump(getActivity(), CarCountDetailAct.class, 1);
                    break;
                case R.id.tv_violation:
                    IntentUtil.jump(getActivity(), ViolationActivity.class);
                    break;
                case R.id.tv_special_task:
                    IntentUtil.jump(getActivity(), SpecialTaskAct.class);
                    break;
                case R.id.tv_car_scan:
                    // Scan is started for a result with request code 0, unlike the plain jumps
                    // used by the other entries.
                    IntentUtil.jumpForResult(getActivity(), ZxingActivity.class, 0);
                    break;
                case R.id.tv_car_annual:
                    IntentUtil.jump(getActivity(),AnnualListActivity.class);
                    break;

            }
        }
    }

    /**
     * Required network callbacks from RootFragment; they stay empty because this screen sends no
     * requests.
     */
    @Override
    public void onComplete(String result, int tag) {

    }

    @Override
    public void onFailure(String msg) {

    }
}
