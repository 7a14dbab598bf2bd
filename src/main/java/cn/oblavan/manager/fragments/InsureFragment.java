/*
 * Paged list of insurance records of type 1, built on ListFragment with an InsureAdapter. Filter
 * events from EventBus with position 0 update status and search and trigger a refresh, and
 * getWebData sends page, type, status and any non-empty search to "/car/insurance/list".
 * Registration in initAdapter is paired with unregistration in onDestroy.
 */
package cn.oblavan.manager.fragments;

import cn.oblavan.manager.adapters.InsureAdapter;
import cn.oblavan.manager.entity.MsgEvent;
import cn.oblavan.manager.root.ListFragment;
import cn.oblavan.manager.root.ReParam;
import cn.oblavan.manager.utils.TextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InsureFragment extends ListFragment {
    private int status;
    private String search;
    private int mType;
    private ReParam rp = new ReParam();
    private boolean isSecond;

    @Override
    public void initAdapter() {
        setNoTitle();
        mAdapter = new InsureAdapter(getActivity(), dataLists);
        // Registered here and unregistered in onDestroy, so events reach the fragment only while
        // it lives.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Only events for position 0 apply here; position 1 belongs to the type 2 list.
        if (event.getPosition() == 0) {
            status = event.getStatus();
            search = event.getSearch();
            doRefresh();
        }
    }

    @Override
    public void getWebData() {
        if (null == rp) {
            rp = new ReParam();
        } else {
            // Params are cleared each time so a search from an earlier request is not sent once
            // the search is empty.
            rp.clear();
        }
        rp.put("page", page);
        rp.put("type", 1);
        rp.put("status", status);
        if (!TextUtil.isEmpty(search)) {
            rp.put("search", search);
        }
        doRequest("/car/insurance/list", rp, 0, "数据加载中..", true);
    }

    @Override
    public void onChildComplete(String result, int type) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each return after the first resume, or sooner when data is already loaded;
        // the first resume is left to the normal load.
        if (dataLists != null && dataLists.size() > 0 || isSecond) {
            doRefresh();
        }
        isSecond = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
