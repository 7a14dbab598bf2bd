/*
 * Shows the paged list of abandoned tasks: getWebData asks /biao/list for the current page with
 * status 3, and initAdapter sets the title and a TaskItemAdapter over the base class's dataLists.
 */
package cn.oblavan.manager.act;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.TaskItemAdapter;
import cn.oblavan.manager.root.ListActivity;
import cn.oblavan.manager.root.ReParam;

@SuppressWarnings("all")
/**
 * 废弃任务
 */
public class AbandonTaskAct extends ListActivity {

    private ReParam rp = new ReParam();

    @Override
    public void initAdapter() {
        headBack();
        setHeadName(R.string.abandon_task);
        mAdapter = new TaskItemAdapter(this, dataLists);
        mAdapter.setFromType(3);
    }


    @Override
    public void getWebData() {
        rp.clear();
        rp.put("page", page);
        rp.put("status", 3);
        doRequest("/biao/list", rp, 0, "数据加载中..", true);
    }


    @Override
    public void onChildComplete(String result, int code) {

    }

}
