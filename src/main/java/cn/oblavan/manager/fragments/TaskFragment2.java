/*
 * Pages through /biao/list with status fixed at 2 through ListFragment's request and refresh flow.
 * It refreshes on resume when rows exist or after its first resume.
 */
package cn.oblavan.manager.fragments;

import cn.oblavan.manager.adapters.TaskItemAdapter;
import cn.oblavan.manager.root.ListFragment;
import cn.oblavan.manager.root.ReParam;

public class TaskFragment2 extends ListFragment {

    private ReParam rp = new ReParam();
    private int mType;
    private boolean isSecond;

    @Override
    public void initAdapter() {
        setNoTitle();
        mAdapter = new TaskItemAdapter(getActivity(), dataLists);
    }

    @Override
    public void getWebData() {
        // The parameters are reset each time, so the request carries only the page and status 2.
        if (rp == null) {
            rp = new ReParam();
        } else {
            rp.clear();
        }
        rp.put("page", page);
        rp.put("status", 2);
        doRequest("/biao/list", rp, 0, "数据加载中..", true);
    }

    @Override
    public void onChildComplete(String result, int tag) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume reloads only when rows are already present; from the second resume on,
        // isSecond forces a reload.
        if (dataLists != null && dataLists.size() > 0 || isSecond) {
            doRefresh();
        }
        isSecond = true;
    }
}
