/*
 * Lists the drivers saved in the local SelectedDriversDb table and lets the user remove them. Each
 * removal takes the row out of the adapter, deletes the matching database row at once and puts the
 * remaining count in the title. On leaving through either header button, if anything was removed,
 * the remaining driver ids go back to the caller as one comma-separated string along with the
 * biao_id it was given. If nothing was removed, the activity just finishes with no result.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ListView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.adapters.DriverAdapter;
import cn.oblavan.manager.db.SelectedDriversDb;
import cn.oblavan.manager.entity.Driver;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.root.RootApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Describe:已选择的司机
 */
@ContentView(R.layout.act_selected_driver)
public class HadSelectDriverAct extends RootActivity {
    @ViewInject(R.id.listveiw)
    private ListView lvDatas;
    private DriverAdapter mAdapter;
    /**
     * Set on the first removal and never reset, and it decides whether leaving returns a result.
     */
    private boolean isDelete;
    private List<String> driverIds = new ArrayList<>();
    private String driver_ids,biaoId;
    private List<Driver.DataBean.RowsBean> driverLists = new ArrayList<>();
    /**
     * selectedList holds the rows built from the database, and driverLists is a separate list,
     * filled from it, that the adapter is built with.
     */
    private List<Driver.DataBean.RowsBean> selectedList = new ArrayList<>();
    private DbManager dbManager;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void initData() {
        Intent intent = getIntent();
        Map dataMap = (Map) intent.getSerializableExtra("mapkey");
        setHeadName(getData(dataMap,"name"));
        setHeadRightTextClick(R.string.sure,true);
        biaoId = getData(dataMap,"biao_id");
        try {
            dbManager = RootApp.getDbManager();
            // Loads every locally stored selected driver and turns each row into a RowsBean for
            // the adapter. Before any driver was stored the table is missing and findAll gives null.
            List<SelectedDriversDb> driversDbList = dbManager.selector(SelectedDriversDb.class).findAll();
            if (driversDbList == null) {
                driversDbList = new ArrayList<>();
            }
            for (SelectedDriversDb dbItem : driversDbList){
                Driver.DataBean.RowsBean rowsBean = new Driver.DataBean.RowsBean();
                rowsBean.setId(dbItem.getDriver_id());
                rowsBean.setRealname(dbItem.getRealname());
                rowsBean.setAvatar(dbItem.getAvatar());
                rowsBean.setCar_number(dbItem.getCar_number());
                rowsBean.setCar_type(dbItem.getCar_type());
                selectedList.add(rowsBean);
            }
            driverLists.addAll(selectedList);
        } catch (DbException e) {
            e.printStackTrace();
        }
        mAdapter = new DriverAdapter(this,driverLists);
        // The adapter runs in mode 2 here, and onRowsIClick serves as the delete callback.
        mAdapter.setFromType(2);
        mAdapter.setOnRowsIClick(new DriverAdapter.onRowsIClick() {
            @Override
            public void onRowsIClick(Driver.DataBean.RowsBean rowsBean, int position) {
                isDelete = true;
                mAdapter.deleteItem(position);
                int driver_id = rowsBean.getId();
                try {
                    // The database row is deleted right away, so it stays removed whether or not
                    // the caller uses the returned ids.
                    dbManager.delete(SelectedDriversDb.class,WhereBuilder.b("driver_id","=",driver_id));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Replaces the name from the intent with a count, so two drivers left shows
                // 已选择：2人.
                setHeadName("已选择：" + mAdapter.getCount() + "人");
            }
        });
        lvDatas.setAdapter(mAdapter);
    }

    @Override
    public void onComplete(String result, int type) {

    }

    @Override
    public void onFailure(String error) {

    }

    @Event({R.id.rlLeft,R.id.rlRight})
    private void onEventClick(View v){
        switch (v.getId()){
            case R.id.rlLeft:
            // Back and confirm run the same code, so backing out after a removal still returns
            // RESULT_OK with the ids.
            case R.id.rlRight:
                if(!isDelete){
                    finish();
                }else {
                    driverIds.clear();
                    for(int i = 0; i < driverLists.size(); i++){
                        String driverId = driverLists.get(i).getId() + "";
                        if(driverId == null || driverId.isEmpty()){

                        }else {
                            driverIds.add(driverId);
                        }
                    }
                    // List.toString gives a bracketed form such as [12, 7]. Cutting the first and
                    // last character leaves "12, 7", and an empty list gives an empty string.
                    StringBuilder builder = new StringBuilder(driverIds.toString());
                    driver_ids = builder.substring(1, builder.length() - 1);
                    // biao_id is returned unchanged along with the remaining ids.
                    setResult(RESULT_OK,new Intent().putExtra("biao_id",biaoId).putExtra("driver_ids",driver_ids));
                    finish();
                }
                break;
        }
    }
}
